/*
 * Robolectric shadow whose empty or constant bodies replace the three matching AndroidGraphics
 * methods in any test that applies it.
 */
package com.bellelio.graden.mania.fruits.party;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets libGDX's Android graphics start without OpenGL: ES 2.0 counts as present, and the render thread is never
 * resumed or destroyed, so pause and destroy do not wait for it.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    /**
     * The body is empty, so the real resume logic never runs.
     */
    @Implementation
    protected void resume() {
    }

    @Implementation
    protected void destroy() {
    }
}
