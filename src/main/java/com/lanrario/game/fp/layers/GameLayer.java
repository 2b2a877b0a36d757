package com.lanrario.game.fp.layers;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.actor.BoardView;
import com.lanrario.g.fp.actor.BoosterPanel;
import com.lanrario.g.fp.actor.FlowerView;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.fruitparty.achieve.LevelResultScreen;
import com.lanrario.g.fp.actor.ProgressView;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.BlockerElement;
import com.lanrario.g.fp.data.element.ts.CageEvent;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.FlowerFruit;
import com.lanrario.g.fp.data.element.ts.FruitEvent;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.util.ParticleLoader;

import java.util.HashMap;
import java.util.Map;

import lib.common.util.Toolkit;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.actor.anim.FrameAnimation;
import p.sunmes.les.audio.SoundManager;
import p.sunmes.les.event.EventHandler;
import p.sunmes.les.event.EventMapper;
import p.sunmes.les.util.Assets;
import p.sunmes.les.util.RandomUtil;

public final class GameLayer extends Group
{

    int cellWidth = 80;
    int cellHeight = 80;
    float animSpeed = 0.08F;
    private Vector2 tmpVector;
    private int itemIndex = 0;
    private Image backdrop;
    private Image[] arrowImages = new Image[5];
    /**
     * Sized to match arrowImages, which has 5 slots.
     */
    Image[] boosterIcons = new Image[arrowImages.length];
    private InputListener touchListener;
    private Actor[] boosterActors = new Actor[arrowImages.length];
    int[] fruitCounts = new int[6];
    int[] targetCounts = new int[6];
    private boolean[] fruitEnabled = new boolean[6];
    private Actor[] flowerActors = new Actor[6];
    boolean gameOver;
    ElementBoard levelData;
    TargetTracker board;
    GameController elementLayer;
    LevelConfig levelConfig;
    Image background;
    ElementSlot.Item currentItem;
    BoosterPanel boosterPanel;
    private Group boardGroup = new Group();
    Group boardGroup2 = new Group();
    Group boardCache = new Group();
    private Group baseGroup = new Group();
    Group bottomLayer = new Group();
    private Group effectLayer = new Group();
    private Group baseElementGroup = new Group();
    private Group bombLayer = new Group();
    private Group baseUpGroup = new Group();
    private Group elementGroup = new Group();
    private Group hudLayer = new Group();
    Group actorLayer = new Group();
    private Group borderGroup = new Group();
    Group bonusGroup = new Group();
    Group boardGroup3 = new Group();
    private Array<FrameBuffer> frameBuffers = new Array<>();
    Group animLayer = new Group();
    private Group dialogLayer = new Group();

    private float minX;
    private float maxX;
    private float minY;
    private float maxY;

    Map<Object, Actor> actorMap = new HashMap<>();
    Array<Actor> activeActors = new Array<>();
    Array<Actor> comboActors = new Array<>();
    Array<Group> groupList = new Array<>();
    Array<Actor> pendingActors = new Array<>();
    int offsetX;
    int offsetY;
    Actor dummyActor = new Actor();

    Array<BoardCell> elementList = new Array<>();

    private SequenceAction eliminateSequence = new SequenceAction();
    private SequenceAction fruitWaterSequence = new SequenceAction();
    SequenceAction mainSequence = new SequenceAction();

    ScrollPane scrollPane;
    int comboCount;
    private int dragStartX;

    private boolean collectMode;
    private Array<ElementFruit> connectedFruits = new Array<>();
    private Array<FlowerFruit> cages = new Array<>();
    Array<ElementFruit> pendingFruits = new Array<>();
    Array<ElementBase> elements = new Array<>();
    private Array<ElementBase> extraElements = new Array<>();
    Array<ElementFruit> bombFruits = new Array<>();
    private Array<ElementFruit> coverFruits = new Array<>();
    Array<Image> fruitImages = new Array<>();
    Array<BoardCell> cells = new Array<>();
    Array<ElementFruit> fruits = new Array<>();
    Array<ElementFruit> freeFruits = new Array<>();

    private Array<FallingItem> cageElements = new Array<>();
    private boolean connecting = false;

    NumberLabel anchorActor;
    StarActor[] progressBars = new StarActor[3];
    HpBar hpBar;
    LayerListener hud;
    BoardView fruitBoard;
    ProgressView itemBar;

    String debugState = "";

    private boolean touchLocked = false;
    EventHandler<InputEvent> inputEvents;

