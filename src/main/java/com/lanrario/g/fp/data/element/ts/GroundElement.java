/*
 * Stores a box's life count on the Land level; it neither lowers the count nor removes itself at
 * 0, so both are left to the callers of setLife.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;

/**
 * A box with lives. Each hit from a chain next to it or a bomb costs one life; at 0 it is gone.
 */
public class GroundElement extends ElementBase {
    private int life;

    public GroundElement(int life) {
        super(ElementLevel.Land);
        this.life = life;
    }

    public int getLife() {
        return life;
    }

    public void setLife(int life) {
        this.life = life;
    }
}
