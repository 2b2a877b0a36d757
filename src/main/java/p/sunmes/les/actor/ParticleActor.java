/*
 * Scene2d actor wrapping its own copy of a ParticleEffect, which it updates in act() and draws in
 * draw(). The effect is moved to the actor's position every frame, so moving the actor, or
 * following another, moves the emission point.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

/**
 * Plays a copy of a particle effect at the actor's position. getEmitter() is the effect's first
 * emitter. stop() lets the live particles finish; isActive() is true from start() until stop().
 */
public class ParticleActor extends Actor {

    /** An emitter that takes its single sprite directly. */
    public static class Emitter extends ParticleEmitter {
        public Emitter(ParticleEmitter emitter) {
            super(emitter);
        }

        public void setSprite(Sprite sprite) {
            setSprites(Array.with(sprite));
        }
    }

    private final ParticleEffect effect;
    private boolean active;
    private Actor followed;

    public ParticleActor(ParticleEffect prototype) {
        // Overriding newEmitter makes every copied emitter an Emitter, which the cast in
        // getEmitter relies on.
        effect = new ParticleEffect(prototype) {
            @Override
            protected ParticleEmitter newEmitter(ParticleEmitter emitter) {
                return new Emitter(emitter);
            }
        };
    }

    public Emitter getEmitter() {
        // first() needs the prototype to have at least one emitter.
        return (Emitter) effect.getEmitters().first();
    }

    public void start() {
        effect.setPosition(getX(), getY());
        effect.start();
        active = true;
    }

    /** Starts and then advances the effect by the given seconds. */
    public void start(float seconds) {
        start();
        // Advancing right after start lets an effect appear already under way.
        effect.update(seconds);
    }

    public void stop() {
        // Emitters finish their current particles without spawning more; act keeps updating and
        // draw keeps drawing until those die out.
        effect.allowCompletion();
        active = false;
    }

    public boolean isActive() {
        return active;
    }

    /** Keeps this actor on the centre of the given actor while it acts. */
    public void follow(Actor actor) {
        followed = actor;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (followed != null) {
            // Uses the followed actor's centre in its parent's coordinates, which line up with
            // this actor's own coordinates when both have the same parent.
            setPosition(followed.getX(Align.center), followed.getY(Align.center));
        }
        // The effect is updated every frame whether or not it is active.
        effect.setPosition(getX(), getY());
        effect.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        effect.draw(batch);
    }
}
