package com.lanrario.game.fp.layers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.evvebex.ads.AdManager;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.ui.BoosterPanel;
import com.lanrario.g.fp.ui.FruitBoard;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.g.fp.ui.ItemBar;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.scene.SceneUtils;
import p.sunmes.les.sound.SoundManager;
import util.text.format.ConfigParser;

/**
 * Board layer that also takes booster drags from the item bar. Cell size, the extra element list
 * and the queued round actions are shared with the listener below.
 */
public final class GameLayer extends Group {
    NumberLabel anchorActor;
    ItemBar itemBar;
    FruitBoard fruitBoard;
    boolean gameOver;
    ElementBoard levelData;
    TargetTracker board;
    GameController elementLayer;
    LevelConfig levelConfig;
    Image background;
    ElementSlot.Selection currentItem;
    BoosterPanel boosterPanel;
    /**
     * Pixel size of one board cell. updateTargetCell uses it to turn a point into a column and
     * row, and the drop effects use it to centre an image on a cell.
     */
    int cellWidth = 80;
    int cellHeight = 80;
    float animSpeed = 0.08F;
    Group boardGroup2 = new Group();
    Group boardCache = new Group();
    Group bonusGroup = new Group();
    Group boardGroup3 = new Group();
    Group animLayer = new Group();
    Array<Actor> activeActors = new Array<>();
    Array<Group> groupList = new Array<>();
    private Array<ElementBase> extraElements = new Array<>();
    Image[] boosterIcons = new Image[arrowImages.length];
    private boolean inputLocked;

    // Lets the player drag a booster icon from the item bar onto a board cell.
    final class ItemClickListener extends InputListener {
        BoardCell targetCell;
        private BoardCell hoveredCell;
        /**
         * The dragged icon and its hit point sit 60 px above the touch. updateTargetCell adds the
         * same lift, so the highlighted cell is the one under the icon.
         */
        private float dragOffsetY = 60.0F;
        private Vector2 tempPoint = new Vector2();
        private Actor dragActor;
        private int itemId;
        private Image dragImage;
        private float originX;
        private float originY;
        private float offsetX;
        private float offsetY;

        public ItemClickListener(Actor dragActor, int itemId) {
            this.dragActor = dragActor;
            this.itemId = itemId;
            // Item ids are offset differently for the two tables. For icons, id 2 maps to
            // boosterIcons[0]. ItemType.values() is indexed with itemId - 1, so id 2 is the second
            // ItemType.
            dragImage = GameLayer.this.boosterIcons[itemId - 2];
            originX = dragImage.getX();
            originY = dragImage.getY();
            // The icon follows the touch, which is given in dragActor's local space. Half the
            // actor size re-centres it, the +5 / -10 nudges it, and dragOffsetY lifts it.
            offsetX = dragImage.getX() - dragActor.getWidth() / 2.0F + 5.0F;
            offsetY = dragImage.getY() - dragActor.getHeight() / 2.0F - 10.0F + dragOffsetY;
        }

        private void updateTargetCell(float x, float y) {
            tempPoint.set(x, dragOffsetY + y);
            dragActor.localToStageCoordinates(tempPoint);
            GameLayer.this.boardGroup2.stageToLocalCoordinates(tempPoint);
            // Negative points are rejected before the integer division. A cast truncates toward
            // zero, so -0.5 would become 0 and a point just left of or below the board would map
            // to column or row 0. Points past the right or top edge are not bounded here.
            if (!(tempPoint.x < 0.0F) && !(tempPoint.y < 0.0F)) {
                int column = (int) tempPoint.x / GameLayer.this.cellWidth;
                // Stage y grows upward, but row 0 is the top row, so the row is flipped. Example:
                // 8 rows and y = 10 gives 8 - 0 - 1 = row 7, the bottom row.
                int row = GameLayer.this.levelData.getRows() - (int) tempPoint.y / GameLayer.this.cellHeight - 1;
                targetCell = GameLayer.this.levelData.getCell(column, row);
            } else {
                targetCell = null;
            }
        }

