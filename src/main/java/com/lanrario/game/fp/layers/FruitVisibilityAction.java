/*
 * Action that runs every frame and keeps a board group's opacity in step with the scroll pane's
 * bounds. The group is fully transparent while outside the pane and opaque inside it.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;

final class FruitVisibilityAction extends Action {
	
	private GameLayer layer;
	
	private Vector2 position = new Vector2();

	FruitVisibilityAction(final GameLayer layer) {
		this.layer = layer;
	}
	
	@Override
	public boolean act(float delta) {
		Group group = (Group) target;
		// The target must be a Group whose first child is a Group. The check runs only while that
		// child has children; otherwise alpha keeps its last value.
		if (((Group) group.getChildren().get(0)).hasChildren() == true) {
			Group parent = target.getParent();
			if (parent != null) {
				// hide the target while its stage position lies outside the scroll pane
				position.set(target.getX(), target.getY());
				// Only the target's x,y corner is tested, so a group that is partly outside still
				// shows while its corner is inside.
				parent.localToStageCoordinates(position);
				if (position.x < layer.scrollPane.getX()
						|| position.x > layer.scrollPane.getX() + layer.scrollPane.getWidth()
						|| position.y < layer.scrollPane.getY()
						|| position.y > layer.scrollPane.getY() + layer.scrollPane.getHeight()) {
					group.getColor().a = 0;
				} else {
					group.getColor().a = 1;
				}
			}
		}
		// Returning false keeps the action running on every frame.
		return false;
	}

}
