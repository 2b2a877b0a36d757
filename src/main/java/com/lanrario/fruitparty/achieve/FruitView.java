/*
 * Construction sets the layering. root holds the fruit image, then the vine, cage and cover
 * overlays and the cover count label. A bomb badge, once added, goes directly after the image and
 * so under the overlays. The touch group is added after root and draws above it. view is never
 * added here; setUserObject copies the object onto it so a hit on view leads back to the same
 * data. coverLabel doubles as the score display, and resetState writes the cover count back into
 * it.
 */
package com.lanrario.fruitparty.achieve;

import app.core.util.ConfigParser;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ImagePaths;

import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.scene.SceneUtils;

/**
 * A fruit on the board. The root group holds the fruit picture and the overlays (bomb badge, vine,
 * cage, cover with its count); the touch group sits above it, and the "will become special"
 * marker is handed to the caller, who places it and drives its visibility. The bomb badge shows
 * the picture of the current bomb type and is visible while the type is not None; a hit takes one
 * layer off a cover. getOverlay() is the cage overlay shown last (vine, cage or cover). The root's
 * transform is switched on by the animations that scale or turn it (the arrival squash switches
 * it off again when it ends).
 */
public class FruitView extends Group {

    private final Group root = new Group();
    private final Group group = new Group();
    private final Image image;
    /**
     * Starts as vine and changes only through the show methods. Hiding a cage or vine leaves it
     * pointing at the hidden overlay.
     */
    private Image overlay;
    private final Image view;
    private final Image vine;
    private final Image cage;
    private final Image cover;
    private final NumberLabel coverLabel;
    private Image bombActor;
    private FruitBombType bombType = FruitBombType.None;
    /**
     * Layers left on the cover. Only hit lowers it, and never below zero.
     */
    private int coverCount;

    public FruitView(int fruitType) {
        // The fruit picture's size becomes the size of this view and of every overlay.
        image = SceneUtils.createImage(ImagePaths.fruitIcon(fruitType));
        setSize(image.getWidth(), image.getHeight());
        root.setSize(getWidth(), getHeight());
        // A bottom origin makes the squash and tilt animations pivot on the fruit's base.
        root.setOrigin(Align.bottom);
        SceneUtils.disableTouch(root);
        addActor(root);
        addActor(group);

        root.addActor(image);
        vine = addOverlay("element/tengman.png");
        cage = addOverlay("element/longzi.png");
        cover = addOverlay("element/fugai.png");
        overlay = vine;
        coverLabel = ConfigParser.createHudLabel();
        coverLabel.setAlignment(Align.center);
        coverLabel.setVisible(false);
        root.addActor(coverLabel);
        coverLabel.setPosition(getWidth() / 2, getHeight() / 2, Align.center);

        view = SceneUtils.createImage("element/jineng-guangxiao.png");
        view.setSize(getWidth(), getHeight());
        view.setVisible(false);
        SceneUtils.disableTouch(view);
    }

    private Image addOverlay(String path) {
        Image overlayImage = SceneUtils.createImage(path);
        overlayImage.setSize(getWidth(), getHeight());
        // A centred origin lets the vine grow from the middle in playVineAnimation.
        overlayImage.setOrigin(Align.center);
        overlayImage.setVisible(false);
        root.addActor(overlayImage);
        return overlayImage;
    }

    @Override
    public void setUserObject(Object userObject) {
        super.setUserObject(userObject);
        // view is a separate actor, so the user object is copied onto it for lookups made through
        // it.
        view.setUserObject(userObject);
    }

    public Group getGroup() {
        return group;
    }

    public Actor getView() {
        return view;
    }

    public Group getRoot() {
        return root;
    }

    public Image getImage() {
        return image;
    }

    public Image getOverlay() {
        return overlay;
    }

    public void setBombType(FruitBombType bombType) {
        this.bombType = bombType;
        if (bombType != FruitBombType.None) {
            showBomb();
        } else {
            hideBomb();
        }
    }

    public FruitBombType getBombType() {
        return bombType;
    }

    public void showBomb() {
        if (bombActor == null) {
            // Until a type other than None is set, the badge has no picture.
            bombActor = new Image();
            bombActor.setSize(getWidth(), getHeight());
            // Each act shows the picture of the current type, so act(0) refreshes it at once.
            bombActor.addAction(new Action() {
                private FruitBombType shown = FruitBombType.None;

                @Override
                public boolean act(float delta) {
                    // Loads a picture only when the type changes to one other than None. Setting
                    // None keeps the last picture, and switching back to the same type costs no
                    // reload.
                    if (bombType != FruitBombType.None && bombType != shown) {
                        shown = bombType;
                        ((Image) target).setDrawable(new TextureRegionDrawable(
                                SceneUtils.loadRegion("element/zhadan-" + bombType.name() + ".png")));
                    }
                    // Returning false keeps the action on the actor permanently, so later type
                    // changes are picked up.
                    return false;
                }
            });
            // Inserted right after the fruit image, beneath the overlays and the count label.
            root.addActorAfter(image, bombActor);
        }
        bombActor.setVisible(true);
    }