        private void playCountdownEffect() {
            NumberLabel label = new NumberLabel();
            // Registers glyphs for the digit characters '0' to '5' (codes 48 to 53), enough for
            // the 5 to 0 countdown.
            for (int code = 48; code <= 53; code++, code = (char) code) {
                label.setGlyph((char) code,
                        SceneUtils.loadRegion(((ConfigParser) null)
                        .format("dialog/%c.png", new Object[]{Character.valueOf((char) code)})));
            }
            label.setText("5");
            label.setAlignment(1);
            GameLayer.this.animLayer.addActor(label);
            float x = dragImage.getX();
            float centerX = dragImage.getWidth() / 2.0F + x;
            float y = dragImage.getY();
            float centerY = dragImage.getHeight() / 2.0F + y;
            label.setPosition(centerX, centerY, 1);
            // The user object holds the count shown. Each of the 5 repeats takes one off, so the
            // label runs 4, 3, 2, 1, 0 at 0.1 s steps, then fades.
            label.setUserObject(5);
            label.addAction(Actions.sequence(Actions.delay(0.1F),
                    Actions.repeat(5, Actions.sequence(new ActionTask() {
                @Override
                public final void run() {
                    int remaining = ((Integer) label.getUserObject()).intValue() - 1;
                    label.setUserObject(remaining);
                    label.setText(String.valueOf(remaining));
                    SoundManager.getInstance().play("sound/sound.flytopbar.mp3");
                }
            }, Actions.delay(0.1F))), Actions.fadeOut(0.2F), Actions.removeActor()));
            GameLayer.this.activeActors.add(label);
            // Five "1" flashes, started 0.1 s apart, each fly to anchorActor and add one to
            // GameState.moves on arrival. One use therefore adds 5 moves, ticking up as the
            // countdown plays.
            for (int index = 0; index < 5; index++) {
                NumberLabel flash = new NumberLabel();
                flash.setGlyph('1',
                        SceneUtils.loadRegion(((ConfigParser) null).format("dialog/%c.png", new Object[]{Character.valueOf('1')})));
                flash.setText("1");
                flash.setAlignment(1);
                GameLayer.this.animLayer.addActor(flash);
                flash.setPosition(centerX, centerY, 1);
                flash.setOrigin(1);
                flash.setScale(2.0F);
                // Kept transparent so the flash stays hidden during its stagger delay, before the
                // fadeIn.
                flash.getColor().a = 0.0F;
                flash.addAction(Actions.sequence(Actions.delay(index * 0.1F),
                        Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.1F), Actions.fadeIn(0.1F),
                        Actions.moveBy(-50.0F, 50.0F, 0.1F)),
                        Actions.moveToAligned(GameLayer.this.anchorActor.getX() + GameLayer.this.anchorActor.getWidth() / 2.0F,
                        GameLayer.this.anchorActor.getY() + GameLayer.this.anchorActor.getHeight() / 2.0F, 1, 0.2F),
                        new ActionTask() {
                    @Override
                    public final void run() {
                        GameState.moves++;
                    }
                }, Actions.parallel(Actions.scaleTo(2.0F, 2.0F, 0.2F), Actions.fadeOut(0.2F)), Actions.removeActor()));
            }
        }

        @Override
        public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            boolean handled = false;
            // Only the first pointer with the primary button starts a drag, and nothing starts
            // while the game is over or input is locked.
            if (SceneUtils.areBothZero(pointer, button) && !GameLayer.this.gameOver && !GameLayer.this.inputLocked) {
                if (GameLayer.this.currentItem == null) {
                    // Out of stock: the item bar and fruitBoard are shown instead. The method
                    // returns false, so this listener gets no drag or release for the touch.
                    if (GameData.getBooster(itemId).getIntValue() <= 0) {
                        GameLayer.this.itemBar.select(ItemType.values()[itemId - 1]);
                        GameLayer.this.itemBar.refresh();
                        GameLayer.this.fruitBoard.setVisible(true);
                        GameLayer.this.fruitBoard.reveal();
                        return handled;
                    }
                    // StepHand works on touch-down and is never dragged. Every StepHand path
                    // returns false, so touchDragged and touchUp never see it.
                    if (ItemType.values()[itemId - 1] == ItemType.StepHand) {
                        GameData.getBooster(itemId).decreaseValue(1.0F);
                        AdManager.trackUseItem(itemId);
                        playCountdownEffect();
                        return handled;
                    }
                } else if (ItemType.values()[itemId - 1] == ItemType.StepHand) {
                    GameLayer.this.initRounds();
                    playCountdownEffect();
                    return handled;
                }
                dragImage.setPosition(offsetX + x, offsetY + y);
                updateTargetCell(x, y);
                // Returning true makes scene2d send the later touchDragged and touchUp for this
                // touch to this listener.
                handled = true;
            }
            return handled;
        }

        // A cell can be cleared by a tool when its land element is solid and not caged.
        private static boolean isRemovable(BoardCell cell) {
            boolean result;
            if (cell == null) {
                result = false;
            } else {
                ElementBase element = cell.getElement(ElementLevel.Land);
                if (!cell.isBlocked() && element != null && element.isSolid()) {
                    if (!(element instanceof ElementFruit)) {
                        return true;
                    }
                    if (((ElementFruit) element).getCageType() != ElementFruit.CageType.Cage) {
                        return true;
                    }
                }
                result = false;
            }
            return result;
        }

        @Override
        public final void touchDragged(InputEvent event, float x, float y, int pointer) {
            if (SceneUtils.isZero(pointer)) {
                dragImage.setPosition(offsetX + x, offsetY + y);
                updateTargetCell(x, y);
                // Work is redone only when the hovered cell changes, so highlights are not cleared
                // and rebuilt on every drag event.
                if (hoveredCell != targetCell) {
                    GameLayer.this.clearSelections();
                    hoveredCell = targetCell;
                    // A cell that fails canSelect clears both fields, so the release snaps the
                    // icon back and uses nothing.
                    if (targetCell != null && GameLayer.this.board.canSelect(targetCell, true)) {
                        ElementBase element = targetCell.getElement(ElementLevel.Land);
                        if (itemId == ItemType.Shovel.getItemId()) {
                            // The shovel hits only its own cell. A cell it cannot clear cancels
                            // the target rather than highlighting nothing.
                            if (!isRemovable(targetCell)) {
                                hoveredCell = null;
                                targetCell = null;
                                return;
                            }
                            GameLayer.this.selectElement(element, null);
                        } else {
                            if (itemId == ItemType.Saw.getItemId()) {
                                // The saw clears a vertical line. The centre cell is highlighted
                                // only if removable, but the Up and Down scans still run from it.
                                if (isRemovable(targetCell)) {
                                    GameLayer.this.selectElement(element, null);
                                }
                                GameLayer.this.collectInDirection(Direction.Up, targetCell);
                                GameLayer.this.collectInDirection(Direction.Down, targetCell);
                                // An empty extraElements after the scans means the tool would hit
                                // nothing. The target is dropped so release does not use the item.
                                if (GameLayer.this.extraElements.size == 0) {
                                    hoveredCell = null;
                                    targetCell = null;
                                    return;
                                }
                                GameLayer.this.startRound();
                                return;
                            }
                            if (itemId == ItemType.Hammer.getItemId()) {
                                if (isRemovable(targetCell)) {
                                    GameLayer.this.selectElement(element, null);
                                }
                                // The hammer is the horizontal form of the saw: Left and Right
                                // instead of Up and Down.
                                GameLayer.this.collectInDirection(Direction.Left, targetCell);
                                GameLayer.this.collectInDirection(Direction.Right, targetCell);
                                if (GameLayer.this.extraElements.size == 0) {
                                    hoveredCell = null;
                                    targetCell = null;
                                    return;
                                }
                                GameLayer.this.startRound();
                                return;
                            }
                            if (itemId != ItemType.Bomb.getItemId()) {
                                return;
                            }
                            if (isRemovable(targetCell)) {
                                GameLayer.this.selectElement(element, null);
                            }
                            // The bomb covers the cell and its neighbour in each Direction. Edge
                            // cells may have null neighbours, which isRemovable turns into false.
                            for (Direction direction : Direction.values()) {
                                BoardCell neighbor = targetCell.getNeighbor(direction);
                                if (isRemovable(neighbor)) {
                                    ElementBase neighborElement = neighbor.getElement(ElementLevel.Land);
                                    GameLayer.this.selectElement(neighborElement, null);
                                }
                            }
                            if (GameLayer.this.extraElements.size == 0) {
                                hoveredCell = null;
                                targetCell = null;
                                return;
                            }
                        }
                        // Only the shovel falls through to here. The other tools return above.
                        GameLayer.this.startRound();
                    } else {
                        targetCell = null;
                        hoveredCell = null;
                    }
                }
            }
        }

        @Override
        public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            if (SceneUtils.areBothZero(pointer, button)) {
                // Without a target the icon goes home and no stock or tracking is touched.
                if (targetCell == null) {
                    dragImage.setPosition(originX, originY);
                } else {
                    // Stock drops only on a successful drop with no selection active.
                    if (GameLayer.this.currentItem == null) {
                        GameData.getBooster(itemId).decreaseValue(1.0F);
                    } else {
                        // With a selection active, the drop must land on its last cell. Anywhere
                        // else returns the icon without using the item.
                        if (targetCell != GameLayer.this.currentItem.cells.get(GameLayer.this.currentItem.cells.size - 1)) {
                            dragImage.setPosition(originX, originY);
                            return;
                        }
                        GameLayer.this.initRounds();
                    }
                    AdManager.trackUseItem(itemId);
                    if (itemId == ItemType.Shovel.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Shovel));
                        GameLayer.this.boardGroup3.addActor(image);
                        // cellWidth / 2 is integer division, so 80 gives 40, the cell centre.
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        GameLayer.this.activeActors.add(image);
                        // Swings out by (100, 100) and back by (-80, -80), with a board shake at
                        // each turn. It runs 0.4 + 0.4 + 0.2 = 1.0 s before removeActor.
                        image.addAction(Actions.sequence(Actions.moveBy(100.0F, 100.0F, 0.4F, Interpolation.circleOut),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        // The shake moves the board 6 px down and back up, a net
                                        // zero, so the board ends where it began.
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.moveBy(-80.0F, -80.0F, 0.4F, Interpolation.circleIn),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.fadeOut(0.2F), Actions.removeActor()));
                        // Holds the Eliminate phase until the shovel image has left the stage.
                        GameLayer.this.addRoundAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // the round goes on once the tool animation has removed the image
                                return image.getParent() == null;
                            }
                        }, Round.Eliminate);
                    } else if (itemId == ItemType.Saw.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Saw));
                        Image image1 = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Saw));
                        GameLayer.this.boardGroup3.addActor(image);
                        GameLayer.this.boardGroup3.addActor(image1);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        image1.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image1.setOrigin(1);
                        // Scale -1 on both axes turns the second saw upside down. It starts 200 px
                        // below the cell while the first starts 200 px above, and each then
                        // travels 400 px past the other.
                        image1.setScale(-1.0F);
                        image.moveBy(-30.0F, 200.0F);
                        image1.moveBy(30.0F, -200.0F);
                        image.getColor().a = 0.0F;
                        image1.getColor().a = 0.0F;
                        Image image2 = SceneUtils.createImage("element/texiao-shuiguo.png");
                        image2.setOrigin(1);
                        image2.getColor().a = 0.0F;
                        GameLayer.this.boardGroup3.addActor(image2);
                        image2.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        // A thin, tall streak (0.04 by 5) flashes at 0.4 s, when the two saws
                        // cross.
                        image2.addAction(Actions.sequence(Actions.delay(0.4F),
                                Actions.parallel(Actions.scaleTo(0.04F, 5.0F, 0.1F), Actions.fadeIn(0.1F)),
                                Actions.fadeOut(0.4F), Actions.removeActor()));
                        image.addAction(Actions.sequence(Actions.fadeIn(0.4F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                },
                                Actions.moveBy(0.0F, -400.0F, 0.1F), Actions.delay(0.4F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                },
                                Actions.fadeOut(0.2F), Actions.removeActor()));
                        image1.addAction(Actions.sequence(Actions.fadeIn(0.4F), Actions.moveBy(0.0F, 400.0F, 0.1F),
                                Actions.delay(0.4F), Actions.fadeOut(0.2F), Actions.removeActor()));
                        // Waiting only on the first saw is enough, since both run 0.4 + 0.1 + 0.4
                        // + 0.2 = 1.1 s. The streak ends sooner, at 0.9 s.
                        GameLayer.this.addRoundAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // the round goes on once the tool animation has removed the image
                                return image.getParent() == null;
                            }
                        }, Round.Eliminate);
                    } else if (itemId == ItemType.Hammer.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Hammer));
                        Image image1 = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Hammer));
                        GameLayer.this.boardGroup3.addActor(image);
                        GameLayer.this.boardGroup3.addActor(image1);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        image1.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image1.setOrigin(1);
                        // Mirrored only horizontally. The hammers come from 200 px right and left
                        // and pass each other by 400 px, with a wide, flat streak (5 by 0.04).
                        image1.setScaleX(-1.0F);
                        image.moveBy(200.0F, -10.0F);
                        image1.moveBy(-200.0F, 10.0F);
                        image.getColor().a = 0.0F;
                        image1.getColor().a = 0.0F;
                        Image image2 = SceneUtils.createImage("element/texiao-shuiguo.png");
                        image2.setOrigin(1);
                        image2.getColor().a = 0.0F;
                        GameLayer.this.boardGroup3.addActor(image2);
                        image2.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image2.addAction(Actions.sequence(Actions.delay(0.4F),
                                Actions.parallel(Actions.scaleTo(5.0F, 0.04F, 0.1F), Actions.fadeIn(0.1F)),
                                Actions.fadeOut(0.4F), Actions.removeActor()));
                        image.addAction(Actions.sequence(Actions.fadeIn(0.4F), Actions.moveBy(-400.0F, 0.0F, 0.1F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.delay(0.4F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                },
                                Actions.fadeOut(0.2F), Actions.removeActor()));
                        image1.addAction(Actions.sequence(Actions.fadeIn(0.4F), Actions.moveBy(400.0F, 0.0F, 0.1F),
                                Actions.delay(0.4F), Actions.fadeOut(0.2F), Actions.removeActor()));
                        GameLayer.this.addRoundAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // the round goes on once the tool animation has removed the image
                                return image.getParent() == null;
                            }
                        }, Round.Eliminate);
                    } else if (itemId == ItemType.Bomb.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Bomb));
                        GameLayer.this.boardGroup3.addActor(image);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        GameLayer.this.activeActors.add(image);
                        // Pulses grow in size and red while their durations shrink. The whole
                        // sequence is 0.46 s, then the image is removed at once with no fade,
                        // right after the shake.
                        image.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.1F),
                                Actions.scaleTo(1.0F, 1.0F, 0.08F),
                                Actions.parallel(Actions.scaleTo(1.1F, 1.1F, 0.08F), Actions.color(Color.RED, 0.08F)),
                                Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.05F), Actions.color(Color.WHITE, 0.05F)),
                                Actions.parallel(Actions.scaleTo(1.12F, 1.12F, 0.04F), Actions.color(Color.RED, 0.04F)),
                                Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.03F), Actions.color(Color.WHITE, 0.03F)),
                                Actions.parallel(Actions.scaleTo(1.14F, 1.14F, 0.02F), Actions.color(Color.RED, 0.02F)),
                                Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.02F), Actions.color(Color.WHITE, 0.02F)),
                                Actions.parallel(Actions.scaleTo(1.16F, 1.16F, 0.01F), Actions.color(Color.RED, 0.01F)),
                                Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.01F), Actions.color(Color.WHITE, 0.01F)),
                                Actions.parallel(Actions.scaleTo(1.2F, 1.2F, 0.02F), Actions.color(Color.RED, 0.02F)),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardGroup2.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.removeActor()));
                        GameLayer.this.addRoundAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // the round goes on once the tool animation has removed the image
                                return image.getParent() == null;
                            }
                        }, Round.Eliminate);
                    } else {
                        ItemType.StepHand.getItemId();
                    }
                    // The icon returns home on every successful drop, whatever the tool.
                    dragImage.setPosition(originX, originY);
                    // Every tool queues the fruit and water update after its Eliminate wait.
                    GameLayer.this.addRoundAction(GameLayer.this.createUpdateAction(), Round.UpdateFruitAndWater);
                    // Only Golden levels also collect fallen elements, queued in the UpdateRound
                    // phase.
                    if (GameLayer.this.levelConfig.getType() == LevelType.Golden) {
                        GameLayer.this.addRoundAction(new ActionTask() {
                            @Override
                            public final void run() {
                                GameLayer.this.collectFallenElements();
                            }
                        }, Round.UpdateRound);
                    }
                }
            }
        }
    }

    // Phases in which queued actions are run after a booster is used.
    enum Round {
        Eliminate,
        UpdateFruitAndWater,
        UpdateRound
    }
}