    private boolean inputLocked;
    private EventHandler<FruitEvent> fruitEvents;
    private EventMapper<ElementFruit, Array<BoardCell>> fruitListener;
    private EventHandler<FallingItem> cageEvents;
    private EventHandler<CageEvent> tiliListener;
    ElementBase[] baseElements;
    private EventHandler<BoardCell> elementEvents;
    private EventHandler<BoardCell> tapListener;
    private EventMapper<ElementFruit, Integer> fruitCountEvents;
    private EventHandler<BoardCell> hoverListener;
    Array<BoardCell> pathElements;

    private Array<Array<BoardCell>> matchGroups;
    private FrameBuffer frameBuffer1;
    private FrameBuffer bombBuffer;
    private FrameBuffer crossBuffer;
    private FrameBuffer frameBuffer4;
    private Label scoreLabel;
    private FruitBombType bombType;
    int collectedCount;
    LevelResultScreen resultScreen;
    private ElementSlot roundPlan;
    private Batch fboBatch;
    private int boardPixelHeight;
    private int boardPixelWidth;
    private ElementFruit selectedFruit;
    boolean pendingReset;
    /**
     * Neighbour loops index this array with 0 to 3.
     */
    static final Direction[] DIRECTIONS = new Direction[] { Direction.Up, Direction.Down, Direction.Left, Direction.Right };
    private int removalCount;

