/*
 * A fruit subclass whose only change is that isMovable is always false, so it keeps its fruit type
 * and cage state but never counts as movable.
 */
package com.lanrario.g.fp.data.element.ts;

/**
 * A key. It links into chains of its own fruit type, is never a bomb and is never hit; each key in
 * a chain opens one caged fruit of that chain. It stays where it stands (its view has no fall).
 */
public class ElementKey extends ElementFruit {

    public ElementKey(int fruitType) {
        super(fruitType);
    }

    @Override
    public boolean isMovable() {
        return false;
    }
}
