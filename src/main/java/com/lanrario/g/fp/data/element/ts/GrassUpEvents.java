/*
 * Callback that a grass cover calls from destroy, before the base removal runs.
 */
package com.lanrario.g.fp.data.element.ts;

public interface GrassUpEvents {
    void onBeforeDie(GroundCover element);
}
