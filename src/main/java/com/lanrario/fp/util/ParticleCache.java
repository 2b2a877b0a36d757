/*
 * loadAll fills a static map keyed by the paths in EFFECTS, and createEmitterActor wraps the map
 * entry for a path, so loadAll must run first.
 */
package com.lanrario.fp.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.ObjectMap;

import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.res.Assets;

/**
 * Keeps one loaded copy of each particle effect of the game and hands out actors that play it.
 * Only the emitters are read from the .pe files: every user sets the sprite before starting.
 */
public final class ParticleCache {

    private static final String[] EFFECTS = {"shader/light.pe", "shader/stage.pe", "shader/snow.pe"};
    private static final ObjectMap<String, ParticleEffect> effects = new ObjectMap<String, ParticleEffect>();

    public static void loadAll() {
        for (String path : EFFECTS) {
            // Paths already loaded are skipped, so repeated calls do no work.
            if (!effects.containsKey(path)) {
                ParticleEffect effect = new ParticleEffect();
                effect.loadEmitters(Gdx.files.internal(Assets.assetRoot + "/" + path));
                effects.put(path, effect);
            }
        }
    }

    public static ParticleActor createEmitterActor(String path) {
        // Every actor is given the same cached effect instance. A path that was not loaded gives a
        // null effect.
        return new ParticleActor(effects.get(path));
    }
}
