/*
 * Builds an LWJGL3 window configuration and passes it with MainScreen to Lwjgl3Application, whose
 * constructor runs the game loop until the window closes.
 */
package com.lanrario.fruitparty;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Desktop start: runs MainScreen in a portrait window of 405x720 (the 720x1280 design size at 9:16).
 */
public final class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Fruit Party");
        config.setWindowedMode(405, 720);
        new Lwjgl3Application(new MainScreen(), config);
    }
}