    /** Spends one remaining step to fly a bonus effect from the step counter onto a random fruit. */
    private void spendStepOnRandomFruit(Array array) {
        // Does nothing once no steps remain. Each call spends exactly one step.
        if (GameState.remainingSteps > 0) {
            GameState.remainingSteps--;
            ElementFruit fruit;
            if (freeFruits.size > 0) {
                // The fruit is taken out of freeFruits so it cannot be picked twice. The fallback
                // list can repeat picks, and it must be non-empty when freeFruits is.
                fruit = freeFruits.removeIndex(RandomUtil.nextInt(freeFruits.size));
            } else {
                fruit = fruits.get(RandomUtil.nextInt(fruits.size));
            }
            BoardCell cell = fruit.getCell();
            Image image = Assets.createImage("element/texiao-shuiguo.png");
            animLayer.addActor(image);
            image.setOrigin(1);
            image.setPosition(anchorActor.getX() + anchorActor.getWidth() / 2.0F,
                    anchorActor.getY() + anchorActor.getHeight() / 2.0F, 1);
            // Uses the cell's centre, e.g. x + 40 with 80-pixel cells. It is converted to stage
            // coordinates because the flying image lives in animLayer, not boardGroup3.
            Vector2 vector = new Vector2(cell.getPixelX() + cellWidth / 2, cell.getPixelY() + cellHeight / 2);
            // Converts the vector in place.
            boardGroup3.localToStageCoordinates(vector);
            bombFruits.add(fruit);
            image.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 2.0F)));
            image.addAction(Actions.repeat(-1,
                    Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.2F), Actions.scaleTo(1.0F, 1.0F, 0.2F))));
            // The two repeating actions run until removeActor here ends the image, after the bonus
            // action fires on arrival.
            image.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F),
                    Actions.moveToAligned(vector.x, vector.y, 1, 0.2F)), new BonusFruitAction(fruit),
                    Actions.removeActor()));
        }
    }

    private void releaseButterfly(BoardCell cell) {
        FrameAnimation animation = Toolkit.createAnimation("element/hudie.png", 5, 1, 0.02F);
        Group group = new Group();
        group.setSize(cellWidth, cellHeight);
        ParticleActor particle = ParticleLoader.load("shader/light.pe");
        particle.getEmitter().setSprite(new Sprite(Assets.getTexture("element/pe_butterfly.png")));
        particle.getEmitter().setContinuous(false);
        particle.start();
        boardGroup3.addActor(particle);
        group.addActor(animation);
        animation.setLooping(true);
        animation.setPlaying(true);
        group.setOrigin(1);
        boardGroup3.addActor(group);
        group.setPosition(cell.getPixelX(), cell.getPixelY());
        group.setScale(0.0F);
        activeActors.add(group);
        groupList.add(group);
        // The drift lasts between 0.3 and 0.7 seconds.
        float duration = 0.3F + RandomUtil.range(0.0F, 0.4F);
        group.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.2F), Actions.scaleTo(0.9F, 0.9F, 0.2F),
                Actions.parallel(Actions.rotateBy(RandomUtil.rangeInt(-50, 50), duration),
                Actions.moveBy(RandomUtil.range(-60.0F, 60.0F), RandomUtil.range(100.0F, 200.0F), duration),
                Actions.scaleTo(2.0F, 2.0F, duration))));
        // Starts the particle at the group's centre, then tracks the group as it flies off.
        particle.setPosition(group.getX() + group.getWidth() / 2.0F, group.getY() + group.getHeight() / 2.0F);
        particle.follow(group);
    }

    /** Breaks the locked and blocking elements next to the given cell, recording the cells they stood on. */
    private void breakNeighbours(BoardCell cell, Array array) {
        for (int i = 0; i < 4; i++) {
            BoardCell neighbour = cell.neighbor(DIRECTIONS[i]);
            if (board.isPlayable(neighbour, false)) {
                ElementBase element = neighbour.getElement(ElementLevel.Land);
                // array serves as a visited set, so a cell's element is broken at most once. Only
                // cells holding locked or blocking elements are recorded.
                if (element != null && !array.contains(neighbour, true)) {
                    // The element leaves the highlight list before it is broken, so it is not
                    // unhighlighted again later.
                    if (elements.contains(element, true)) {
                        unhighlightElement(element, false);
                        elements.removeValue(element, true);
                    }
                    if (element instanceof LockedElement) {
                        array.add(neighbour);
                        breakLocked((LockedElement) element);
                    } else if (element instanceof BlockerElement) {
                        array.add(neighbour);
                        breakBlocker((BlockerElement) element);
                    }
                }
            }
        }
    }

    private void moveElement(ElementBase element, BoardCell cell, float time) {
        if (element != null) {
            element.detach();
            cell.place(element);
            Actor actor = actorFor(element);
            // The actor is tracked in pendingActors while its 0.3-second move runs.
            actor.addAction(Actions.sequence(Actions.moveTo(cell.getPixelX(), cell.getPixelY(), 0.3F)));
            pendingActors.add(actor);
        }
    }

    private void collectFallingItem(FallingItem item) {
        Actor actor = actorFor(item);
        // Ensures the actor's x and y are boardGroup3-local before they are converted.
        boardGroup3.addActor(actor);
        actor.setOrigin(1);
        // The stage coordinates are written back before the actor is moved into animLayer, so it
        // starts at the same place there.
        Vector2 vector = new Vector2(actor.getX(), actor.getY());
        boardGroup3.localToStageCoordinates(vector);
        actor.setPosition(vector.x, vector.y);
        animLayer.addActor(actor);
        if (levelConfig.getLevelType() == LevelType.Flower) {
            // Bottom origin makes the squash and stretch grow from the item's base.
            actor.setOrigin(4);
            Actor target = flowerActors[0];
            float targetX = target.getX() + target.getWidth() / 2.0F;
            float y = target.getY();
            float targetY = target.getHeight() / 2.0F + y;
            actor.addAction(Actions.sequence(Actions.scaleTo(1.2F, 0.8F, 0.1F), Actions.scaleTo(0.9F, 1.1F, 0.1F),
                    Actions.scaleTo(1.0F, 1.0F, 0.05F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
                    new FlowerArrivedAction(),
                    Actions.parallel(Actions.fadeOut(0.2F), Actions.scaleTo(2.0F, 2.0F, 0.2F)), Actions.removeActor()));
            comboActors.add(actor);
        } else {
            actor.addAction(Actions.sequence(Actions.delay(0.5F),
                    Actions.parallel(Actions.fadeOut(0.3F), Actions.scaleTo(2.0F, 2.0F, 0.3F)), Actions.removeActor()));
        }
        activeActors.add(actor);
        SoundManager.getInstance().playSound("sound/sound.magic.addtime.mp3");
        // The item leaves the board and the lookup map, but its actor keeps animating in animLayer
        // until removeActor.
        item.detach();
        actorMap.remove(item);
    }

    private void removeFlower(FlowerFruit flower) {
        // Each flower removal uses up one pending entry. With none left, the flower's view is
        // restored instead.
        if (pendingFruits.size > 0) {
            pendingFruits.removeIndex(0);
            Actor actor = actorFor(flower);
            flower.detach();
            actorMap.remove(flower);
            actor.setOrigin(1);
            actor.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.3F), Actions.removeActor()));
        } else {
            ((FlowerView) viewFor(flower)).restore();
        }
    }

    private void playExplosion(String path, int columns, int rows, float x, float y) {
        FrameAnimation animation = Toolkit.createAnimation(path, 3, 2, 0.03F);
        animation.setOrigin(1);
        animation.setScale(1.5F, 1.5F);
        animation.setPosition(x, y, 1);
        animLayer.addActor(animation);
        // Plays once and then removes itself, so no handle is kept.
        animation.setRemoveOnComplete(true);
        animation.setLooping(false);
    }

    /** Drops every fruit after the given one from the chain and recomputes the chain's bomb. */
    private void truncateChainAfter(ElementFruit fruit) {
        int index = connectedFruits.indexOf(fruit, true);
        if (index >= 0) {
            // Keeps the given fruit itself and drops only what follows. If the fruit is not in the
            // chain, nothing is dropped, but highlights and the bomb are still recomputed.
            index++;
            while (index < connectedFruits.size) {
                unselectFruit(connectedFruits.get(index));
                connectedFruits.removeIndex(index);
                // One link image is removed per dropped fruit, taken from the end, so fruitImages
                // keeps matching the chain.
                fruitImages.removeIndex(fruitImages.size - 1).remove();
            }
        }
        selectedFruit = null;
        // The chain's head is the last non-flower fruit. It stays null when only flowers remain.
        for (int i = connectedFruits.size - 1; i >= 0; i--) {
            ElementFruit chained = connectedFruits.get(i);
            if (!(chained instanceof FlowerFruit)) {
                selectedFruit = chained;
                break;
            }
        }
        // Walks backwards so removeIndex does not skip entries. An obstacle stays highlighted
        // while any chained plain fruit outside a vine cage still touches it. This matches the
        // rule addToChain uses to highlight it.
        obstacles: for (int i = elements.size - 1; i >= 0; i--) {
            ElementBase element = elements.get(i);
            if (element instanceof LockedElement || element instanceof BlockerElement) {
                BoardCell cell = element.getCell();
                for (int k = 0; k < 4; k++) {
                    BoardCell neighbour = cell.neighbor(DIRECTIONS[k]);
                    if (neighbour != null) {
                        ElementBase other = neighbour.getElement(ElementLevel.Land);
                        if (other != null && other instanceof ElementFruit
                                && !(other instanceof FlowerFruit)
                                && ((ElementFruit) other).getCageType() != ElementFruit.CageType.Vine
                                && connectedFruits.contains((ElementFruit) other, true)) {
                            // still touched by the chain
                            continue obstacles;
                        }
                    }
                }
                unhighlightElement(element, true);
                elements.removeIndex(i);
            }
        }
        refreshHighlights();
        if (connectedFruits.size != 0) {
            bombType = FruitBombType.None;
            for (ElementFruit chained : connectedFruits) {
                if (!(chained instanceof FlowerFruit)) {
                    if (chained.getBombType() != FruitBombType.None) {
                        if (bombType == FruitBombType.None) {
                            bombType = chained.getBombType();
                        } else if (chained.getBombType().ordinal() <= bombType.ordinal()) {
                            bombType = upgradeBomb(bombType);
                        } else {
                            bombType = upgradeBomb(chained.getBombType());
                        }
                    }
                    ((FruitView) viewFor(chained)).setBombType(FruitBombType.None);
                }
            }
            if (bombType != FruitBombType.None) {
                // selectedFruit is non-null here, because bombType can only be set by a non-flower
                // fruit, and one of those then remains as the last plain fruit.
                FruitView view = (FruitView) viewFor(selectedFruit);
                view.showSpecial();
                view.setBombType(bombType);
                showBombPreview(selectedFruit.getCell(), bombType);
            }
        }
        updateChainInfo();
    }

    private void scheduleCellEffect(BoardCell cell) {
        Actor actor = new Actor();
        // This bare actor only hosts the timed cell effect. It removes itself after signalling
        // completion.
        actor.addAction(Actions.sequence(new CellEffectAction(cell), new EffectFinishedAction(), Actions.removeActor()));
        comboActors.add(actor);
        activeActors.add(actor);
        boardGroup3.addActor(actor);
    }

    private boolean canConnect(ElementFruit fruit) {
        // Only valid while connecting with a non-empty chain. The new fruit must touch the chain's
        // last cell.
        return connecting ? connectedFruits.get(connectedFruits.size - 1).getCell().isAdjacent(fruit.getCell()) : false;
    }

    /** Appends a fruit to the current chain and updates its effects and the pending bomb. */
    private void addToChain(ElementFruit fruit) {
        // Chain positions 1 to 9 each get their own sound. Every later link repeats connect.9.
        if (connectedFruits.size < 9) {
            SoundManager.getInstance()
                    .playSound(Toolkit.format("sound/connect.%d.mp3", new Object[]{Integer.valueOf(connectedFruits.size + 1)}));
        } else {
            SoundManager.getInstance().playSound("sound/connect.9.mp3");
        }
        Image image = Assets.createImage("element/texiao-shuiguo.png");
        boardGroup3.addActor(image);
        Assets.applyEffect(image);
        image.setOrigin(1);
        image.setScale(1.2F);
        image.setPosition(fruit.getCell().getPixelX() + cellWidth / 2, fruit.getCell().getPixelY() + cellHeight / 2, 1);
        image.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.sineIn), Actions.removeActor()));
        if (fruit instanceof FlowerFruit) {
            FlowerView flowerView = (FlowerView) viewFor(fruit);
            flowerView.highlight();
            flowerView.bounce();
            // A line is drawn only when there is a previous link to join.
            if (connectedFruits.size > 0) {
                connectLine(connectedFruits.get(connectedFruits.size - 1), fruit);
            }
            cages.add((FlowerFruit) fruit);
            connectedFruits.add(fruit);
        } else {
            FruitView view = (FruitView) viewFor(fruit);
            // Counts the non-flower fruits already chained (n = size - cages.size), so the test is
            // (n - 2) % 4 == 3. It first holds at n = 5, so the 6th, 10th, 14th… plain fruit is
            // shown as special and queued in bombFruits. For n < 2 the Java remainder is negative
            // and never equals 3.
            if ((connectedFruits.size - 2 - cages.size) % 4 == 3) {
                view.showSpecial();
                bombFruits.add(fruit);
            } else {
                view.showNormal();
            }
            view.playSelect();
            if (fruit.getBombType() != FruitBombType.None) {
                if (bombType == FruitBombType.None) {
                    bombType = fruit.getBombType();
                } else {
                    // A second bomb in the chain always upgrades the incoming fruit's bomb type,
                    // whatever the running type was.
                    bombType = upgradeBomb(fruit.getBombType());
                }
            }
            if (selectedFruit != null && selectedFruit != fruit) {
                FruitView previous = (FruitView) viewFor(selectedFruit);
                previous.setBombType(FruitBombType.None);
                // Runs before the new fruit is appended, so size - 1 gives the previous fruit's
                // own count from when it was added. This restores its special or normal look by
                // the same rule after its bomb badge is cleared.
                if ((connectedFruits.size - 1 - 2 - cages.size) % 4 == 3) {
                    previous.showSpecial();
                } else {
                    previous.showNormal();
                }
            }
            if (connectedFruits.size > 0) {
                connectLine(connectedFruits.get(connectedFruits.size - 1), fruit);
            }
            connectedFruits.add(fruit);
            // A fruit caged by vine does not expose its neighbours, so only uncaged links
            // highlight adjacent locked or blocking elements.
            if (fruit.getCageType() != ElementFruit.CageType.Vine) {
                BoardCell cell = fruit.getCell();
                for (int i = 0; i < 4; i++) {
                    BoardCell neighbour = cell.neighbor(DIRECTIONS[i]);
                    if (board.isPlayable(neighbour, false)) {
                        ElementBase element = neighbour.getElement(ElementLevel.Land);
                        // Each obstacle is added to elements at most once, however many chained
                        // fruits touch it.
                        if (element != null && (element instanceof LockedElement || element instanceof BlockerElement)
                                && !elements.contains(element, true)) {
                            elements.add(element);
                            highlightElement(element);
                        }
                    }
                }
                refreshHighlights();
                showBombPreview(cell, bombType);
            } else {
                refreshHighlights();
                showBombPreview(fruit.getCell(), bombType);
            }
            if (bombType != FruitBombType.None) {
                view.setBombType(bombType);
                view.showSpecial();
            }
            selectedFruit = fruit;
            updateChainInfo();
        }
    }

    private void continueWithExtraSteps() {
        // Grants five steps and clears gameOver before resuming, so play resumes instead of ending
        // again.
        GameState.remainingSteps += 5;
        gameOver = false;
        resumeGame();
    }

    enum Round{
        Eliminate,
        UpdateFruitAndWater,
        UpdateRound,
    }

}