    public void hideBomb() {
        if (bombActor != null) {
            bombActor.setVisible(false);
        }
    }

    public void clearBomb() {
        if (bombActor != null) {
            // The action goes with the removed actor; the next showBomb builds a fresh badge and
            // action.
            bombActor.remove();
            bombActor = null;
        }
    }

    public Actor getBombActor() {
        return bombActor;
    }

    public void showSpecial() {
        // A warm tint. highlight ends on white, so it clears this tint.
        image.setColor(1, 0.85f, 0.5f, 1);
    }

    public void showNormal() {
        image.setColor(Color.WHITE);
    }

    public void playSelect() {
        // Group scale and rotation only apply with transform on, so every animation that scales or
        // turns root switches it on first.
        root.setTransform(true);
        root.addAction(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.08f), Actions.scaleTo(1, 1, 0.1f)));
    }

    public void highlight() {
        image.addAction(Actions.sequence(Actions.color(Color.YELLOW, 0.1f), Actions.color(Color.WHITE, 0.15f)));
    }

    public void playIdleAnimation() {
        root.setTransform(true);
        // Hops 12 up and back over 0.3 s, then squashes to 1.1 by 0.9 on its base and back over
        // 0.16 s.
        root.addAction(Actions.sequence(
                Actions.moveBy(0, 12, 0.15f, Interpolation.pow2Out),
                Actions.moveBy(0, -12, 0.15f, Interpolation.pow2In),
                Actions.scaleTo(1.1f, 0.9f, 0.08f),
                Actions.scaleTo(1, 1, 0.08f)));
    }

    public void playAltIdleAnimation() {
        root.setTransform(true);
        // Tilts 10 degrees one way, then 10 the other way, then back upright, taking 0.4 s in all.
        root.addAction(Actions.sequence(
                Actions.rotateTo(10, 0.1f),
                Actions.rotateTo(-10, 0.2f),
                Actions.rotateTo(0, 0.1f)));
    }

    public void resetState() {
        showNormal();
        // Stops any running animation and puts position, scale and rotation back. Transform stays
        // on, and the overlays and the bomb badge are left as they are.
        root.clearActions();
        root.setPosition(0, 0);
        root.setScale(1);
        root.setRotation(0);
        // Undoes a score shown through setScore.
        coverLabel.setText(String.valueOf(coverCount));
    }

    public void showCover() {
        overlay = cover;
        cover.setVisible(true);
        coverLabel.setVisible(true);
    }

    /**
     * Only the number changes; showCover is what makes the cover visible.
     */
    public void setCoverLevel(int level) {
        coverCount = level;
        coverLabel.setText(String.valueOf(coverCount));
    }

    public int getCoverCount() {
        return coverCount;
    }

    public void removeCover() {
        // Zeroes the count as well, so later hits leave it at 0.
        coverCount = 0;
        cover.setVisible(false);
        coverLabel.setVisible(false);
    }

    public void setScore(int score) {
        coverLabel.setText(String.valueOf(score));
    }

    public void showCage() {
        overlay = cage;
        cage.setVisible(true);
    }

    public void unlockCage() {
        cage.setVisible(false);
    }

    public void showVine() {
        overlay = vine;
        vine.setVisible(true);
    }

    public void playVineAnimation() {
        showVine();
        vine.setScale(0);
        vine.addAction(Actions.scaleTo(1, 1, 0.3f, Interpolation.swingOut));
    }

    public void unfreeze() {
        vine.setVisible(false);
    }

    public void hit() {
        // Takes one layer per hit, so 2 becomes 1. At 0 the count stays 0, but the shake still
        // plays.
        if (coverCount > 0) {
            coverCount--;
            coverLabel.setText(String.valueOf(coverCount));
        }
        // Shifts by -4, then +8, then -4, for no net movement over 0.12 s. Moves need no
        // transform.
        root.addAction(Actions.sequence(Actions.moveBy(-4, 0, 0.04f), Actions.moveBy(8, 0, 0.04f), Actions.moveBy(-4, 0, 0.04f)));
    }
}
