/*
 * Scene2d actor that draws one frame of a libGDX Animation chosen by accumulated time; act()
 * advances the time only while playing, and nothing is drawn until setFrames is called.
 */
package p.sunmes.les.actor.anim;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.List;

/**
 * Plays a list of frames, each shown for the same time. It loops and plays by default. A finished
 * animation that does not loop stays on its last frame, or removes itself when auto-remove is on.
 */
public class FrameAnimatedActor extends Actor {
    private Animation<TextureRegion> animation;
    private float time;
    private boolean looping = true;
    private boolean playing = true;
    private boolean autoRemove;

    /** The frames are copied; the actor takes the size of the first frame. */
    public void setFrames(List<TextureRegion> frames, float frameDuration) {
        // Needs at least one frame: the first one sets the actor's size, and time restarts at 0.
        animation = new Animation<TextureRegion>(frameDuration, new Array<TextureRegion>(frames.toArray(new TextureRegion[0])));
        time = 0;
        setSize(frames.get(0).getRegionWidth(), frames.get(0).getRegionHeight());
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playing && animation != null) {
            time += delta;
            // Eight frames of 0.05 s finish once time reaches 0.4 s; only non-looping playback
            // ever stops here.
            if (!looping && animation.isAnimationFinished(time)) {
                // Stopping here freezes time, so draw keeps showing the last frame.
                playing = false;
                if (autoRemove) {
                    remove();
                }
            }
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (animation == null) {
            return;
        }
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Looping picks frames modulo the frame count, while non-looping clamps to the last frame.
        batch.draw(animation.getKeyFrame(time, looping), getX(), getY(), getOriginX(), getOriginY(), getWidth(),
                getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
