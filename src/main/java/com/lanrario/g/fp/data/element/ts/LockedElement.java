/*
 * A Land-level element with no state or overrides of its own; all its behaviour comes from the
 * board's rules.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;

/**
 * A mushroom. A chain next to it or a bomb kills it. At the end of a round in which no mushroom
 * was hit, the mushrooms take one fruit next to them (see ElementBoard.updateBoard).
 */
public class LockedElement extends ElementBase {

    public LockedElement() {
        super(ElementLevel.Land);
    }
}
