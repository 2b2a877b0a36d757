/*
 * Builds scene2d actors from Assets regions, applying texture filters and sizing actors to
 * ConfigParser.stage. It also shows short-lived messages. A fading message drifts up and removes
 * itself. Each info label runs a per-frame action that rescans the stage for labels with the same
 * name, stacks them from the top edge and drops itself after five seconds.
 */
package p.sunmes.les.scene;

import app.core.util.ConfigParser;
import p.sunmes.les.res.Assets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public final class SceneUtils {
  /**
   * The filter is set on the shared texture, so every region of that texture is affected. The
   * filter is changed only when it differs, and a null filter leaves it alone.
   */
  private static TextureRegion loadRegionFiltered(String path, TextureFilter filter) {
    TextureRegion region = Assets.getInstance().getRegion(path);
    if (filter != null) {
      Texture texture = region.getTexture();
      if ((texture.getMagFilter() != filter) || (texture.getMinFilter() != filter)) {
        texture.setFilter(filter, filter);
      }
    }
    return region;
  }
  
  public static TextureFilter defaultFilter = TextureFilter.Nearest;
  
  public static TextureRegion loadRegion(String region) {
    return loadRegionFiltered(region, defaultFilter);
  }
  
  /**
   * The width, height and fps arguments are ignored. The region is split into four equal columns
   * and column direct is returned. For example, a 128x32 region with direct 2 gives the 32x32 cell
   * at x offset 64.
   */
  public static TextureRegion cropRegion(TextureRegion region, int width, int height, int direct, int fps) {
  	width = region.getRegionWidth() / 4;
  	height = region.getRegionHeight();
    return new TextureRegion(region.getTexture(), region.getRegionX() + width * direct, region.getRegionY() + height * 0, width, height);
  }
  
  public static Image createImageFiltered(String path, TextureFilter filter) {
    return new Image(loadRegionFiltered(path, filter));
  }
  
  public static Image createImage(String path) {
    return new Image(loadRegionFiltered(path, defaultFilter));
  }
  
  public static void disableTouch(Actor actor) {
    actor.setTouchable(Touchable.disabled);
  }
  
  public static void enableTouch(Actor actor) {
    actor.setTouchable(Touchable.enabled);
  }
  
  public static Image createStageImage() {
    Image image = new Image(Assets.getInstance().getStageBackground());
    image.setSize(ConfigParser.stage.getWidth(), ConfigParser.stage.getHeight());
    return image;
  }
  
  public static void fitToStage(Group group) {
    group.setSize(ConfigParser.stage.getWidth(), ConfigParser.stage.getHeight());
  }
  
  public static Label showFadingMessage(String txt) {
    Label label = ConfigParser.createLabel(txt);
    ConfigParser.stage.addActor(label);
    // Alignment 1 is Align.center, so the label is centred on the stage midpoint.
    label.setAlignment(1);
    label.setPosition(ConfigParser.stage.getWidth() / 2.0F, ConfigParser.stage.getHeight() / 2.0F, 1);
    // The label rises 100 units over 2 seconds while fading over 3 seconds, then removes itself.
    label.addAction(
      Actions.sequence(new Action[] {Actions.parallel(new Action[] {
      Actions.moveBy(0.0F, 100.0F, 2.0F), 
      Actions.fadeOut(3.0F)}), Actions.removeActor() }));
    return label;
  }
  
  
	/**
	 * A scratch list shared by every info label's action and cleared before each scan.
	 */
	static final List<Actor> infoLabels = new ArrayList<Actor>();

	public static void showInfo(final String text) {
		Color color = Color.RED;
		System.out.println(text);
		Label label = ConfigParser.createLabel(text);
		label.setName("INFOLABELLL");
		label.setColor(color);
		ConfigParser.stage.addActor(label);
		label.setWidth(ConfigParser.stage.getWidth());
		label.setWrap(true);
		label.setAlignment(Align.topLeft);
		label.addAction(new Action() {
			private float duration = 5f, remaining = duration;

			@Override
			public boolean act(float delta) {
				this.remaining -= delta;

				// stack info labels from the top, each below the ones added before it
				float y = 0;
				boolean self_lead = false;
				infoLabels.clear();
				for(Actor actor : ConfigParser.stage.getActors()){
					if(actor instanceof Label && "INFOLABELLL".equals(actor.getName())){
						// Only tagged labels that come before this one in the stage's child order
						// add their heights to its offset.
						if(actor==target)self_lead = true;
						if(!self_lead)y += actor.getHeight();
						infoLabels.add(actor);
					}
				}
				target.setPosition(10f, ConfigParser.stage.getHeight() - 10 - y, Align.topLeft);
				// Re-adding each tagged label in order moves them all to the end of the stage's
				// children, so they draw over other actors.
				for(Actor actor : infoLabels){
					ConfigParser.stage.addActor(actor);
				}

				// Once five seconds of delta have accumulated, the label is removed and the action
				// reports that it is done.
				if (this.remaining < 0) {
					target.remove();
					return true;
				}
				return false;
			}
		});
	}
  
  public static boolean areBothZero(int x, int y){
	  return x == 0 && y == 0;
  }
  
  public static boolean isZero(int x){
	  return x == 0;
  }
  
}
