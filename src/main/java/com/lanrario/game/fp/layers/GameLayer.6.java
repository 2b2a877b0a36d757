package com.lanrario.game.fp.layers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.g.fp.achieve.LockedView;
import com.lanrario.g.fp.achieve.SlotView;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.CageElement;
import com.lanrario.g.fp.data.element.ts.CaocongElement;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.FruitEvent;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.LitukuaiElement;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import com.lanrario.g.fp.data.element.ts.RotatingElement;
import com.lanrario.g.fp.data.element.ts.SpacerElement;
import com.lanrario.g.fp.data.element.ts.StoneElement;
import com.lanrario.g.fp.data.element.ts.TiliElement;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.event.EventHandler;
import p.sunmes.les.event.EventMapper;
import p.sunmes.les.scene.SceneUtils;
import app.ui.util.ConfigParser;

/**
 * Board view root. It owns the tutorial overlay (dialogLayer), the per-round selection state and
 * the views built for board elements. offsetX and offsetY are insets into scrollPane that the
 * tutorial mask leaves undimmed.
 */
public final class GameLayer extends Group {

    ElementBoard levelData;
    TargetTracker board;
    GameController elementLayer;
    LevelConfig levelConfig;
    int cellWidth = 80;
    int cellHeight = 80;
    private Group elementGroup = new Group();
    Group bonusGroup = new Group();
    Group boardGroup3 = new Group();
    private Group dialogLayer = new Group();
    private Array<ElementFruit> connectedFruits = new Array<ElementFruit>();
    private Array<CageElement> cages = new Array<CageElement>();
    Array<ElementFruit> pendingFruits = new Array<ElementFruit>();
    Array<ElementBase> elements = new Array<ElementBase>();
    private Array<ElementBase> extraElements = new Array<ElementBase>();
    Array<ElementFruit> bombFruits = new Array<ElementFruit>();
    private Array<ElementFruit> coverFruits = new Array<ElementFruit>();
    private ElementFruit selectedFruit;
    private FruitBombType bombType;
    Array<Image> fruitImages = new Array<Image>();
    private boolean connecting = false;
    Image background;
    LayerListener hud;
    private Image[] arrowImages = new Image[5];
    Image[] boosterIcons = new Image[arrowImages.length];
    private Actor[] boosterActors = new Actor[arrowImages.length];
    ScrollPane scrollPane;
    ElementSlot.Hint currentItem;
    int offsetX;
    int offsetY;

