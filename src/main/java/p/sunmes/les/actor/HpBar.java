/*
 * Progress bar actor. setValue computes the target fraction and either jumps to it or starts a
 * linear slide that act() advances each frame, while setMax reapplies the stored value against the
 * new maximum.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.math.MathUtils;

/**
 * A bar whose width shows value / max of its image, cropped from the left. Until the first
 * setValue it shows the whole image. A change that is not immediate slides to the new width over
 * the duration; asking again for the same value does not restart the slide.
 */
public class HpBar extends Actor {
    public enum BarType {
        Horizon
    }

    private final TextureRegion bar;
    /**
     * A copy of bar whose U2 is moved; bar itself is never changed and supplies the full texture
     * span.
     */
    private final TextureRegion shown;
    private int max;
    private int value;
    private boolean hasValue;
    private float duration = 0.3f;
    /**
     * Fractions of the full width: from and to bound the current slide, current is what is shown,
     * and time counts the seconds into the slide.
     */
    private float from = 1, to = 1, current = 1, time;

    public HpBar(TextureRegion bar, BarType type) {
        this.bar = bar;
        this.shown = new TextureRegion(bar);
        setSize(bar.getRegionWidth(), bar.getRegionHeight());
    }

    public void setMax(int max, boolean immediately) {
        this.max = max;
        if (hasValue) {
            setValue(value, immediately);
        }
    }

    public void setValue(int value, boolean immediately) {
        this.value = value;
        this.hasValue = true;
        // Example: value 50 of max 200 gives 0.25; 250 clamps to 1, and any max of 0 or less gives
        // 0.
        float target = max > 0 ? MathUtils.clamp((float) value / max, 0, 1) : 0;
        if (immediately) {
            from = to = target;
            time = duration;
            show(target);
        } else if (target != to) {
            // Starting from current, not from, keeps a slide that is redirected midway from
            // jumping back.
            from = current;
            to = target;
            time = 0;
        }
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    private void show(float fraction) {
        current = fraction;
        // The texture edge and the width shrink together, so the image is cropped, not squashed; a
        // region with U 0.2 and U2 0.6 at fraction 0.25 ends at U2 0.3.
        shown.setU2(bar.getU() + (bar.getU2() - bar.getU()) * fraction);
        setWidth(bar.getRegionWidth() * fraction);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (current != to) {
            time += delta;
            // Linear step: from 1 to 0.25 over 0.3 s shows 0.625 at 0.15 s; past the duration it
            // shows to exactly, so current equals to and the slide stops.
            show(time >= duration ? to : from + (to - from) * time / duration);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(shown, getX(), getY(), getWidth(), getHeight());
    }
}
