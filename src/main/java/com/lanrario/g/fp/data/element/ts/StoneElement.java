/*
 * A Land-level element with no state or overrides of its own.
 */
package com.lanrario.g.fp.data.element.ts;

import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.element.ElementBase;

/**
 * A stone. Only a bomb breaks it, in one hit.
 */
public class StoneElement extends ElementBase {

    public StoneElement() {
        super(ElementLevel.Land);
    }
}
