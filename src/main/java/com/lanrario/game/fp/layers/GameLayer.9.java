package com.lanrario.game.fp.layers;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.achieve.BlockView;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.g.fp.achieve.KeyView;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementKey;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.JellyElement;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import p.sunmes.les.scene.SceneUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class GameLayer extends Group {
    TargetTracker board;
    ElementBoard levelData;
    LayerListener hud;
    LevelConfig levelConfig;
    GameController elementLayer;
    int cellWidth = 80;
    int cellHeight = 80;
    private Group elementGroup = new Group();
    Group boardGroup1 = new Group();
    Group boardGroup2 = new Group();
    Group boardGroup3 = new Group();
    private Array<FrameBuffer> frameBuffers = new Array();
    Map<Object, Actor> actorMap = new HashMap();
    Array<Group> groupList = new Array();
    private Array<ElementFruit> connectedFruits = new Array();
    Array<ElementBase> elements = new Array();
    private Array<ElementBase> extraElements = new Array();
    private Array<ElementFruit> coverFruits = new Array();
    private Vector2 tmpVector;
    // Stage-space bounds outside which board elements are hidden
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    private ElementFruit selectedFruit;
    private FruitBombType bombType;

    // On destroy levels, shows each covering fruit's remaining count after the pending eliminations
    private void startRound() {
        if(this.levelConfig.getType() == LevelType.Destroy) {
            int count = this.connectedFruits.size;
            Iterator iterator = this.coverFruits.iterator();

            while(iterator.hasNext()) {
                ElementFruit e = (ElementFruit)iterator.next();
                FruitView actor = (FruitView)this.findOrCreateActor(e);
                int score = e.getScore();
                if(this.connectedFruits.contains(e, true)) {
                    // Every fruit in the connected group loses the whole group size. A fruit
                    // scoring 7 in a group of 3 shows 4.
                    score -= count;
                }

                if(this.selectedFruit == e && this.bombType != FruitBombType.None) {
                    score -= 5;
                }

                // A fruit hit by a bomb loses 5. Combined with the group case, 7 - 3 - 5 = -1 is
                // shown as 0.
                if(this.extraElements.contains(e, true)) {
                    score -= 5;
                }

                // The displayed count never goes below zero.
                if(score < 0) {
                    score = 0;
                }

                actor.setScore(score);
            }
        }

    }

    private void endRound() {
        // After a round only locked land elements need their views refreshed.
        for(int y = 0; y < this.board.getRowCount(); ++y) {
            for(int x = 0; x < this.board.getColumnCount(); ++x) {
                BoardCell cell = this.board.getCell(x, y);
                if(ElementBase.hasLand(cell)) {
                    ElementBase element = cell.getElement(ElementLevel.Land);
                    if(element instanceof LockedElement) {
                        BlockView actor = (BlockView)this.findOrCreateActor(element);
                        actor.refresh();
                    }
                }
            }
        }

    }

    private void resetElement(ElementBase element, boolean resetScale) {
        Actor ele = this.findOrCreateActor(element);
        // This removes the tile highlight that selectElement stored for this actor, if there is
        // one.
        Actor actor = this.getActor(ele);
        if(actor != null) {
            actor.remove();
            this.actorMap.remove(ele);
        }

        // Keys are never pulsed by addEliminateAction, so only a refresh is needed.
        if(element instanceof ElementKey) {
            KeyView actor1 = (KeyView)ele;
            actor1.refresh();
        } else if(element instanceof ElementFruit) {
            FruitView actor2 = (FruitView)ele;
            // Fruits pulse their image rather than the view, so the image's actions are the ones
            // to clear.
            actor2.getImage().clearActions();
            actor2.getImage().setScale(1.0F);
            // The flag only controls restoring the view's bomb type from the element. Scale and
            // actions are reset either way.
            if(resetScale) {
                actor2.setBombType(((ElementFruit)element).getBombType());
            }
        } else if(element instanceof GroundElement) {
            ele.clearActions();
            ele.setScale(1.0F);
        } else if(element instanceof LockedElement) {
            ele.clearActions();
            ele.setScale(1.0F);
        } else if(element instanceof JellyElement) {
            ele.clearActions();
            ele.setScale(1.0F);
        }

    }

    private void addEliminateAction(ElementBase element) {
        Actor ele = this.findOrCreateActor(element);
        // Origin 1 is Align.center, so the pulse scales about the middle of the cell.
        ele.setOrigin(1);
        // This loops forever between 1.0 and 1.1 scale with a one-second cycle, until resetElement
        // clears it.
        RepeatAction repeatAction = Actions.repeat(-1, Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.5F), Actions.scaleTo(1.0F, 1.0F, 0.5F)));
        if(element instanceof ElementKey) {
            System.out.println("ElementKey in func[addEliminateAction] something wrrong.");
        } else if(element instanceof ElementFruit) {
            FruitView actor2 = (FruitView)ele;
            actor2.getImage().setOrigin(1);
            actor2.getImage().addAction(repeatAction);
        } else if(element instanceof GroundElement) {
            ele.addAction(repeatAction);
        } else if(element instanceof LockedElement) {
            ele.addAction(repeatAction);
        } else if(element instanceof JellyElement) {
            ele.addAction(repeatAction);
        }

    }

    private void explodeBomb(BoardCell cell, FruitBombType bombType) {
        if(bombType != FruitBombType.None) {
            switch(bombType) {
                case Vertical:
                    this.collectInDirection(Direction.Up, cell);
                    this.collectInDirection(Direction.Down, cell);
                    break;
                case Horizon:
                    this.collectInDirection(Direction.Left, cell);
                    this.collectInDirection(Direction.Right, cell);
                    break;
                case Cross:
                    this.collectInDirection(Direction.Left, cell);
                    this.collectInDirection(Direction.Right, cell);
                    this.collectInDirection(Direction.Up, cell);
                    this.collectInDirection(Direction.Down, cell);
                    break;
                case UnionJack:
                    // UnionJack collects along every direction the enum defines.
                    Direction[] values = Direction.values();
                    Direction[] directions = values;
                    int length = values.length;

                    for(int index = 0; index < length; ++index) {
                        Direction dir = directions[index];
                        this.collectInDirection(dir, cell);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void selectElement(ElementBase element, Direction dir) {
        // Each element is selected at most once per round, which keeps overlapping bomb ranges
        // from stacking highlights or pulses.
        if(!this.extraElements.contains(element, true)) {
            this.addEliminateAction(element);
            // The element is recorded before its bomb explodes, so chained bombs that reach this
            // cell again skip it and the recursion ends.
            this.extraElements.add(element);
            Image image = SceneUtils.createImage("element/tileSelect.png");
            this.elementGroup.addActor(image);
            BoardCell cell = element.getCell();
            image.setSize(this.cellWidth, this.cellHeight);
            image.setPosition(cell.getX(), cell.getY());
            Actor ele = this.findOrCreateActor(element);
            // The highlight is keyed by the element's actor so resetElement can find and remove
            // it.
            this.putActor(ele, image);
            image.addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeOut(0.4F), Actions.fadeIn(0.4F))));
            if(element instanceof ElementFruit) {
                ElementFruit fruit = (ElementFruit)element;
                if(fruit.getBombType() != FruitBombType.None) {
                    FruitView view = (FruitView)this.findOrCreateActor(fruit);
                    // A line bomb hit along its own axis fires across it instead
                    if(fruit.getBombType().ordinal() < FruitBombType.Cross.ordinal()) {
                        // Only the view's bomb type is swapped and the element keeps its own.
                        // resetElement restores the view from the element when its flag is true.
                        // Only types ordered before Cross in the enum reach this swap.
                        if((dir == Direction.Down || dir == Direction.Up) && fruit.getBombType() == FruitBombType.Vertical) {
                            view.setBombType(FruitBombType.Horizon);
                        } else if((dir == Direction.Left || dir == Direction.Right) && fruit.getBombType() == FruitBombType.Horizon) {
                            view.setBombType(FruitBombType.Vertical);
                        }
                    }

                    // This must read the view's type after the swap, so a Vertical bomb hit from
                    // above clears a row.
                    this.explodeBomb(cell, view.getBombType());
                }
            }
        }

    }

    private void collectInDirection(Direction dir, BoardCell startCell) {
        // The walk starts at step 1, so the start cell itself is never collected here.
        int maxSteps = this.board.getMaxSteps(startCell);

        for(int i = 1; i <= maxSteps; ++i) {
            BoardCell cell = startCell.getNeighbor(dir, i);
            // Invalid cells are skipped without ending the walk, so a bomb reaches past gaps.
            if(this.board.isValidCell(cell, false)) {
                ElementBase element = cell.getElement(ElementLevel.Land);
                if(element != null && !this.extraElements.contains(element, true)) {
                    // Keys are never collected by a bomb.
                    if(element instanceof ElementFruit && !(element instanceof ElementKey)) {
                        // Fruits already in the connected group are counted there and are not
                        // selected again. Caged fruits are left alone.
                        if(!this.connectedFruits.contains((ElementFruit)element, true)) {
                            if(((ElementFruit)element).getCageType() != ElementFruit.CageType.Cage) {
                                this.selectElement(element, dir);
                            }
                        }
                    } else if((element instanceof GroundElement || element instanceof LockedElement || element instanceof JellyElement) && !this.elements.contains(element, true)) {
                        this.selectElement(element, dir);
                    }
                }
            }
        }

    }

    @Override
    protected final void setParent(Group parent) {
        super.setParent(parent);
        // Removing the layer from its parent frees the frame buffers.
        if(parent == null) {
            System.out.println("Dispose FBO..");
            if(this.frameBuffers.size > 0) {
                Iterator iterator = this.frameBuffers.iterator();

                while(iterator.hasNext()) {
                    FrameBuffer fbo = (FrameBuffer)iterator.next();
                    fbo.dispose();
                }

                // Clearing the list means finalize finds nothing left to dispose, so no buffer is
                // disposed twice.
                this.frameBuffers.clear();
            }
        }

    }

    @Override
    protected final void finalize() throws Throwable {
        if(this.frameBuffers.size > 0) {
            Iterator iterator = this.frameBuffers.iterator();

            while(iterator.hasNext()) {
                FrameBuffer fbo = (FrameBuffer)iterator.next();
                fbo.dispose();
            }

            this.frameBuffers.clear();
        }

        super.finalize();
    }

    final void clearSelections() {
        // elementGroup holds the tile highlights, so clearing it removes all of them at once.
        this.elementGroup.clear();
        Iterator iterator = this.extraElements.iterator();

        while(iterator.hasNext()) {
            ElementBase element = (ElementBase)iterator.next();
            this.resetElement(element, true);
        }

        // This empties the selection so the next round's bomb checks start fresh.
        this.extraElements.clear();
    }

    // Hides land elements whose cells lie outside the visible bounds
    final void updateVisibility() {
        for(int i = 0; i < this.levelData.getRowCount(); ++i) {
            for(int j = 0; j < this.levelData.getColumnCount(); ++j) {
                BoardCell cell = this.levelData.getCell(j, i);
                if(cell != null && !cell.isEmpty()) {
                    this.tmpVector.set(cell.getX(), cell.getY());
                    // Cell positions are local to boardGroup3 and are converted to stage space
                    // before comparing with the bounds.
                    this.boardGroup3.localToStageCoordinates(this.tmpVector);
                    if(this.tmpVector.x < this.minX || this.tmpVector.x > this.maxX || this.tmpVector.y < this.minY || this.tmpVector.y > this.maxY) {
                        this.setElementVisible(cell, false);
                    } else {
                        this.setElementVisible(cell, true);
                    }
                }
            }
        }

    }

    private void setElementVisible(BoardCell cell, boolean visible) {
        ElementBase element = cell.getElement(ElementLevel.Land);
        if(element != null) {
            Actor actor = this.getActor(element);
            // Nothing changes when the visibility is already right, so the overlay is touched only
            // when the state flips.
            if(actor.isVisible() != visible) {
                actor.setVisible(visible);
            } else {
                return;
            }

            if(element.hasDetail() && element instanceof ElementFruit) {
                FruitView fruitView = (FruitView)this.findOrCreateActor(element);
                Image overlay = fruitView.getOverlay();
                overlay.setVisible(visible);
            }
        }

    }

    public final Action createUpdateAction() {
        final GameLayer layer = this;
        return new Action() {
            @Override
            public final boolean act(float delta) {
                boolean result = false;
                // The action resets the combo count once processing is flagged. Returning true
                // then ends it, so it fires at most once.
                if(GameLayer.isProcessing(layer)) {
                    GameLayer.setComboCount(layer, 0);
                    GameLayer.setProcessing(layer, false);
                    result = true;
                }

                return result;
            }
        };
    }
}