    /**
     * Builds the tutorial overlay for currentItem. Everything is dimmed at 0.7 alpha except the
     * cells in currentItem.cells, the scroll pane's inner area, and at most one top-bar slot
     * picked by focus. Does nothing when currentItem is null.
     */
    final void onResume() {
        if (currentItem == null) {
            return;
        }

        Image overlay1 = ConfigParser.newImage();
        overlay1.setColor(0, 0, 0, 0.7f);
        // Fills from the pane's top edge, less the offsetY inset, up to the 104-tall top bar.
        // Example: height 1280, pane y 200, pane height 800, offsetY 20 gives 1280-200-800+20-104
        // = 196 tall at y 980, so its top meets 1176, the bar's bottom.
        overlay1.setSize(getWidth(), getHeight() - scrollPane.getY() - scrollPane.getHeight() + offsetY - 104);
        dialogLayer.addActor(overlay1);
        overlay1.setPosition(0, scrollPane.getY() + scrollPane.getHeight() - offsetY);

        Image overlay2 = ConfigParser.newImage();
        overlay2.setColor(0, 0, 0, 0.7f);
        // The top bar is cut into strips 48, 104, 64, 312 and the rest wide, so a single strip can
        // be left undimmed.
        overlay2.setSize(48, 104);
        dialogLayer.addActor(overlay2);
        overlay2.setPosition(0, getHeight(), Align.topLeft);

        Image overlay3 = ConfigParser.newImage();
        overlay3.setColor(0, 0, 0, 0.7f);
        overlay3.setSize(104, 104);
        dialogLayer.addActor(overlay3);
        overlay3.setPosition(overlay2.getX() + overlay2.getWidth(), overlay2.getY());
        if (currentItem.focus == 1) {
            // focus 1 leaves the 104-wide strip clear.
            overlay3.setVisible(false);
        }

        Image overlay4 = ConfigParser.newImage();
        overlay4.setColor(0, 0, 0, 0.7f);
        overlay4.setSize(64, 104);
        dialogLayer.addActor(overlay4);
        overlay4.setPosition(overlay3.getX() + overlay3.getWidth(), overlay2.getY());

        Image overlay5 = ConfigParser.newImage();
        overlay5.setColor(0, 0, 0, 0.7f);
        overlay5.setSize(312, 104);
        dialogLayer.addActor(overlay5);
        overlay5.setPosition(overlay4.getX() + overlay4.getWidth(), overlay2.getY());
        if (currentItem.focus == 2) {
            // focus 2 leaves the 312-wide strip clear.
            overlay5.setVisible(false);
        }

        Image overlay6 = ConfigParser.newImage();
        overlay6.setColor(0, 0, 0, 0.7f);
        // Takes the width left after the first four strips (48+104+64+312 = 528), e.g. 720 - 528 =
        // 192.
        overlay6.setSize(getWidth() - overlay5.getX() - overlay5.getWidth(), 104);
        dialogLayer.addActor(overlay6);
        overlay6.setPosition(overlay5.getX() + overlay5.getWidth(), overlay2.getY());

        Image imgSmallLTArea = SceneUtils.createStageImage();
        imgSmallLTArea.setColor(0, 0, 0, 0.7f);
        // offsetY << 1 is twice the inset, so the side strips span the pane's height minus the
        // inset at top and bottom.
        imgSmallLTArea.setSize(scrollPane.getX() + offsetX, scrollPane.getHeight() - (offsetY << 1));
        dialogLayer.addActor(imgSmallLTArea);
        imgSmallLTArea.setPosition(0, scrollPane.getY() + offsetY);

        Image imgSmallRTArea = SceneUtils.createStageImage();
        imgSmallRTArea.setColor(0, 0, 0, 0.7f);
        imgSmallRTArea.setSize(getWidth() - scrollPane.getX() - scrollPane.getWidth() + offsetX, scrollPane.getHeight() - (offsetY << 1));
        dialogLayer.addActor(imgSmallRTArea);
        imgSmallRTArea.setPosition(scrollPane.getX() + scrollPane.getWidth() - offsetX, scrollPane.getY() + offsetY);

        Image imgBigLTArea = SceneUtils.createStageImage();
        imgBigLTArea.setColor(0, 0, 0, 0.7f);
        // Not positioned, so it stays at 0,0 and covers up to the pane's bottom plus the inset.
        imgBigLTArea.setSize(getWidth(), scrollPane.getY() + offsetY);
        dialogLayer.addActor(imgBigLTArea);

        // mask every board cell that is not part of the tutorial step
        Vector2 position = new Vector2();
        // getCell takes column first, then row.
        for (int r = 0; r < board.getRows(); ++r) {
            for (int c = 0; c < board.getCols(); ++c) {
                BoardCell cell = board.getCell(c, r);
                // Cells are matched by identity.
                if(!currentItem.cells.contains(cell, true)){
                    Image maskView = SceneUtils.createStageImage();
                    maskView.setColor(0, 0, 0, 0.7f);
                    maskView.setSize(cellWidth, cellHeight);
                    dialogLayer.addActor(maskView);
                    position.set(cell.getX(), cell.getY());
                    // Cell coordinates are local to boardGroup3. Converting them to stage
                    // coordinates keeps each mask over its cell.
                    boardGroup3.localToStageCoordinates(position);
                    maskView.setPosition(position.x, position.y);
                }
            }
        }

        final Image handIcon = SceneUtils.createImage("dialog/zhiying-shouzhi.png");
        // Parked off-screen until a booster or path point places it.
        handIcon.setPosition(-500, 0);
        final SequenceAction s = new SequenceAction();
        // point the hand at the highlighted item
        if (currentItem.step != 0) {
            // step is 1-based into the five booster arrays, and 0 means no booster. Values above 5
            // would overrun the arrays.
            Image icon = boosterIcons[currentItem.step - 1];
            handIcon.setPosition(icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2, Align.topLeft);
            // addActor reparents these actors, lifting the booster above the dim overlay.
            dialogLayer.addActor(arrowImages[currentItem.step - 1]);
            dialogLayer.addActor(boosterIcons[currentItem.step - 1]);
            dialogLayer.addActor(boosterActors[currentItem.step - 1]);

            dialogLayer.addActor(handIcon);

            // moveTo with no duration snaps back to the start on each loop.
            s.addAction(Actions.moveTo(handIcon.getX(), handIcon.getY()));
            s.addAction(Actions.fadeIn(0.3f));
            if (currentItem.step == ItemType.StepHand.getItemId() - 1) {
                // For this step the hand points only at the booster. Note that this empties
                // currentItem.path itself.
                currentItem.path.clear();
            }
        }
        // move the hand along the tutorial path
        float wInterval = cellWidth / 2;
        float hIterval = cellHeight / 2 - handIcon.getHeight();
        for (BoardCell cell : currentItem.path) {
            position.set(cell.getX(), cell.getY());
            boardGroup3.localToStageCoordinates(position);
            // With no booster step, the first path cell becomes the snap-and-fade-in start. Each
            // later cell is a 0.5 s glide.
            if (s.getActions().size == 0) {
                handIcon.setPosition(position.x + wInterval, position.y + hIterval);
                s.addAction(Actions.moveTo(handIcon.getX(), handIcon.getY()));
                s.addAction(Actions.fadeIn(0.3f));
            } else {
                s.addAction(Actions.moveTo(position.x + wInterval, position.y + hIterval, 0.5f));
            }
        }
        s.addAction(Actions.fadeOut(0.3f));
        s.addAction(Actions.delay(0.2f));
        // -1 repeats forever. The loop ends only when dialogLayer is cleared.
        handIcon.addAction(Actions.repeat(-1, s));
        SceneUtils.disableTouch(handIcon);

        String text = currentItem.text;
        boolean maskline = currentItem.flip;

        Group dialog = new Group();
        // Nine-patch insets are left 50, right 18, top 20, bottom 20.
        NinePatch np = new NinePatch(SceneUtils.loadRegion("dialog/duihuakuang.png"), 50, 18, 20, 20);
        Image dialogShadow = new Image(np);
        Label desc = ConfigParser.newLabel();
        desc.setText(text);
        desc.setWrap(false);
        desc.setAlignment(Align.bottomLeft);

        dialog.addActor(dialogShadow);
        // The bubble is the label's preferred size plus the insets, e.g. text 200x30 gives 268x70.
        dialogShadow.setSize(desc.getPrefWidth()+50+18, desc.getPrefHeight() + 20+20);
        dialog.setSize(dialogShadow.getWidth(), dialogShadow.getHeight());
        dialog.addActor(desc);
        // Flipping mirrors only the frame, not the text. The wide 50 px side moves to the right,
        // so the text starts at 20 instead.
        if (maskline) {
            dialogShadow.setOrigin(Align.center);
            dialogShadow.setScaleX(-1);
            desc.setPosition(20, 34);
        } else {
            desc.setPosition(50, 34);
        }

        final float scaleX = cellWidth / levelData.getWidth();
        final float scaleY = cellHeight / levelData.getHeight();
        // The anchor is in level units and is mapped to board pixels by cell size over level size.
        position.set(scaleX * currentItem.anchor.x, scaleY * currentItem.anchor.y);
        boardGroup3.localToStageCoordinates(position);

        dialogLayer.addActor(dialog);
        Image tutorImage = SceneUtils.createImage("dialog/zhiying-renwu.png");
        dialogLayer.addActor(tutorImage);
        SceneUtils.disableTouch(tutorImage);
        // When flipped, the character sits left of the anchor and the bubble grows leftward. The
        // origin at the right edge makes the 0.7 scale shrink toward the anchor.
        if (currentItem.flip) {
            tutorImage.setOrigin(Align.center);
            tutorImage.setScaleX(-1);
            tutorImage.setPosition(position.x - 40, position.y - 30, Align.left);
            dialog.setPosition(position.x, position.y, Align.right);
            dialog.setOrigin(Align.right);
        } else {
            tutorImage.setPosition(position.x + 40, position.y - 30, Align.right);
            dialog.setPosition(position.x, position.y, Align.left);
            dialog.setOrigin(Align.left);
        }

        dialog.setScale(0.7f);

        // Re-adding moves the hand after the dialog so it draws on top. It is added here even when
        // step is 0.
        dialogLayer.addActor(handIcon);

        // A second hand loops from 80 px below the undimmed slot to its centre, fades out, snaps
        // back and waits 1 s.
        if (currentItem.focus == 1) {
            final Image handIcon2 = SceneUtils.createImage("dialog/zhiying-shouzhi.png");
            dialogLayer.addActor(handIcon2);
            handIcon2.setPosition(overlay3.getX() + overlay3.getWidth() / 2, overlay3.getY() - 80, Align.topLeft);
            handIcon2.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.fadeIn(0.2f),
                    Actions.moveToAligned(overlay3.getX() + overlay3.getWidth() / 2, overlay3.getY() + overlay3.getHeight() / 2, Align.topLeft, 0.4f),
                    Actions.fadeOut(0.2f),
                    Actions.moveTo(handIcon2.getX(), handIcon2.getY()), Actions.delay(1))));

        } else if (currentItem.focus == 2) {
            final Image handIcon2 = SceneUtils.createImage("dialog/zhiying-shouzhi.png");
            dialogLayer.addActor(handIcon2);
            handIcon2.setPosition(overlay5.getX() + overlay5.getWidth() / 2, overlay5.getY() - 80, Align.topLeft);
            handIcon2.addAction(Actions.repeat(-1, Actions.sequence(
                    Actions.fadeIn(0.2f),
                    Actions.moveToAligned(overlay5.getX() + overlay5.getWidth() / 2, overlay5.getY() + overlay5.getHeight() / 2, Align.topLeft, 0.4f),
                    Actions.fadeOut(0.2f),
                    Actions.moveTo(handIcon2.getX(), handIcon2.getY()), Actions.delay(1))));
        }

        // nothing to tap on the board: any touch ends this tutorial step
        if ((currentItem.cells.size == 0 && currentItem.step == 0)) {
            final Actor touchArea = new Actor();
            touchArea.setSize(getWidth(), getHeight());
            dialogLayer.addActor(touchArea);
            // The listener is attached only after 0.3 s, so a touch in that window does not
            // dismiss the step. The action returns true, so it runs once and adds one listener.
            touchArea.addAction(Actions.sequence(Actions.delay(0.3f), new Action() {
                @Override
                public boolean act(float delta) {
                    touchArea.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                            // Clears every overlay actor and nulls currentItem, so the next
                            // onResume returns at once.
                            dialogLayer.clear();
                            currentItem = null;
                            return true;
                        }
                    });
                    return true;
                }
            }));
        }
    }

    /**
     * Moves the region's origin in by one pixel and shrinks its width and height. This changes the
     * TextureRegion held by the drawable, and every call trims again.
     */
    private static void setupImageTouch(Image view) {
        TextureRegion r = ((TextureRegionDrawable) view.getDrawable()).getRegion();
        r.setRegionX(r.getRegionX() + 1);
        r.setRegionY(r.getRegionY() + 1);
        r.setRegionHeight(r.getRegionHeight() - 2);
        r.setRegionWidth(r.getRegionWidth() - 2);
    }

    /**
     * Builds the view for the element cell holds at level cur. The view is wrapped in a cellWidth
     * x cellHeight group, centred, registered to the model, added to layer and placed at the cell.
     * Returns null when the cell has nothing at that level.
     */
    private Actor createElementActor(BoardCell cell, ElementLevel cur, Group layer) {
        Actor actor = null;

        ElementBase model = cell.getElement(cur);
        if (model != null) {
            Actor v = null;
            if (model instanceof FruitEvent) {
                FruitEvent fe = (FruitEvent) model;
                fe.bindListener(fruitEvents);
                Image fruitView = SceneUtils.createImage("element/shuiwen-1.png");
                fruitView.setSize(cellWidth, cellHeight);
                // Starts hidden.
                fruitView.setVisible(false);
                v = fruitView;
            } else if (model instanceof TiliElement) {
                final TiliElement tili = (TiliElement) model;
                tili.bindListener(tiliListener);
                // A life other than 1 or 2 leaves v null, so the chain below decides the view.
                if (tili.getLife() == 1) {
                    v = SceneUtils.createImage("element/tili-1.png");
                } else if (tili.getLife() == 2) {
                    v = SceneUtils.createImage("element/tili-2.png");
                }
            }
            if (v == null) {
                if (model instanceof StoneElement) {
                    v = SceneUtils.createImage("element/shitou.png");
                } else if (model instanceof SpacerElement) {
                    v = new Actor();
                    v.setSize(10, 10);
                } else if (model instanceof LitukuaiElement) {

                    if (this.levelConfig.getType() == LevelType.Collect) {
                        v = SceneUtils.createImage("element/nearest/litukuai-1.png");
                    } else {
                        Group g = new Group();
                        g.setTransform(false);
                        Image c = null;
                        // Checkerboard: tiles where column and row parity differ use green1, e.g.
                        // (0,1) is green1 and (1,1) is green2.
                        if (model.getCell().getCol() % 2 != model.getCell().getRow() % 2) {
                            c = SceneUtils.createImageFiltered("element/nearest/icon-di-green1.png", Texture.TextureFilter.Nearest);
                        } else {
                            c = SceneUtils.createImageFiltered("element/nearest/icon-di-green2.png", Texture.TextureFilter.Nearest);
                        }
                        setupImageTouch(c);
                        g.addActor(c);
                        g.setSize(c.getWidth(), c.getHeight());
                        v = g;
                    }

                } else if (model instanceof CaocongElement) {
                    if (this.levelConfig.getType() == LevelType.Collect) {
                        Image c = SceneUtils.createImageFiltered("element/nearest/litukuai-2.png", Texture.TextureFilter.Nearest);
                        v = c;
                    } else {
                        v = SceneUtils.createImage("element/caocong.png");
                    }
                } else if (model instanceof LockedElement) {
                    v = new LockedView((LockedElement) model);
                } else if (model instanceof RotatingElement) {
                    RotatingElement re = (RotatingElement) model;
                    re.bindListener(elementEvents);

                    Image fruitView = SceneUtils.createImage("element/xuanzhuanhua-icon.png");
                    Group g = new Group();
                    g.setTransform(false);
                    g.setSize(fruitView.getWidth(), fruitView.getHeight());
                    g.addActor(fruitView);

                    final NumberLabel number = ConfigParser.newNumberLabel();
                    number.setUserObject(model);
                    g.addActor(number);
                    number.setTextAlign(Align.bottom);
                    number.setPosition(g.getWidth() / 2, 0, Align.bottom);
                    number.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            RotatingElement element = (RotatingElement) number.getUserObject();
                            // Returning false keeps this running every frame, so the label always
                            // shows count minus current, e.g. 5 - 2 = 3.
                            number.setValue(element.getCount() - element.getCurrent());
                            return false;
                        }
                    });
                    v = g;
                } else if (model instanceof CageElement) {
                    CageElement cage = (CageElement) model;
                    SlotView view = new SlotView(cage.getType());
                    view.setUserObject(cage);
                    Group g = view.getGroup();
                    g.setTransform(false);
                    g.addListener(touchListener);
                    // The touch area is 90 % of the view, centred, e.g. 80 gives 72.
                    g.setSize(view.getWidth() / 10 * 9, view.getHeight() / 10 * 9);
                    g.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
                    v = view;

                } else if (model instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) model;
                    fruit.bindListener(fruitListener);
                    FruitView fruitView = new FruitView(fruit.getFruitType());
                    fruitView.setUserObject(fruit);
                    fruitView.setBombType(fruit.getBombType());
                    if (fruitView.getBombType() != FruitBombType.None) {
                        fruitView.showBomb();
                    }

                    Group g = fruitView.getGroup();
                    g.setTransform(false);
                    g.addListener(touchListener);
                    g.setSize(fruitView.getWidth() / 10 * 9, fruitView.getHeight() / 10 * 9);
                    g.setPosition(fruitView.getWidth() / 2, fruitView.getHeight() / 2, Align.center);

                    BoardCell cc = fruit.getCell();
                    // This extra view lives in bonusGroup at the cell centre, outside the cell
                    // wrapper.
                    fruitView.getView().setPosition(cc.getX() + cellWidth / 2, cc.getY() + cellHeight / 2, Align.center);
                    this.bonusGroup.addActor(fruitView.getView());
                    fruitView.getView().addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            Actor highlight = getTarget();
                            // Skipped while off stage. Returning false keeps it running, so
                            // visibility follows bombFruits membership every frame.
                            if (highlight.getStage() == null) {
                                return false;
                            }
                            ElementFruit fr = (ElementFruit) highlight.getUserObject();
                            highlight.setVisible(bombFruits.contains(fr, true));
                            return false;
                        }
                    });
                    switch (fruit.getKind()) {
                        case Cover:
                            // Cover fruits are also tracked in coverFruits.
                            coverFruits.add(fruit);
                            fruitView.showCover();
                            fruitView.setCoverLevel(fruit.getCoverLevel());
                            break;
                        case Cage:
                            fruitView.showCage();
                            break;
                        case Vine:
                            fruitView.showVine();
                            break;
                        default:
                            break;
                    }
                    v = fruitView;
                } else if (model instanceof FallingItem) {
                    FallingItem falling = (FallingItem) model;
                    falling.bindListener(cageEvents);
                    Image img = SceneUtils.createImage("element/zhongzi.png");
                    v = img;
                } else if (model instanceof GroundElement) {
                    GroundElement ge = (GroundElement) model;
                    v = SceneUtils.createImage(ConfigParser.formatPath("element/xiangzi-%d.png", ge.getBoxLevel()));
                } else {
                    // Unknown types still get an 80x80 placeholder, so the wrapper and
                    // registration stay uniform.
                    System.out.println("UnCatchElement :" + model.getClass());
                    v = new Actor();
                    v.setSize(80, 80);
                }
            }
            Group g = new Group();
            g.setTransform(false);
            g.setSize(cellWidth, cellHeight);
            g.addActor(v);
            v.setPosition(g.getWidth() / 2, g.getHeight() / 2, Align.center);
            registerActor(model, g);
            layer.addActor(g);
            actor = g;
            g.setPosition(cell.getX(), cell.getY());
        }
        return actor;
    }

    /**
     * Null is ignored. The element is released before it is set back on the cell.
     */
    private static void applyElementState(ElementBase ele, BoardCell cell) {
        if (ele != null) {
            ele.release();
            cell.setElement(ele);
        }
    }

    private EventHandler<FruitEvent> fruitEvents;

    private EventMapper<ElementFruit, Array<BoardCell>> fruitListener;

    private EventHandler<FallingItem> cageEvents;

    private EventHandler<TiliElement> tiliListener;

    private EventHandler<BoardCell> elementEvents;

    private InputListener touchListener;

    /**
     * Resets the view of a collected fruit and drops it from cages or bombFruits. Views are
     * touched only when getActor returns one.
     */
    private void onFruitCollected(ElementFruit fruit) {
        ElementFruit f = fruit;
        if (f instanceof CageElement) {
            if (cages.contains((CageElement) f, true)) {
                cages.removeValue((CageElement) f, true);
            }
            if (this.getActor(f) != null) {
                ((SlotView) findOrCreateActor(f)).clearView();
            }
        } else {
            if (bombFruits.contains(f, true)) {
                bombFruits.removeValue(f, true);
            }
            if (this.getActor(f) != null) {
                FruitView fruitView = (FruitView) findOrCreateActor(f);
                fruitView.resetState();
                // Bomb fruits keep the bomb view but hidden. Others have it cleared.
                if (f.getBombType() != FruitBombType.None) {
                    fruitView.showBomb();
                    fruitView.hideBomb();
                } else {
                    fruitView.clearBomb();
                }
                // Applied after resetState so the reset does not lose the type.
                fruitView.setBombType(f.getBombType());
            }
        }
    }

    /**
     * Ends a connection round. Views and elements are reset before the lists are cleared, and
     * startRound runs last on the emptied state.
     */
    private void checkGoals() {
        for (ElementFruit f : connectedFruits) {
            // This runs before bombFruits.clear(), and onFruitCollected also edits bombFruits, so
            // the order matters.
            onFruitCollected(f);
        }
        for (Image img : fruitImages) {
            img.remove();
        }
        for (ElementBase ele : elements) {
            resetElement(ele, true);
        }
        for (ElementBase ele : this.extraElements) {
            resetElement(ele, true);
        }
        bombFruits.clear();
        elements.clear();
        extraElements.clear();
        // Removes every view built for the round.
        this.elementGroup.clear();

        fruitImages.clear();

        connectedFruits.clear();
        connecting = false;
        cages.clear();
        pendingFruits.clear();
        this.bombType = FruitBombType.None;
        this.selectedFruit = null;

        this.startRound();
    }

}
