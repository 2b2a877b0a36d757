/*
 * Callback that a soil tile calls from destroy, before the base removal runs.
 */
package com.lanrario.g.fp.data.element.ts;

public interface GrassEvents {
    void onBeforeDie(LitukuaiElement element);
}
