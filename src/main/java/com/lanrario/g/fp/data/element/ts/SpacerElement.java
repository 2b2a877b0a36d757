/*
 * A Land-level element that changes one thing from the base: isSolid reports false, the same as
 * for seeds, pickups and rotating flowers.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;

/**
 * An invisible wall: its cell belongs to the board shape but is never played, hit or filled.
 */
public class SpacerElement extends ElementBase {

    public SpacerElement() {
        super(ElementLevel.Land);
    }

    @Override
    public boolean isSolid() {
        return false;
    }
}
