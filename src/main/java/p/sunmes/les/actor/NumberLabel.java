/*
 * Label whose glyph images are registered one character at a time. setText both stores the text
 * and measures it, and draw walks the same characters, so a set or missing glyph affects size and
 * drawing alike.
 */
package p.sunmes.les.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.IntMap;

/**
 * Text drawn with one image per character. The size follows the text (glyph widths summed, the
 * tallest glyph's height); characters without a glyph are skipped. When the size changes, the point
 * named by the alignment stays in place, so centred text stays centred. It takes no touches: a tap
 * on a number goes to the card or button beneath it.
 */
public class NumberLabel extends Actor {
    private final IntMap<TextureRegion> glyphs = new IntMap<TextureRegion>();
    /**
     * Empty text measures 0 by 0.
     */
    private String text = "";
    private int alignment = Align.bottomLeft;

    public NumberLabel() {
        setTouchable(Touchable.disabled);
    }

    public void setGlyph(char c, TextureRegion region) {
        glyphs.put(c, region);
        // Re-measures the current text, since the new glyph can change its size.
        setText(text);
    }

    public void setText(String text) {
        this.text = text;
        float width = 0, height = 0;
        for (int i = 0; i < text.length(); i++) {
            TextureRegion glyph = glyphs.get(text.charAt(i));
            if (glyph != null) {
                width += glyph.getRegionWidth();
                height = Math.max(height, glyph.getRegionHeight());
            }
        }
        // Captured before resizing: with Align.center, a label at x 100 with width 40 has its
        // centre at 120, and growing to width 60 moves x to 90 so the centre stays at 120.
        float x = getX(alignment), y = getY(alignment);
        setSize(width, height);
        setPosition(x, y, alignment);
    }

    public void setAlignment(int alignment) {
        // Only stored; the position moves to the new anchor at the next setText.
        this.alignment = alignment;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        float offset = 0;
        for (int i = 0; i < text.length(); i++) {
            TextureRegion glyph = glyphs.get(text.charAt(i));
            if (glyph != null) {
                float w = glyph.getRegionWidth();
                // Each glyph gets the actor's origin shifted back by its offset, so scale and
                // rotation turn the whole string around one point.
                batch.draw(glyph, getX() + offset, getY(), getOriginX() - offset, getOriginY(), w,
                        glyph.getRegionHeight(), getScaleX(), getScaleY(), getRotation());
                offset += w;
            }
        }
    }
}
