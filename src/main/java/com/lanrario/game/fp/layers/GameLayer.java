/*
 * Runs one level of a chain-matching fruit board as a scene2d Group. The constructor loads the
 * level's tmx board and config, builds the tile, border and element actors, pre-renders the static
 * background into frame buffer tiles, and lays out the HUD and panels. A touch on a fruit starts a
 * chain in connectedFruits; entering adjacent fruits of the first fruit's type extends the chain
 * or trims it, and the release hands it to finishConnection. Each game step is queued with
 * addRoundAction into three SequenceActions that dummyActor plays as one round, with gates that
 * wait on comboActors, pendingActors, groupList and activeActors. buildHud reads the same actor
 * lists every frame to lock board input while anything moves, and actorMap links each model object
 * to the wrapper Group that findOrCreateActor unwraps into its view.
 */
package com.lanrario.game.fp.layers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import app.core.util.ConfigParser;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.ads.AdManager;
import com.lanrario.fp.util.ParticleCache;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.fruitparty.achieve.LevelResultScreen;
import com.lanrario.g.fp.achieve.BoosterItem;
import com.lanrario.g.fp.achieve.BoosterPanel;
import com.lanrario.g.fp.achieve.BoosterShop;
import com.lanrario.g.fp.achieve.LockedView;
import com.lanrario.g.fp.achieve.MenuPanel;
import com.lanrario.g.fp.achieve.SlotView;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.config.MissionConfig;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.Direction;
import com.lanrario.g.fp.data.Directions;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.GameConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.MissionStatus;
import com.lanrario.g.fp.data.MissionType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementSlot;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementKey;
import com.lanrario.g.fp.data.element.ts.ElementSpecialFruit;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.FruitEvent;
import com.lanrario.g.fp.data.element.ts.GrassEvents;
import com.lanrario.g.fp.data.element.ts.GrassUpEvents;
import com.lanrario.g.fp.data.element.ts.GroundCover;
import com.lanrario.g.fp.data.element.ts.GroundElement;
import com.lanrario.g.fp.data.element.ts.LitukuaiElement;
import com.lanrario.g.fp.data.element.ts.LockedElement;
import com.lanrario.g.fp.data.element.ts.RotatingElement;
import com.lanrario.g.fp.data.element.ts.SpacerElement;
import com.lanrario.g.fp.data.element.ts.StoneElement;
import com.lanrario.g.fp.data.element.ts.TiliElement;
import com.lanrario.g.fp.game.EliminateRules;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.state.LevelSession;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.callback.EventMapper;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.res.Assets;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.MathUtil;
import p.sunmes.les.scene.SceneUtils;

/**
 * Root group for one level's play area. The static helpers take the layer as a parameter and drive
 * the round flow through queued scene2d actions.
 * <p>
 * Scene group that builds and layers a level's board visuals: tiles, edge borders, ground and
 * grass edges, element actors and golden areas. It also queues the round-update actions.
 * <p>
 * Board view root. It owns the tutorial overlay (dialogLayer), the per-round selection state and
 * the views built for board elements. offsetX and offsetY are insets into scrollPane that the
 * tutorial mask leaves undimmed.
 * <p>
 * Board layer that also takes booster drags from the item bar. Cell size, the extra element list
 * and the queued round actions are shared with the listener below.
 * <p>
 * A released chain queues its eliminations (Eliminate) and a refill (ResetRoundTask,
 * UpdateFruitAndWater). At the end of every round finishRound checks the goal. A reached goal plays
 * levelComplete; after that each closing round spends one remaining move per bonus bomb
 * (finishLevel) until the result screen (resultScreen) shows. No moves left without the goal opens the
 * fail panel (boosterPanel), whose confirm continues with five more moves. Otherwise onRoundEnd
 * starts the next round: the board's own turn (rotating flowers, mushrooms, vines, butterflies)
 * is queued for it, and a board without a chain of three is shuffled.
 */
public final class GameLayer extends Group
{
    /**
     * Every pixel position on the board is derived from this 80 x 80 cell size.
     * Cell size in pixels. It is used for cell centres (80 / 2 = 40) and for sliding the board
     * group between boards.
     * Pixel size of one board cell. updateTargetCell uses it to turn a point into a column and
     * row, and the drop effects use it to centre an image on a cell.
     */
    int cellWidth = 80;
    /**
     * Height of one cell in pixels, paired with cellWidth. createLayers flips rows with it so that
     * row 0 sits at the top, and updateTargetCell divides by it to turn a y position back into a
     * row.
     */
    int cellHeight = 80;
    float animSpeed = 0.08F;
    /**
     * Scratch vector reused by updateVisibility for every cell in every frame while the board
     * slides, so no Vector2 is allocated per cell.
     */
    private Vector2 tmpVector;
    /**
     * Index into roundPlan's items. createLayers reads item 0, and advanceRoundItem increments the
     * index before it reads the next step.
     */
    private int itemIndex = 0;
    /**
     * Pause button image. A click on it opens pauseMenu, and initRounds appends it to animLayer
     * again so it keeps its place among the HUD actors.
     */
    private Image backdrop;
    /**
     * Background tile of each of the five item-bar slots. onResume moves the slot the tutorial
     * step points at into dialogLayer above the dimming, and initRounds returns all five to
     * animLayer.
     */
    private Image[] arrowImages = new Image[5];
    /**
     * One icon per item slot, either the item picture or a lock image on early levels.
     * ItemClickListener moves the icon at index itemId - 2 while the player drags it.
     */
    Image[] boosterIcons = new Image[arrowImages.length];
    /**
     * Shared listener attached to the inner group of every fruit and key view. It reads the
     * ElementFruit from the user object of the listener actor's parent, which createElementActor
     * sets on the view.
     */
    private InputListener touchListener;
    /**
     * A BoosterItem for each unlocked slot and a plain Actor for each locked one, so every index
     * holds an actor when initRounds and onResume move the entries between layers.
     */
    private Actor[] boosterActors = new Actor[arrowImages.length];
    // Collected count per fruit type.
    /**
     * Indexed by fruit id minus 1, for ids 1-6.
     * Indexed by fruit type minus one, so fruit types run from 1 to 6.
     */
    int[] fruitCounts = new int[6];
    /**
     * Goal count per fruit type, indexed like fruitCounts. createLayers fills it only on Fruits
     * levels, so every other type keeps a zero.
     */
    int[] targetCounts = new int[6];
    /**
     * True for the fruit types that are goals of a Fruits level. eliminateFruit flies an icon to
     * the HUD only for these types and only while their count is below the target.
     */
    private boolean[] fruitEnabled = new boolean[6];
    /**
     * HUD goal icons that collected items fly to. On Fruits levels the icon for fruit id n is
     * stored at n - 1; every other level type stores its single goal icon at index 0, which
     * waterFlower and collectFallenElements use.
     */
    private Actor[] flowerActors = new Actor[6];
    /**
     * Set by levelComplete on a win and by checkLevelGoal on a loss, and cleared again by
     * confirmBoosterPanel. While it is true, buildHud keeps boardContent untouchable and the end
     * of a round calls finishLevel instead of checking the goal.
     */
    boolean gameOver;
    // 游戏数据
    ElementBoard levelData;
    /**
     * The tracker currently in view. It starts as tracker 0 and moveToNextBoard advances it. Loops
     * that walk the current view, such as refreshScore, endRound and onResume, use it.
     */
    TargetTracker board;
    /**
     * Created for every level and added to bottomLayer, but shown only on Flower levels. Every
     * FruitEvent cell is registered with it in createLayers, and fruitEvents and moveToNextBoard
     * pass cells to its process method.
     */
    GameController waterLayer;
    /**
     * Config of the level being played, read from GameState.currentLevelConfig. It decides the
     * goal type, step limit, fruit targets and star scores.
     */
    LevelConfig levelConfig;
    /**
     * Banner parked at the right edge of the layer. The end-of-round task slides it in by its own
     * width when exactly five moves are left, holds it for 2 s and moves it back.
     */
    Image background;
    /**
     * Active tutorial step from roundPlan, or null when no step is running. While it is set, a
     * released chain must match its path cell for cell, and a dropped tool must land on the last
     * of its cells.
     */
    ElementSlot.Item currentItem;
    /**
     * Panel shown when the moves run out before the goal is met. Its confirm callback calls
     * confirmBoosterPanel.
     */
    BoosterPanel boosterPanel;
    /**
     * Holds boardContent inside scrollPane. layoutBoard sizes it to the current tracker plus
     * offsetX and offsetY on every side.
     */
    private Group boardGroup = new Group();
    /**
     * Parent of all board layers. Moving it slides the view from one tracker to the next, and
     * buildHud switches its touchability on and off with the busy state.
     */
    Group boardContent = new Group();
    /**
     * Holds the frame-buffer images of the pre-rendered background built in createBoard. The
     * action on boardOverlay moves it to boardOverlay's position every frame.
     */
    Group boardCache = new Group();
    // 元素图层
    private Group baseGroup = new Group();
    /**
     * Lowest layer inside boardContent. It holds waterLayer, the actors of FruitEvent base
     * elements and the golden-area groups.
     */
    Group bottomLayer = new Group();
    /**
     * Ground edge strips drawn along missing neighbours on levels that are not in collect mode,
     * including the strips that LitukuaiElement listeners fade out.
     */
    private Group effectLayer = new Group();
    /**
     * Actors of Base-level elements, apart from FruitEvent bases, which createLayers moves to
     * bottomLayer.
     */
    private Group baseElementGroup = new Group();
    /**
     * Holds the backdrop image placed under the bottom edge of each GroundCover on levels that are
     * not in collect mode.
     */
    private Group bombLayer = new Group();
    /**
     * Actors of BaseUp-level elements.
     */
    private Group baseUpGroup = new Group();
    /**
     * Blinking highlight tiles that selectElement adds for each previewed element. clearSelection
     * and clearSelections empty it.
     */
    private Group elementGroup = new Group();
    /**
     * Link lines between chained fruits, created by connectLine and also listed in fruitImages.
     */
    private Group hudLayer = new Group();
    /**
     * Actors of Land-level elements (fruits, keys, obstacles). It is the top layer of
     * boardContent, so fruits draw above every ground layer.
     */
    Group actorLayer = new Group();
    /**
     * Border strips and corner pieces around the edge of the playable area. Touch is disabled on
     * it so it never takes touches meant for fruits.
     */
    private Group borderGroup = new Group();
    /**
     * Holds each FruitView's extra view actor, positioned at its cell centre. The action on
     * boardOverlay keeps this group at boardOverlay's position.
     */
    Group bonusGroup = new Group();
    /**
     * Sits outside boardContent, but its action copies boardContent's position plus scrollPane's
     * every frame, so cell x and y values are local coordinates here. Effects, butterflies and
     * flying actors are added to it so that they follow the board.
     */
    Group boardOverlay = new Group();
    /**
     * Frame buffers that hold the pre-rendered background tiles. setParent and finalize dispose
     * them; the shared score buffers are not kept in this list.
     */
    private Array<FrameBuffer> frameBuffers = new Array<>();
    /**
     * HUD and stage-space effects such as flying icons, praise banners and the item bar. Positions
     * of board cells must be converted with localToStageCoordinates before they are used here.
     */
    Group animLayer = new Group();
    /**
     * Tutorial overlay built by onResume. initRounds clears it and appends it to animLayer again,
     * so it stays above the HUD actors that were added before it.
     */
    private Group dialogLayer = new Group();
    // Stage-space bounds outside which board elements are hidden
    private float minX;
    private float maxX;
    private float minY;
    private float maxY;
    /**
     * Maps model objects to actors. Elements map to the 80 x 80 wrapper Group built by
     * createElementActor, cells map to their tile image, golden areas map to their image group,
     * and selectElement maps an element's view to its highlight tile. findOrCreateActor works only
     * on keys whose actor is a Group.
     */
    Map<Object, Actor> actorMap = new HashMap<>();
    /**
     * Actors whose running actions hold back the end of a round and keep input locked. buildHud
     * drops any entry that has no parent or no actions left, every frame.
     */
    Array<Actor> activeActors = new Array<>();
    /**
     * Actors the gate after the elimination phase waits on: the refill phase starts only once this
     * list is empty and a further 0.1 s has passed. Entries are removed only by explicit
     * removeValue calls.
     */
    Array<Actor> comboActors = new Array<>();
    /**
     * Butterfly groups created by refreshCell. updateRound sends every group to a fruit, and the
     * round gate and updateAnimation wait until the list is empty.
     */
    Array<Group> groupList = new Array<>();
    /**
     * Actors moving after a board change, such as slides from moveElement and the shuffle
     * animation. arePendingActorsDone drops those whose actions have finished and reports when
     * none are left.
     */
    Array<Actor> pendingActors = new Array<>();
    int offsetX;
    int offsetY;
    /**
     * Plays the single master sequence built by addRoundAction. While it has actions a round is
     * running, input stays locked, and further addRoundAction calls only append to the phase
     * sequences.
     */
    Actor dummyActor = new Actor();
    /**
     * Cells whose FruitEvent fired while a FallingItem stood on their Land level. moveToNextBoard
     * passes them to waterLayer.process and then empties the list.
     */
    Array<BoardCell> elementList = new Array<>();
    /**
     * The three phase queues that addRoundAction appends to. resetSequences swaps in new ones, so
     * a master sequence that already holds the old queues is not affected.
     */
    private SequenceAction eliminateSequence = new SequenceAction();
    private SequenceAction fruitWaterSequence = new SequenceAction();
    SequenceAction mainSequence = new SequenceAction();
    ScrollPane scrollPane;
    /**
     * Reset to 0 by startNewRound and by the action from createUpdateAction. createLayers first
     * sets it to the board's pixel width.
     */
    int comboCount;
    private int boardTopY;
    /**
     * True for UnLock, Destroy, Fruits and Collect levels. It selects the green tile set and skips
     * the ground edge strips and grass backdrops.
     */
    private boolean collectMode;
    /**
     * The current chain in drag order, keys included. The last entry is the one a new fruit must
     * be adjacent to, and the first entry fixes the fruit type.
     */
    private Array<ElementFruit> connectedFruits = new Array<>();
    /**
     * Keys in the current chain. addToChain's special-fruit count leaves them out, and
     * eliminateFruit releases one Cage fruit for each key, removing the key from this list.
     */
    private Array<ElementKey> cages = new Array<>();
    /**
     * Cage fruits found in the released chain by finishConnection. Each handleSpecialFruit call
     * consumes one entry and removes that key's view.
     */
    Array<ElementFruit> pendingFruits = new Array<>();
    /**
     * Locked and ground obstacles next to the chained fruits, marked with a pulse by addToChain.
     * unselectAfter drops those no longer touched by the chain.
     */
    Array<ElementBase> elements = new Array<>();
    /**
     * Elements previewed for removal by bomb previews and tool drags, each with a highlight tile
     * and a pulse. clearCell removes an entry once its cell is cleared.
     */
    private Array<ElementBase> extraElements = new Array<>();
    /**
     * Fruits that carry or are about to receive a bomb. Each fruit's extra view is shown only
     * while the fruit is listed here, and finishConnection picks the praise banner from its size.
     */
    Array<ElementFruit> bombFruits = new Array<>();
    /**
     * Covered fruits. startRound shows their remaining cover count, and eliminateFruit removes a
     * fruit once its cover is gone.
     */
    private Array<ElementFruit> coverFruits = new Array<>();
    /**
     * Link line images of the current chain, one per link. unselectAfter removes one line from the
     * end for each fruit it drops.
     */
    Array<Image> fruitImages = new Array<>();
    /**
     * Playable cells of the current tracker. createLayers leaves out cells whose Land element is a
     * SpacerElement.
     */
    Array<BoardCell> cells = new Array<BoardCell>();
    /**
     * Every fruit on the current tracker except keys and special fruits, rebuilt by collectFruits.
     */
    Array<ElementFruit> fruits = new Array<>();
    /**
     * Fruits with no bomb in either the model or the view, rebuilt by collectFruits. Bonus steps
     * and butterflies take fruits from it first.
     */
    Array<ElementFruit> freeFruits = new Array<>();
    /**
     * FallingItems reported by cageEvents. The water gate flies each one away with waterFlower and
     * then empties the list.
     */
    private Array<FallingItem> cageElements = new Array<>();
    /**
     * True from a touchDown on a fruit until the chain is finished or cleared. While it is false,
     * enter events do nothing and canConnect returns false.
     */
    private boolean connecting = false;
    /**
     * Moves counter in the HUD. Its own action rewrites the text whenever GameState.moves changes.
     */
    NumberLabel movesLabel;
    /**
     * The three star markers above the score bar, placed at each star score's share of the third
     * star score.
     */
    StarActor[] progressBars = new StarActor[3];
    /**
     * Score bar whose maximum is the third star score.
     */
    HpBar hpBar;
    /**
     * Opened by the pause button; the back key calls its onBackPressed.
     */
    LayerListener pauseMenu;
    MenuPanel coinPanel;
    BoosterShop boosterShop;
    /**
     * Name of the round phase last entered. logDebugState prints it only in debug mode.
     */
    String debugState = "";
    /**
     * Always given the same value as inputLocked by buildHud.
     */
    private boolean touchLocked = false;
    /**
     * Back-key listener that forwards to pauseMenu.onBackPressed.
     */
    EventHandler<InputEvent> inputEvents;
    /**
     * Recomputed by buildHud every frame: true while any actor in activeActors still has actions,
     * pendingActors is not empty, or dummyActor has actions. It blocks tool drags and idle
     * animations.
     */
    private boolean inputLocked;
    /**
     * Called by FruitEvent elements, bound in createElementActor.
     */
    private EventHandler<FruitEvent> fruitEvents;
    /**
     * Bound to every fruit in createElementActor.
     */
    private EventMapper<ElementFruit, Array<BoardCell>> fruitListener;
    /**
     * Collects FallingItems into cageElements, ignoring duplicates.
     */
    private EventHandler<FallingItem> cageEvents;
    private EventHandler<TiliElement> tiliListener;
    /**
     * Bound to every RotatingElement; moves the eight neighbours of the element's cell one step
     * round it.
     */
    private EventHandler<BoardCell> elementEvents;
    private EventHandler<BoardCell> tapListener;
    private EventMapper<ElementFruit, Integer> fruitCountEvents;
    /**
     * Turns a plain, unlocked fruit into a vine fruit and plays its vine animation.
     */
    private EventHandler<BoardCell> hoverListener;
    /**
     * Groups of three or more connected same-type fruits found by findMatchesOrShuffle.
     */
    private Array<Array<BoardCell>> matchGroups;
    /**
     * Pre-rendered score popups for 10, 100, 200 and 400 points, rendered once in the constructor
     * and reused by every eliminateFruit call.
     */
    private FrameBuffer score10Buffer;
    private FrameBuffer score100Buffer;
    private FrameBuffer score200Buffer;
    private FrameBuffer score400Buffer;
    private Label scoreLabel;
    /**
     * Bomb that the current chain would create, kept as a preview on the selected fruit.
     * finishConnection gives it to the chain's last fruit.
     */
    private FruitBombType bombType;
    /**
     * Goal progress on every level type except Fruits: freed cages, destroyed covers, cleared soil
     * and collected golden areas.
     */
    int collectedCount;
    // round plan
    private ElementSlot roundPlan;
    /**
     * SpriteBatch shared through Assets under "FBO_batch". createBoard creates or fetches it,
     * which must happen before the constructor calls renderToFrameBuffer.
     */
    private Batch fboBatch;
    private int boardPixelHeight;
    private int boardPixelWidth;
    /**
     * Last non-key fruit in the chain. It shows the chain's bomb preview and receives it in
     * unselectAfter.
     */
    private ElementFruit selectedFruit;
    /**
     * Lets the rotating-element handler queue its 0.3 s delay only once per round. updateRound
     * clears it.
     */
    boolean pendingReset;
    /**
     * The four orthogonal directions used by the neighbour scans around chained fruits and
     * obstacles.
     */
    static final Direction[] DIRECTIONS = new Direction[] { Direction.Up, Direction.Down, Direction.Left, Direction.Right };

    /** Spends one remaining step to fly a bonus effect from the step counter onto a random fruit. */
    private void spendStepOnRandomFruit(Array array) {
        // With no moves left nothing happens, so extra BonusBombAction steps are harmless.
        if (GameState.moves > 0) {
            GameState.moves--;
            ElementFruit fruit;
            // A plain fruit is taken out of freeFruits, so no plain fruit is chosen twice. Once
            // the list is empty, any fruit can be chosen, even one picked before.
            if (freeFruits.size > 0) {
                fruit = freeFruits.removeIndex(MathUtil.randomInt(freeFruits.size));
            } else {
                fruit = fruits.get(MathUtil.randomInt(fruits.size));
            }
            BoardCell cell = fruit.getCell();
            Image image = SceneUtils.createImage("element/texiao-shuiguo.png");
            animLayer.addActor(image);
            image.setOrigin(1);
            // Starts at the centre of the moves counter, so the effect seems to leave the counter.
            image.setPosition(movesLabel.getX() + movesLabel.getWidth() / 2.0F,
                    movesLabel.getY() + movesLabel.getHeight() / 2.0F, 1);
            // Uses the cell's centre, e.g. x + 40 with 80-pixel cells. It is converted to stage
            // coordinates because the flying image lives in animLayer, not boardOverlay.
            Vector2 vector = new Vector2(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2);
            boardOverlay.localToStageCoordinates(vector);
            // Listed before the flight ends, so BonusEndAction, which runs after the queued delay,
            // finds this fruit in bombFruits.
            bombFruits.add(fruit);
            // Spin and pulse repeat forever; the removeActor at the end of the third sequence ends
            // them with the image.
            image.addAction(Actions.repeat(-1, Actions.rotateBy(360.0F, 2.0F)));
            image.addAction(Actions.repeat(-1,
                    Actions.sequence(Actions.scaleTo(1.2F, 1.2F, 0.2F), Actions.scaleTo(1.0F, 1.0F, 0.2F))));
            // Shrinks to 0.2 while flying to the cell for 0.2 s, then runs PlayFruitEffectTask on
            // the fruit before the image is removed.
            image.addAction(Actions.sequence(Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F),
                    Actions.moveToAligned(vector.x, vector.y, 1, 0.2F)), new PlayFruitEffectTask(this, fruit),
                    Actions.removeActor()));
        }
    }

    /**
     * Starts a butterfly at the cell. The group grows from scale 0, then floats up 100 to 200 px
     * and sideways up to 60 px with a random spin while growing to twice its size. It is listed in
     * activeActors and groupList, so updateRound can redirect it to a fruit and the round waits
     * for it.
     */
    void refreshCell(BoardCell cell) {
        FrameAnimatedActor animation = ConfigParser.createAnimation("element/hudie.png", 5, 1, 0.02F);
        Group group = new Group();
        group.setSize(cellWidth, cellHeight);
        ParticleActor particle = ParticleCache.createEmitterActor("shader/light.pe");
        particle.getEmitter().setSprite(new Sprite(Assets.getInstance().getRegion("element/pe_butterfly.png")));
        // A non-continuous emitter emits once; following the group lets the trail move with the
        // butterfly.
        particle.getEmitter().setContinuous(false);
        particle.start();
        boardOverlay.addActor(particle);
        group.addActor(animation);
        animation.setLooping(true);
        animation.setPlaying(true);
        group.setOrigin(1);
        boardOverlay.addActor(group);
        group.setPosition(cell.getX(), cell.getY());
        group.setScale(0.0F);
        activeActors.add(group);
        groupList.add(group);
        // Random flight time between 0.3 and 0.7 s.
        float duration = 0.3F + MathUtil.randomFloat(0.0F, 0.4F);
        group.addAction(Actions.sequence(Actions.scaleTo(1.1F, 1.1F, 0.2F), Actions.scaleTo(0.9F, 0.9F, 0.2F),
                Actions.parallel(Actions.rotateBy(MathUtil.random(-50, 50), duration),
                Actions.moveBy(MathUtil.randomFloat(-60.0F, 60.0F), MathUtil.randomFloat(100.0F, 200.0F), duration),
                Actions.scaleTo(2.0F, 2.0F, duration))));
        particle.setPosition(group.getX() + group.getWidth() / 2.0F, group.getY() + group.getHeight() / 2.0F);
        particle.follow(group);
    }

    /** Breaks the locked and blocking elements next to the given cell, recording the cells they stood on. */
    void addToPath(BoardCell cell, Array array) {
        for (int i = 0; i < 4; i++) {
            BoardCell neighbour = cell.getNeighbor(DIRECTIONS[i]);
            // canSelect with false decides which neighbours qualify; the array check keeps a
            // neighbour from being broken twice in one pass.
            if (board.canSelect(neighbour, false)) {
                ElementBase element = neighbour.getElement(ElementLevel.Land);
                if (element != null && !array.contains(neighbour, true)) {
                    // An obstacle that still carries the chain's pulse is reset and unmarked
                    // first, so its break animation starts from normal scale.
                    if (elements.contains(element, true)) {
                        resetElement(element, false);
                        elements.removeValue(element, true);
                    }
                    if (element instanceof LockedElement) {
                        array.add(neighbour);
                        killMushroom((LockedElement) element);
                    } else if (element instanceof GroundElement) {
                        array.add(neighbour);
                        breakIceStick((GroundElement) element);
                    }
                }
            }
        }
    }

    /**
     * Moves an element to another cell in the model at once; its actor slides there in 0.3 s. The
     * actor is listed in pendingActors, so isWaterDone reports false until the slide ends.
     */
    private void moveElement(ElementBase element, BoardCell cell, float time) {
        if (element != null) {
            element.detach();
            cell.setElement(element);
            Actor actor = getActor(element);
            actor.addAction(Actions.sequence(Actions.moveTo(cell.getX(), cell.getY(), 0.3F)));
            pendingActors.add(actor);
        }
    }

    /**
     * Removes a watered FallingItem from the board. The actor is moved from board space to
     * animLayer at the same stage position before the effect starts.
     */
    private void waterFlower(FallingItem item) {
        Actor actor = getActor(item);
        // Ensures the actor's x and y are boardOverlay-local before they are converted.
        boardOverlay.addActor(actor);
        actor.setOrigin(1);
        // Converts the actor's boardOverlay-local position to stage coordinates, which animLayer
        // uses.
        Vector2 vector = new Vector2(actor.getX(), actor.getY());
        boardOverlay.localToStageCoordinates(vector);
        actor.setPosition(vector.x, vector.y);
        animLayer.addActor(actor);
        // On Flower levels the seed squashes, flies to the goal icon and runs ComboRemoveTask; on
        // other levels it only fades and grows in place after 0.5 s.
        if (levelConfig.getType() == LevelType.Flower) {
            actor.setOrigin(4);
            Actor target = flowerActors[0];
            float targetX = target.getX() + target.getWidth() / 2.0F;
            float y = target.getY();
            float targetY = target.getHeight() / 2.0F + y;
            actor.addAction(Actions.sequence(Actions.scaleTo(1.2F, 0.8F, 0.1F), Actions.scaleTo(0.9F, 1.1F, 0.1F),
                    Actions.scaleTo(1.0F, 1.0F, 0.05F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
                    new ComboRemoveTask(this),
                    Actions.parallel(Actions.fadeOut(0.2F), Actions.scaleTo(2.0F, 2.0F, 0.2F)), Actions.removeActor()));
            // Listed in comboActors, so the refill phase waits until it is removed from that list.
            comboActors.add(actor);
        } else {
            actor.addAction(Actions.sequence(Actions.delay(0.5F),
                    Actions.parallel(Actions.fadeOut(0.3F), Actions.scaleTo(2.0F, 2.0F, 0.3F)), Actions.removeActor()));
        }
        activeActors.add(actor);
        SoundManager.getInstance().playSound("sound/sound.magic.addtime.mp3");
        // Detached from its cell and unmapped, so later lookups in actorMap for this item return
        // null.
        item.detach();
        actorMap.remove(item);
    }

    /**
     * When Cage fruits from the released chain are waiting, one is consumed and this key shrinks
     * away and leaves the board. Otherwise the key stays and only its chain highlight is cleared.
     */
    void handleSpecialFruit(ElementKey flower) {
        if (pendingFruits.size > 0) {
            pendingFruits.removeIndex(0);
            Actor actor = getActor(flower);
            flower.detach();
            actorMap.remove(flower);
            actor.setOrigin(1);
            actor.addAction(Actions.sequence(Actions.scaleTo(0.0F, 0.0F, 0.3F), Actions.removeActor()));
        } else {
            ((SlotView) findOrCreateActor(flower)).clearView();
        }
    }

    /**
     * Plays a one-shot frame animation in animLayer, centred at x, y and scaled 1.5. The sheet is
     * cut 3 by 2 at 0.03 s a frame, and the actor removes itself when the animation ends.
     */
    private void animate(String path, int columns, int rows, float x, float y) {
        FrameAnimatedActor animation = ConfigParser.createAnimation(path, 3, 2, 0.03F);
        animation.setOrigin(1);
        animation.setScale(1.5F, 1.5F);
        animation.setPosition(x, y, 1);
        animLayer.addActor(animation);
        animation.setAutoRemove(true);
        animation.setLooping(false);
    }

    /** Drops every fruit after the given one from the chain and recomputes the chain's bomb. */
    private void unselectAfter(ElementFruit fruit) {
        int index = connectedFruits.indexOf(fruit, true);
        // The touched fruit stays in the chain. Every later fruit is reverted by onFruitCollected
        // and removed together with one link line from the end of fruitImages.
        if (index >= 0) {
            index++;
            while (index < connectedFruits.size) {
                onFruitCollected(connectedFruits.get(index));
                connectedFruits.removeIndex(index);
                fruitImages.removeIndex(fruitImages.size - 1).remove();
            }
        }
        selectedFruit = null;
        // The new selected fruit is the last non-key fruit left in the chain, or null if only keys
        // remain.
        for (int i = connectedFruits.size - 1; i >= 0; i--) {
            ElementFruit chained = connectedFruits.get(i);
            if (!(chained instanceof ElementKey)) {
                selectedFruit = chained;
                break;
            }
        }
        // An obstacle keeps its mark only while some remaining chained fruit touches it
        // orthogonally. That fruit must not be a key or a vine fruit, the same rule addToChain
        // uses to mark obstacles.
        obstacles: for (int i = elements.size - 1; i >= 0; i--) {
            ElementBase element = elements.get(i);
            if (element instanceof LockedElement || element instanceof GroundElement) {
                BoardCell cell = element.getCell();
                for (int k = 0; k < 4; k++) {
                    BoardCell neighbour = cell.getNeighbor(DIRECTIONS[k]);
                    if (neighbour != null) {
                        ElementBase other = neighbour.getElement(ElementLevel.Land);
                        if (other != null && other instanceof ElementFruit
                                && !(other instanceof ElementKey)
                                && ((ElementFruit) other).getCageType() != ElementFruit.CageType.Vine
                                && connectedFruits.contains((ElementFruit) other, true)) {
                            // still touched by the chain
                            continue obstacles;
                        }
                    }
                }
                resetElement(element, true);
                elements.removeIndex(i);
            }
        }
        // Drops all bomb previews before the bomb is recounted below.
        clearSelections();
        if (connectedFruits.size != 0) {
            // Recount: the first bomb found sets the type, and each later bomb upgrades the higher
            // of the two in FruitBombType order. With upgradeBomb, Horizon then Vertical gives
            // Cross if both rank below Cross.
            bombType = FruitBombType.None;
            for (ElementFruit chained : connectedFruits) {
                if (!(chained instanceof ElementKey)) {
                    if (chained.getBombType() != FruitBombType.None) {
                        if (bombType == FruitBombType.None) {
                            bombType = chained.getBombType();
                        } else if (chained.getBombType().ordinal() <= bombType.ordinal()) {
                            bombType = upgradeBomb(bombType);
                        } else {
                            bombType = upgradeBomb(chained.getBombType());
                        }
                    }
                    ((FruitView) findOrCreateActor(chained)).setBombType(FruitBombType.None);
                }
            }
            if (bombType != FruitBombType.None) {
                FruitView view = (FruitView) findOrCreateActor(selectedFruit);
                view.showSpecial();
                view.setBombType(bombType);
                // Shows the combined bomb's reach from the selected fruit's cell as highlighted
                // cells.
                explodeBomb(selectedFruit.getCell(), bombType);
            }
        }
        // Updates the cover counters for the shortened chain.
        startRound();
    }

    /**
     * Queues RefreshCellTask and RemoveActorTask on a hidden actor in boardOverlay. The actor is
     * listed in comboActors and activeActors, so the elimination gate and the end of the round
     * wait on it.
     */
    void scheduleCellEffect(BoardCell cell) {
        Actor actor = new Actor();
        actor.addAction(Actions.sequence(new RefreshCellTask(this, cell), new RemoveActorTask(this), Actions.removeActor()));
        comboActors.add(actor);
        activeActors.add(actor);
        boardOverlay.addActor(actor);
    }

    /**
     * Only while a drag is running; the candidate must be adjacent to the last chained entry,
     * whatever its type.
     */
    private boolean canConnect(ElementFruit fruit) {
        return connecting ? connectedFruits.get(connectedFruits.size - 1).getCell().isAdjacent(fruit.getCell()) : false;
    }

    /** Appends a fruit to the current chain and updates its effects and the pending bomb. */
    private void addToChain(ElementFruit fruit) {
        // Sound rises with chain length: adding the third fruit plays connect.3. From the tenth
        // fruit on, connect.9 repeats.
        if (connectedFruits.size < 9) {
            SoundManager.getInstance()
                    .playSound(ConfigParser.format("sound/connect.%d.mp3", new Object[]{Integer.valueOf(connectedFruits.size + 1)}));
        } else {
            SoundManager.getInstance().playSound("sound/connect.9.mp3");
        }
        // Short spark at the fruit's cell centre that fades out in 0.2 s; touch is disabled on it
        // so it cannot take the drag.
        Image image = SceneUtils.createImage("element/texiao-shuiguo.png");
        boardOverlay.addActor(image);
        SceneUtils.disableTouch(image);
        image.setOrigin(1);
        image.setScale(1.2F);
        image.setPosition(fruit.getCell().getX() + cellWidth / 2, fruit.getCell().getY() + cellHeight / 2, 1);
        image.addAction(Actions.sequence(Actions.fadeOut(0.2F, Interpolation.sineIn), Actions.removeActor()));
        // Keys are highlighted and linked but take no part in the special-fruit count, in bombs,
        // or in obstacle marking.
        if (fruit instanceof ElementKey) {
            SlotView flowerView = (SlotView) findOrCreateActor(fruit);
            flowerView.highlight();
            flowerView.bounce();
            if (connectedFruits.size > 0) {
                connectLine(connectedFruits.get(connectedFruits.size - 1), fruit);
            }
            cages.add((ElementKey) fruit);
            connectedFruits.add(fruit);
        } else {
            FruitView view = (FruitView) findOrCreateActor(fruit);
            // Counts non-key fruits before this one. With no keys, sizes 5, 9 and 13 give 3, so
            // the 6th, 10th and 14th fruits turn special and join bombFruits. Java's remainder is
            // negative for sizes below 2, so the first two fruits never match.
            if ((connectedFruits.size - 2 - cages.size) % 4 == 3) {
                view.showSpecial();
                bombFruits.add(fruit);
            } else {
                view.showNormal();
            }
            view.playSelect();
            // The fruit's own bomb joins the chain's bomb.
            if (fruit.getBombType() != FruitBombType.None) {
                if (bombType == FruitBombType.None) {
                    bombType = fruit.getBombType();
                } else {
                    // A second bomb in the chain upgrades the stronger of the two types, as the
                    // recount after a shortened chain does.
                    bombType = upgradeBomb(fruit.getBombType().ordinal() > bombType.ordinal() ? fruit.getBombType() : bombType);
                }
            }
            // The previous selected fruit gives up the bomb preview and goes back to the special
            // or normal look it got when it was added; the same formula with one less fruit
            // reproduces that test.
            if (selectedFruit != null && selectedFruit != fruit) {
                FruitView previous = (FruitView) findOrCreateActor(selectedFruit);
                previous.setBombType(FruitBombType.None);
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
            // A vine fruit marks no obstacles; either way the old previews are cleared and the
            // pending bomb's reach is previewed again from the new cell.
            if (fruit.getCageType() != ElementFruit.CageType.Vine) {
                BoardCell cell = fruit.getCell();
                for (int i = 0; i < 4; i++) {
                    BoardCell neighbour = cell.getNeighbor(DIRECTIONS[i]);
                    if (board.canSelect(neighbour, false)) {
                        ElementBase element = neighbour.getElement(ElementLevel.Land);
                        if (element != null && (element instanceof LockedElement || element instanceof GroundElement)
                                && !elements.contains(element, true)) {
                            // Marked only once, and pulsing until unselectAfter, clearSelection or
                            // the chain's release deals with it.
                            elements.add(element);
                            addEliminateAction(element);
                        }
                    }
                }
                clearSelections();
                explodeBomb(cell, bombType);
            } else {
                clearSelections();
                explodeBomb(fruit.getCell(), bombType);
            }
            if (bombType != FruitBombType.None) {
                view.setBombType(bombType);
                view.showSpecial();
            }
            // The newest fruit becomes the bomb carrier, and the cover counters are refreshed.
            selectedFruit = fruit;
            startRound();
        }
    }

    /**
     * Continue after a loss: five more moves, the loss flag cleared, and the next turn started
     * through resumeGame.
     */
    private void confirmBoosterPanel() {
        GameState.moves += 5;
        gameOver = false;
        resumeGame();
    }

    // Phases in which queued actions are run after a booster is used.
    /**
     * Selects which of the three round sequences an action joins.
     * Phases that addRoundAction files each closing action under.
     */
    enum Round{
        /**
         * Chain and tool eliminations. After this phase the master sequence waits until
         * comboActors is empty and a further 0.1 s has passed.
         */
        Eliminate,
        /**
         * Refill, fruit and water movement, and the board's own turn; the water gate runs after
         * it.
         */
        UpdateFruitAndWater,
        /**
         * Round-level steps such as board slides, golden collection and tutorial waits, run before
         * the final wait on activeActors and the goal check.
         */
        UpdateRound,
    }

    /**
     * Moves the tutorial to its next step. A next step opens its overlay through onResume; past
     * the last step currentItem becomes null and play is free.
     */
    static void advanceRoundItem(GameLayer layer) {
        layer.itemIndex++;
        if (layer.roundPlan != null && layer.itemIndex < layer.roundPlan.getItems().size) {
            layer.currentItem = layer.roundPlan.getItems().get(layer.itemIndex);
            layer.onResume();
        } else {
            layer.currentItem = null;
        }
    }

    /**
     * Run at the end of each round while the level is not over. A met goal wins before the moves
     * are checked, so meeting it on the last move still wins.
     */
    static void checkLevelGoal(GameLayer layer) {
        if (layer.levelConfig.getType() == LevelType.Fruits) {
            // Each target is {fruitType, count}. The loop ends with reached = 1 only if no target
            // is short. Example: targets {2, 10} and {5, 8} with fruitCounts[1] = 12 and
            // fruitCounts[4] = 7 stop at the second target, so the level is not complete.
            Iterator iterator = layer.levelConfig.getFruitTargets().iterator();
            while (true) {
                int reached;
                if (iterator.hasNext()) {
                    int[] target = (int[]) iterator.next();
                    int fruitType = target[0];
                    int count = target[1];
                    if (layer.fruitCounts[fruitType - 1] >= count) {
                        continue;
                    }
                    reached = 0;
                } else {
                    reached = 1;
                }
                if (reached != 0) {
                    layer.levelComplete();
                    return;
                }
                break;
            }
        } else if (layer.collectedCount >= layer.levelConfig.getTargetCount()) {
            layer.levelComplete();
            return;
        }
        // Goal not reached and no moves left: the level is lost.
        if (GameState.moves == 0) {
            // Loss: gameOver locks the board, endGame credits the daily missions and saves, and
            // boosterPanel offers to continue.
            layer.gameOver = true;
            layer.endGame();
            layer.boosterPanel.show();
            LevelSession.finish();
        }
    }

    /**
     * Bonus bombs: first every bomb fruit's reach is previewed into extraElements, then each bomb
     * fruit's own cell is cleared, and finally updateAfterExplosions clears everything previewed.
     * bombFruits is emptied at the end.
     */
    static void explodeBombFruits(GameLayer layer) {
        for (ElementFruit fruit : layer.bombFruits) {
            layer.explodeBomb(fruit.getCell(), fruit.getBombType());
        }
        for (ElementFruit fruit : layer.bombFruits) {
            layer.clearCell(fruit.getCell());
        }
        layer.updateAfterExplosions();
        layer.bombFruits.clear();
    }

    // Remaining moves are turned into bonus bombs; once none are left the win dialog is shown.
    static void finishLevel(GameLayer layer) {
        if (GameState.moves > 0) {
            // Drops any queued round and stops dummyActor, so the bonus round below starts a new
            // master sequence.
            layer.resetSequences();
            layer.dummyActor.clearActions();
            SequenceAction action = new SequenceAction();
            // Holds the end of this round until no butterfly is in flight.
            layer.beginAnimation();
            action.addAction(new BonusStartAction(layer));
            if (layer.fruits.size != 0) {
                // At most five bonus bombs per closing round. With 12 moves left: 5 this round, 5
                // the next, then 2, and the round after that shows the result screen. No bonus
                // step is queued while the board has no fruits.
                int count = Math.min(5, GameState.moves);
                while (true) {
                    int remaining = count - 1;
                    if (count <= 0) {
                        break;
                    }
                    action.addAction(new BonusBombAction(layer));
                    action.addAction(Actions.delay(0.2F));
                    count = remaining;
                }
            }
            layer.addRoundAction(action, Round.Eliminate);
            // Worked out now, before the bonus steps spend moves: with 12 moves, (5 + 1) * 0.18 =
            // 1.08 s.
            layer.addRoundAction(Actions.delay((Math.min(5, GameState.moves) + 1) * 0.18F), Round.Eliminate);
            layer.addRoundAction(new BonusEndAction(layer), Round.Eliminate);
            layer.addRoundAction(layer.createUpdateAction(), Round.UpdateFruitAndWater);
            layer.addRoundAction(new EndRoundTask(layer), Round.UpdateRound);
        } else {
            // All moves are spent: credit the missions, show the result screen, play the win music
            // once, close the session and report the level as passed.
            layer.endGame();
            layer.resultScreen.show();
            SoundManager.getInstance().playMusic("sound/music_succ.mp3");
            SoundManager.getInstance().getMusic().setLooping(false);
            LevelSession.finish();
            AdManager.trackPassLevel(GameState.currentLevel);
        }
    }

    /**
     * Golden areas cleared in the last round are collected first, then the board update runs with
     * the water and butterfly gates (cageOnly true).
     */
    static void startNewRound(GameLayer layer) {
        if (layer.levelConfig.getType() == LevelType.Golden) {
            layer.collectFallenElements();
        }
        layer.comboCount = 0;
        layer.runRoundActions(true);
    }

    // Drops actors whose actions are finished; true once none are left.
    static boolean arePendingActorsDone(GameLayer layer) {
        boolean done = false;
        for (int index = 0; index < layer.pendingActors.size; index++) {
            if (!layer.pendingActors.get(index).hasActions()) {
                layer.pendingActors.removeIndex(index);
                index--;
            }
        }
        return layer.pendingActors.size <= 0 ? true : done;
    }

    static void readDebugFlag(GameLayer layer) {
        boolean debug = GameConfig.debugMode;
    }

    // Moves on to the next board once every base element of the current one is a base tile.
    static void checkBoardCleared(GameLayer layer) {
        // Only levels with several trackers advance. The scan returns at the first cell whose Base
        // element is missing or is not a wet FruitEvent.
        if (layer.levelData.getTrackers().size > 1) {
            for (BoardCell cell : layer.board.getCells()) {
                ElementBase element = cell.getElement(ElementLevel.Base);
                if (element != null && element instanceof FruitEvent && ((FruitEvent) element).isWet()) {
                    continue;
                }
                return;
            }
            // Every cell of the current tracker is wet: slide to the next tracker after 0.3 s, in
            // the round phase.
            layer.addRoundAction(Actions.sequence(Actions.delay(0.3F), new MoveToNextBoardTask(layer)), Round.UpdateRound);
        }
    }

    // Looks for fruit groups that can be eliminated; if there are none, movable fruits are shuffled.
    static void findMatchesOrShuffle(GameLayer layer) {
        // Flood-fills same-type neighbours: each fruit cell joins exactly one group, because
        // collectConnectedFruits removes what it finds from fruitCells.
        layer.matchGroups.clear();
        Array fruitCells = new Array<>();
        for (BoardCell cell : layer.cells) {
            ElementBase element = cell.getElement(ElementLevel.Land);
            if (element != null && element instanceof ElementFruit) {
                fruitCells.add(cell);
            }
        }
        while (fruitCells.size != 0) {
            BoardCell cell = (BoardCell) fruitCells.removeIndex(0);
            ElementBase element = cell.getElement(ElementLevel.Land);
            Array group = new Array<>();
            group.add(cell);
            layer.collectConnectedFruits((ElementFruit) element, fruitCells, group);
            if (group.size > 2) {
                layer.matchGroups.add(group);
            }
        }
        // No group of three: tell the player, then try to rearrange fruits so that one exists.
        if ((layer.matchGroups.size > 0 ? 1 : 0) == 0) {
            Label label = ConfigParser.createLabel();
            label.setAlignment(1);
            label.setText("No fruit could be eliminate.");
            label.setColor(0.8117647F, 0.3647059F, 0.21960784F, 1.0F);
            layer.animLayer.addActor(label);
            label.setPosition(layer.getWidth() / 2.0F, layer.getHeight() / 2.0F, 1);
            label.addAction(Actions.sequence(Actions.delay(2.0F), Actions.removeActor()));
            layer.matchGroups.clear();
            Array movableCells = new Array<>();
            Array validCells = new Array<>();
            Array fixedFruits = new Array<>();
            Array[] fruitsByType = new Array[6];
            for (int type = 0; type < 6; type++) {
                fruitsByType[type] = new Array<>();
            }
            // Only movable, uncaged fruits can be swapped. They are sorted by type (index type -
            // 1) into movable and valid cells, and every other fruit becomes fixed.
            for (BoardCell cell : layer.cells) {
                ElementBase element = cell.getElement(ElementLevel.Land);
                if (element != null && element instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) element;
                    if (fruit.isMovable() && fruit.getCageType() == ElementFruit.CageType.None) {
                        fruitsByType[fruit.getFruitType() - 1].add(fruit);
                        movableCells.add(cell);
                        validCells.add(cell);
                        continue;
                    }
                    fixedFruits.add(fruit);
                }
            }
            Array movableGroups = new Array<>();
            Array fixedGroups = new Array<>();
            Array allMovableCells = new Array<>(movableCells);
            // The index is reset to 0 after each pass, and each pass removes its whole group from
            // movableCells, so the loop ends once every movable cell belongs to some group. Groups
            // of three cells are paths that any movable fruits can fill.
            for (int index = 0; index < movableCells.size; index = 0) {
                BoardCell cell = (BoardCell) movableCells.get(index);
                Array group = new Array<>();
                group.add(cell);
                layer.findFruitChain(cell, movableCells, fixedFruits, group, 0);
                if (group.size > 2) {
                    movableGroups.add(group);
                }
                for (BoardCell groupCell : (Array<BoardCell>) group) {
                    movableCells.removeValue(groupCell, true);
                }
            }
            // Fixed fruits of a type with no movable fruit cannot be matched and are dropped. For
            // the others a three-cell path is searched through movable cells, and the fruits of
            // the path are taken out of fixedFruits before the scan starts again.
            for (int index = 0; index < fixedFruits.size; index++) {
                ElementFruit fruit = (ElementFruit) fixedFruits.get(index);
                if (fruitsByType[fruit.getFruitType() - 1].size == 0) {
                    fixedFruits.removeValue(fruit, true);
                    index--;
                } else {
                    Array group = new Array<>();
                    group.add(fruit.getCell());
                    layer.findFruitChain(fruit.getCell(), allMovableCells, fixedFruits, group, fruit.getFruitType());
                    if (group.size > 2) {
                        ElementFruit second = (ElementFruit) ((BoardCell) group.get(1))
                                .getElement(ElementLevel.Land);
                        ElementFruit third = (ElementFruit) ((BoardCell) group.get(2))
                                .getElement(ElementLevel.Land);
                        // Number of fruits that have to be swapped in to complete the group.
                        int needed;
                        // Counts how many fruits must be swapped in. A fixed second cell needs 1
                        // swap, a movable one 2, and a fixed third cell takes one off: movable
                        // then fixed gives 1, fixed then fixed gives 0.
                        if (fixedFruits.contains(second, true)) {
                            needed = 1;
                        } else {
                            needed = 2;
                        }
                        if (fixedFruits.contains(third, true)) {
                            needed--;
                        }
                        // The group is kept only if enough movable fruits of the fixed fruit's
                        // type exist to fill it.
                        if (fruitsByType[fruit.getFruitType() - 1].size >= needed) {
                            fixedGroups.add(group);
                        }
                    }
                    for (BoardCell cell : (Array<BoardCell>) group) {
                        ElementBase element = cell.getElement(ElementLevel.Land);
                        if (element != null && element instanceof ElementFruit) {
                            fixedFruits.removeValue((ElementFruit) element, true);
                        }
                    }
                    index = 0;
                }
            }
            int failed;
            shuffle: {
                // A group built around a fixed fruit is preferred. Its second and third cells are
                // filled by swapping in random movable fruits of the fixed fruit's type.
                if (movableGroups.size > 0) {
                    if (fixedGroups.size > 0) {
                        Array group = (Array) fixedGroups.get(MathUtil.randomInt(fixedGroups.size));
                        ElementFruit fruit = (ElementFruit) ((BoardCell) group.get(0))
                                .getElement(ElementLevel.Land);
                        Array sameType = fruitsByType[fruit.getFruitType() - 1];
                        ElementFruit second = (ElementFruit) ((BoardCell) group.get(1))
                                .getElement(ElementLevel.Land);
                        if (second == null || second.getFruitType() != fruit.getFruitType()) {
                            ElementBase swapped = (ElementBase) sameType.removeIndex(MathUtil.randomInt(sameType.size));
                            BoardCell secondCell = second.getCell();
                            // Swaps in the model only, through placeElement; the actors are moved
                            // by the animation further down.
                            placeElement(second, swapped.getCell());
                            placeElement(swapped, secondCell);
                        }
                        ElementFruit third = (ElementFruit) ((BoardCell) group.get(2))
                                .getElement(ElementLevel.Land);
                        if (third == null || third.getFruitType() != fruit.getFruitType()) {
                            ElementBase swapped = (ElementBase) sameType.removeIndex(MathUtil.randomInt(sameType.size));
                            BoardCell thirdCell = third.getCell();
                            placeElement(third, swapped.getCell());
                            placeElement(swapped, thirdCell);
                        }
                        failed = 0;
                    } else {
                        // Otherwise a random three-cell movable path is filled with three fruits
                        // of the first type that has at least three movable fruits. If no type has
                        // three, the shuffle fails.
                        Array group = (Array) movableGroups.get(MathUtil.randomInt(movableGroups.size));
                        for (int type = 0; type < 6; type++) {
                            Array sameType = fruitsByType[type];
                            if (sameType.size >= 3) {
                                for (int position = 0; position < group.size; position++) {
                                    BoardCell cell = (BoardCell) group.get(position);
                                    ElementBase swapped = (ElementBase) sameType.removeIndex(MathUtil.randomInt(sameType.size));
                                    BoardCell swappedCell = swapped.getCell();
                                    placeElement(cell.getElement(ElementLevel.Land), swappedCell);
                                    placeElement(swapped, cell);
                                }
                                failed = 0;
                                break shuffle;
                            }
                        }
                        failed = 1;
                    }
                } else {
                    failed = 1;
                }
            }
            // Failure shows a second message, and NoShuffleAction runs after 2 s.
            if (failed != 0) {
                Label resetLabel = ConfigParser.createLabel();
                resetLabel.setAlignment(1);
                resetLabel.setText("And could not be reset!");
                resetLabel.setColor(0.8117647F, 0.3647059F, 0.21960784F, 1.0F);
                layer.animLayer.addActor(resetLabel);
                resetLabel.setPosition(layer.getWidth() / 2.0F, layer.getHeight() / 2.0F - 100.0F, 1);
                resetLabel.addAction(Actions.sequence(Actions.delay(2.0F), new NoShuffleAction(layer), Actions.removeActor()));
            } else {
                // Shuffle gathering point: half a cell left of the layer centre, converted from
                // stage coordinates into boardOverlay space.
                Vector2 center = new Vector2(layer.getWidth() / 2.0F - layer.cellWidth / 2, layer.getHeight() / 2.0F);
                layer.boardOverlay.stageToLocalCoordinates(center);
                System.out.println("ValidBoxs:" + validCells);
                // The models are already swapped, so the actor looked up for each cell belongs to
                // the fruit now standing there, and its final move to the cell shows the swap.
                // Each actor gathers near the centre, shakes six times and returns, and
                // pendingActors holds the round until it lands.
                for (int index = 0; index < validCells.size; index++) {
                    BoardCell cell = (BoardCell) validCells.get(index);
                    Actor actor = layer.getActor(cell.getElement(ElementLevel.Land));
                    if (actor == null) {
                        System.out.println("BOX{" + cell + "} landElem actor isNull[" + cell.getElement(ElementLevel.Land) + "]");
                    }
                    layer.boardOverlay.addActor(actor);
                    // Random offset within 80 px; an actor waits at half the offset from the
                    // centre and shakes by the full offset.
                    float dx = MathUtil.randomFloat(-80.0F, 80.0F);
                    float dy = MathUtil.randomFloat(-80.0F, 80.0F);
                    SequenceAction action = Actions.sequence(Actions.moveTo(center.x + dx / 2.0F, center.y + dy / 2.0F,
                            0.2F),
                            Actions.repeat(6,
                            Actions.sequence(Actions.moveBy(-dx, -dy, 0.1F), Actions.moveBy(dx, dy, 0.1F))),
                            Actions.moveTo(cell.getX(), cell.getY(), 0.2F), new ShuffleMoveDoneAction(layer));
                    actor.addAction(action);
                    layer.pendingActors.add(actor);
                    // Only the first actor's sequence carries ShuffleDoneAction. Adding it after
                    // the sequence was given to the actor still works, because a SequenceAction
                    // plays its actions by index and this one has not started; queued phases and
                    // dummyActor are cleared first.
                    if (index == 0) {
                        layer.resetSequences();
                        layer.dummyActor.clearActions();
                        action.addAction(new ShuffleDoneAction(layer));
                    }
                }
            }
        }
    }

    static void updateRound(GameLayer layer) {
        // Allows the rotating-element handler to queue its delay again in this turn.
        layer.pendingReset = false;
        layer.debugState = "func UpdateRound..";
        boolean debug = GameConfig.debugMode;
        // The board's own turn runs between levelData's prepareRound and finishRound; refreshScore
        // restacks the Land actors in between, after updateBoard may have moved elements.
        layer.levelData.prepareRound();
        layer.levelData.updateBoard(layer.board);
        layer.refreshScore();
        layer.levelData.finishRound();
        // Queues a refill in the current refill phase.
        layer.addRoundAction(new ResetRoundTask(layer), Round.UpdateFruitAndWater);
        // The butterflies pick their fruits from the lists rebuilt here.
        layer.collectFruits();
        int targetIndex = 0;
        // Each group flies to a fruit: first the current item's targets, then random candidates.
        for (Group group : layer.groupList) {
            // One beginAnimation per group, so the end of the round waits until every butterfly
            // has landed.
            layer.beginAnimation();
            float delay = MathUtil.randomFloat(0.0F, 0.3F);
            // Stops the group's free flight from refreshCell before it is sent to its fruit.
            group.clearActions();
            ElementFruit fruit;
            // Tutorial steps with bomb spots send the first groups to those cells, in order. The
            // fruit is also removed from freeFruits, so a random pick cannot take it too.
            if (layer.currentItem != null && layer.currentItem.bombSpots.size > 0 && targetIndex < layer.currentItem.bombSpots.size) {
                fruit = (ElementFruit) layer.currentItem.bombSpots.get(targetIndex).cell.getElement(ElementLevel.Land);
                layer.freeFruits.removeValue(fruit, true);
                targetIndex++;
            } else if (layer.freeFruits.size > 0) {
                fruit = layer.freeFruits.removeIndex(MathUtil.randomInt(layer.freeFruits.size));
            } else {
                fruit = layer.fruits.get(MathUtil.randomInt(layer.fruits.size));
            }
            // Cell centre, for example x + 40 with 80-pixel cells.
            float targetX = fruit.getCell().getX() + layer.cellWidth / 2;
            float targetY = fruit.getCell().getY() + layer.cellHeight / 2;
            group.setOrigin(1);
            // After a random delay of up to 0.3 s, flies to the fruit in 0.2 s while shrinking and
            // spinning, then runs RemoveFruitGroupTask with the fruit and the group before it is
            // removed.
            group.addAction(Actions.sequence(Actions.delay(delay),
                    Actions.parallel(Actions.scaleTo(0.2F, 0.2F, 0.2F), Actions.moveToAligned(targetX, targetY, 1, 0.2F),
                    Actions.rotateBy(MathUtil.randomFloat(-190.0F, 190.0F), 0.2F)), Actions.scaleTo(0.3F, 0.3F, 0.1F),
                    Actions.scaleTo(0.0F, 0.0F, 0.1F), new RemoveFruitGroupTask(layer, fruit, group), Actions.removeActor()));
        }
        // After the butterflies are sent, the board may advance if the current tracker is fully
        // wet.
        checkBoardCleared(layer);
    }

    static void moveToNextBoard(GameLayer layer) {
        // Does nothing when the current tracker is the last one.
        int nextIndex = layer.levelData.getTrackers().indexOf(layer.board, true) + 1;
        if (layer.levelData.getTrackers().size > nextIndex) {
            layer.board = layer.levelData.getTrackers().get(nextIndex);
            // A 2 s wait in the round phase, matching the 2 s slide below.
            layer.addRoundAction(Actions.delay(2.0F), Round.UpdateRound);
            // Target x is -column * 80 + offsetX; a tracker starting at column 9 gives -712.
            // Target y is -getRowOffset plus offsetY.
            layer.boardContent.addAction(Actions.sequence(Actions.moveTo(-layer.board.getColumn() * layer.cellWidth + layer.offsetX,
                    -layer.getRowOffset(layer.board) + layer.offsetY, 2.0F), new BoardSlideDoneTask(layer)));
            // Resizes the pane to the new tracker while keeping the board at its current stage
            // position, so the slide starts from where the view is now.
            layer.layoutBoard(layer.board, true);
            // cells is rebuilt from the new tracker's playable cells; collectFruits and the
            // shuffle read it.
            layer.cells.clear();
            for (int row = 0; row < layer.board.getRowCount(); row++) {
                for (int column = 0; column < layer.board.getColumnCount(); column++) {
                    BoardCell cell = layer.board.getCell(column, row);
                    if (ElementBase.isPlayable(cell)) {
                        layer.cells.add(cell);
                    }
                }
            }
            // FruitEvents deferred because a FallingItem stood on their cell are processed now.
            for (BoardCell cell : layer.elementList) {
                layer.waterLayer.process(cell);
            }
            layer.elementList.clear();
        }
    }

    /**
     * Rebuilds the fruit lists that the bonus bombs pick from.
     */
    static final class BonusStartAction extends ActionTask {
        private final GameLayer layer;

        BonusStartAction(GameLayer layer) {
            this.layer = layer;
        }

        @Override
        public void run() {
            layer.collectFruits();
        }
    }

    /**
     * Spends one remaining move on a bonus bomb.
     */
    static final class BonusBombAction extends ActionTask {
        private final GameLayer layer;

        BonusBombAction(GameLayer layer) {
            this.layer = layer;
        }

        @Override
        public void run() {
            layer.spendStepOnRandomFruit(layer.fruits);
        }
    }

    /**
     * Sets off the bonus bombs.
     */
    static final class BonusEndAction extends ActionTask {
        private final GameLayer layer;

        BonusEndAction(GameLayer layer) {
            this.layer = layer;
        }

        @Override
        public void run() {
            explodeBombFruits(layer);
        }
    }

	static final String imgDialogGood = "dialog/good.png";
	static final String imgDialogGreat = "dialog/great.png";
	static final String imgDialogExclent = "dialog/exclent.png";
	static final String imgDialogUnbilievable= "dialog/unbilievable.png";
	static final String imgDialogTarget = "dialog/target.png";
	/**
	 * Scratch slots for the rotating-element handler, one per direction in
	 * Directions.eightDirections.
	 */
	ElementBase[] neighborElements;
	/**
	 * Cleared on each chain release.
	 */
	Array<BoardCell> matchedCells;
	/**
	 * Set only by resetRound.
	 */
	int roundCounter;

	/**
	 * Ends the current drag: a chain of at least three fruits (matching the guide path
	 * when a guide is active) uses one move and is eliminated, otherwise the selection is cleared.
	 */
	static void finishConnection(GameLayer layer) {
		// A chain shorter than three is dropped without costing a move.
		if (layer.connectedFruits.size < 3) {
			layer.clearSelection();
		} else {
			if (layer.dummyActor.hasActions()) {
				System.out.println("AnimationActor has action!. Something wrrong.");
			}
			// During a tutorial step the chain must equal the step's path cell for cell and in
			// order; anything else is cleared.
			if (layer.currentItem != null) {
				if (layer.connectedFruits.size != layer.currentItem.path.size) {
					layer.clearSelection();
					return;
				}
				for (int i = 0; i < layer.connectedFruits.size; i++) {
					if (layer.connectedFruits.get(i).getCell() != layer.currentItem.path.get(i)) {
						layer.clearSelection();
						return;
					}
				}
				// The step is accepted: initRounds returns the HUD to animLayer and queues the
				// wait for the next step.
				layer.initRounds();
			}
			layer.connecting = false;
			if (layer.connectedFruits.size != 0) {
				// Previewed bomb fruits take the bomb type their view shows, which selectElement
				// may have turned across its axis, before the round sets them off.
				for (ElementBase element : layer.extraElements) {
					if (element instanceof ElementFruit) {
						ElementFruit fruit = (ElementFruit) element;
						if (fruit.getBombType() != FruitBombType.None) {
							fruit.setBombType(((FruitView) layer.findOrCreateActor(fruit)).getBombType());
						}
					}
				}
				// One move per released chain.
				GameState.moves--;
				// act(0) runs the counter's watcher action at once, so the new count shows before
				// the scale animation.
				layer.movesLabel.act(0);
				// the moves label shakes when few moves are left
				Action action = GameState.moves < 6
						? Actions.sequence(Actions.moveBy(-5, 0, 0.025f),
								Actions.repeat(8,
										Actions.sequence(Actions.moveBy(10, 0, 0.025f), Actions.moveBy(-10, 0, 0.025f))),
								Actions.moveBy(10, 0, 0.025f), Actions.moveBy(-5, 0, 0.025f))
						: Actions.delay(0.3f);
				// Grows from the bottom edge, shakes only when fewer than six moves are left, and
				// scales back.
				layer.movesLabel.setOrigin(Align.bottom);
				layer.movesLabel.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.15f, Interpolation.circleIn), action,
						Actions.scaleTo(1, 1, 0.15f, Interpolation.circleIn)));
				// Praise depends on how many fruits carry or gain a bomb: 1 shows good, 2 great, 3
				// exclent and 4 or more unbilievable, each with its own sound.
				if (layer.bombFruits.size >= 4) {
					layer.showPraise(imgDialogUnbilievable);
					SoundManager.getInstance().playSound("sound/match.11.mp3");
				} else if (layer.bombFruits.size >= 3) {
					layer.showPraise(imgDialogExclent);
					SoundManager.getInstance().playSound("sound/match.7.mp3");
				} else if (layer.bombFruits.size >= 2) {
					layer.showPraise(imgDialogGreat);
					SoundManager.getInstance().playSound("sound/match.5.mp3");
				} else if (layer.bombFruits.size > 0) {
					layer.showPraise(imgDialogGood);
					SoundManager.getInstance().playSound("sound/match.mp3");
				}
				// Builds the elimination queue for the chain; the chain list is drained in drag
				// order.
				SequenceAction eliminateAction = new SequenceAction();
				layer.matchedCells.clear();
				layer.pendingFruits.clear();
				while (layer.connectedFruits.size != 0) {
					ElementFruit fruit = layer.connectedFruits.removeIndex(0);
					// Cage fruits are remembered for handleSpecialFruit.
					if (fruit.getCageType() == ElementFruit.CageType.Cage) {
						layer.pendingFruits.add(fruit);
					}
					if (fruit.getBombType() != FruitBombType.None) {
						fruit.setBombType(FruitBombType.None);
					}
					// One FruitEliminationTask per fruit, 0.1 s apart; the last one is followed by
					// 0.2 s if the chain earned a bomb.
					eliminateAction.addAction(new FruitEliminationTask(layer, fruit));
					if (layer.connectedFruits.size == 0) {
						// the last fruit of the chain takes the bomb the chain earned
						if (layer.bombType != FruitBombType.None) {
							// This is set after the fruit's FruitEliminationTask is created and
							// after its own bomb was cleared, so only the chain's last fruit
							// carries the earned bomb.
							fruit.setBombType(layer.bombType);
							eliminateAction.addAction(Actions.delay(0.2f));
						}
					} else {
						eliminateAction.addAction(Actions.delay(0.1f));
					}
				}
				eliminateAction.addAction(Actions.delay(0.1f));
				// The goal check task runs after the last elimination and a 0.1 s pause.
				eliminateAction.addAction(new CheckGoalsTask(layer));
				layer.addRoundAction(eliminateAction, Round.Eliminate);
				// The refill for this chain, queued in the refill phase.
				layer.addRoundAction(new ResetRoundTask(layer), Round.UpdateFruitAndWater);
				// A golden area cleared by this move is collected before the round's goal check.
				if (layer.levelConfig.getType() == LevelType.Golden) {
					layer.addRoundAction(new CollectFallenTask(layer), Round.UpdateRound);
				}
			}
		}
	}

	/**
	 * Order matters: createLayers loads the config and board that createBoard, createHud and
	 * setupLevel read, and createBoard fetches fboBatch before the score buffers are rendered.
	 */
	public GameLayer() {  
		inputEvents = com.lanrario.g.fp.state.SceneUtils.createBackKeyListener(new Callback() {
			@Override
			public final void call() {
				pauseMenu.onBackPressed();
			}
		});
		inputLocked = false;
		// Margin between the scroll pane's edge and the board. layoutBoard adds it on every side,
		// and onResume leaves it out of the tutorial masks.
		offsetX = 8;
		offsetY = 8;
		// A fired FruitEvent hides its actor. If a FallingItem stands on the cell, the cell waits
		// in elementList for the next board; otherwise waterLayer processes it now.
		fruitEvents = new EventHandler<FruitEvent>(){

			@Override
			public final void handle(FruitEvent cell) {
				getActor(cell).setVisible(false);
				BoardCell park = cell.getCell();
				if (park.getElement(ElementLevel.Land) instanceof FallingItem) {
					elementList.add(park);
				} else {
					waterLayer.process(cell.getCell());
				}
			}		
		};
		fruitListener = new FruitMoveCallback(this);
		// Each FallingItem is listed once, however often it fires in a round.
		cageEvents = new EventHandler<FallingItem>(){
			@Override
			public final void handle(FallingItem cell) {
				if(!cageElements.contains(cell, true)){				
					cageElements.add(cell);
				}
			}
		};
		tiliListener = new ScoreFlyHandler(this);
		neighborElements = new ElementBase[8];
		// Turns the eight neighbours round the cell. All of them are detached first and stored in
		// eightDirections order, then each is placed on the cell in the same slot of
		// eightDirectionsRotated. Detaching them all first means no move lands on a cell whose old
		// element is still attached.
		elementEvents = new EventHandler<BoardCell>() {
			
			@Override
			public final void handle(BoardCell e) {
				for (int i = 0; i < 8; i++) {
					ElementBase b = e.getNeighbor(Directions.eightDirections[i]).getElement(ElementLevel.Land);
					if (b != null) {
						b.detach();
					}
					neighborElements[i] = b;					
				}
				// Only the first rotation in a round queues the 0.3 s refill delay.
				if (!pendingReset) {
					pendingReset = true;
					addRoundAction(Actions.delay(0.3f), Round.UpdateFruitAndWater);
				}

				SoundManager.getInstance().playSound("sound/sound.conveyor.move.mp3");

				for (int i = 0; i < 8; i++) {
					BoardCell source = e.getNeighbor(Directions.eightDirectionsRotated[i]);
					ElementBase b = neighborElements[i];
					if (b != null) {
						// Each move slides the actor in 0.3 s and lists it in pendingActors.
						moveElement(b, source, 0.3f);
					}
				}
			}
		};
		tapListener = new DevourerHandler(this);
		fruitCountEvents = new ColumnSpawnCallback(this);
		hoverListener = new EventHandler<BoardCell>(){
			
			@Override
			public final void handle(BoardCell e) {
				ElementBase element = e.getElement(ElementLevel.Land);
				if (element != null 
						&& element instanceof ElementFruit
						&& !(element instanceof ElementSpecialFruit)
						) {
					ElementFruit fruit = (ElementFruit) element;
					// Locked fruits are left alone.
					if (!fruit.isLocked()) {
						fruit.setCageType(ElementFruit.CageType.Vine);
						((FruitView) findOrCreateActor(fruit)).playVineAnimation();
					}
				}
			}
		};
		matchedCells = new Array<BoardCell>();
		roundCounter = 0;
		matchGroups = new Array<Array<BoardCell>>();
		touchListener = new InputListener() {
			@Override
			public final void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				// Dragging over a fruit: re-entering a chained fruit trims the chain back to it; a
				// new fruit joins only if its type matches the chain's first fruit and it is
				// adjacent to the last entry.
				if (SceneUtils.isZero(pointer) && connecting) {
					Object userObject = event.getListenerActor().getParent().getUserObject();
					if (userObject != null) {
						ElementFruit fruit = (ElementFruit) userObject;
						if (connectedFruits.contains(fruit, true)) {
							unselectAfter(fruit);
						} else if (fruit.getFruitType() == connectedFruits.get(0).getFruitType() && canConnect(fruit)) {
							addToChain(fruit);
						}
					}
				}
			}

			@Override
			public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only when SceneUtils.areBothZero holds for the pointer and button; any other
				// touch is ignored and not claimed.
				if (!SceneUtils.areBothZero(pointer, button)) {
					return false;
				}
				// Any old selection is reverted before a new chain starts.
				clearSelection();
				Object userObject = event.getListenerActor().getParent().getUserObject();
				if (userObject != null) {
					ElementFruit fruit = (ElementFruit) userObject;
					addToChain(fruit);
					connecting = true;
					// Claiming the touch makes scene2d send its touchUp to this listener, which
					// finishes the chain.
					return true;
				}
				return false;
			}

			@Override
			public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (SceneUtils.areBothZero(pointer, button)) {
					finishConnection(GameLayer.this);
				}
			}
		};
		tmpVector = new Vector2();
		// Sizes the layer before createLayers, which reads getWidth and getHeight.
		ConfigParser.fitToScreen(this);
		createLayers();
		createBoard();
		addActor(dummyActor);
		// score numbers are rendered once into frame buffers
		NumberLabel label = ConfigParser.createHudLabel();
		label.setAlignment(Align.center);
		label.setPosition(40, 20, Align.center);
		// An 80 x 40 camera centred at (40, 20) matches the 80 x 40 buffers, so the label centred
		// at (40, 20) lands in the middle of each buffer.
		OrthographicCamera camera = new OrthographicCamera(80, 40);
		camera.position.set(40, 20, 0);
		camera.update();
		label.setText("10");
		score10Buffer = renderToFrameBuffer("fboScore10", label, camera);
		label.setText("100");
		score100Buffer = renderToFrameBuffer("fboScore100", label, camera);
		label.setText("200");
		score200Buffer = renderToFrameBuffer("fboScore200", label, camera);
		label.setText("400");
		score400Buffer = renderToFrameBuffer("fboScore400", label, camera);
		// Rendering into frame buffers changes the GL viewport; apply restores the stage viewport.
		ConfigParser.stage.getViewport().apply();
		createHud();
		GameState.inGame = true;
		// An actor that runs StartRoundTask.
		addActor(com.lanrario.g.fp.state.SceneUtils.createActor(new StartRoundTask(this)));
		SoundManager.getInstance().playMusic("sound/bg.mp3");
		AdManager.getInstance().onGameStart();
		GameState.levelFinished = false;
		setupLevel();
		Actor idleActor = new Actor();
		addActor(idleActor);
		// every two seconds a random idle fruit plays an animation
		idleActor.addAction(new Action() {
			// Every 2 s, when the board is not sliding, input is free and no round is running, one
			// random ready plain fruit with no cage and no bomb plays an idle animation.
			private float timer = 2;

			@Override
			public final boolean act(float delta) {
				timer -= delta;
				if (timer <= 0) {
					timer = 2;
					if (!boardContent.hasActions() && !inputLocked && !dummyActor.hasActions()) {
						Array<ElementFruit> idleFruits = new Array<ElementFruit>();
						for (BoardCell cell : cells) {
							ElementBase element = cell.getElement(ElementLevel.Land);
							if (element instanceof ElementKey) {
								continue; // a key's view is a SlotView, without the idle animations
							}
							if (element != null && element instanceof ElementFruit && element.isReady()) {
								ElementFruit fruit = (ElementFruit) element;
								if (fruit.getCageType() == ElementFruit.CageType.None && fruit.getBombType() == FruitBombType.None) {
									idleFruits.add(fruit);
								}
							}
						}
						if (idleFruits.size > 0) {
							ElementFruit fruit = idleFruits.get(MathUtil.randomInt(idleFruits.size));
							FruitView view = (FruitView) findOrCreateActor(fruit);
							// Fruits off the tracker's target row get a 50% chance of the other
							// idle animation; fruits on that row always play the default one.
							if (fruit.getCell().getRow() != board.getTargetRow() && MathUtil.randomInt(2) == 1) {
								view.playAltIdleAnimation();
							} else {
								view.playIdleAnimation();
							}
						}
					}
				}
				// Returning false keeps this action alive for the life of the layer.
				return false;
			}
		});
		scoreLabel = ConfigParser.createLabel();
		scoreLabel.setFontScale(0.7f);
		scoreLabel.setWrap(false);
		boolean enhance = ImagePaths.enhance;
	}

	/**
	 * Returns null for keys that were never mapped or were already removed.
	 */
	Actor getActor(Object key) {
		return actorMap.get(key);
	}

	private void putActor(Object key, Actor actor) {
		actorMap.put(key, actor);
	}

	@Override
	public final void act(float delta) {
		// The lock state is computed before the children act, from the actions left after the last
		// frame.
		buildHud();
		
		// Visibility is recomputed only while boardContent is sliding, because only then can cells
		// enter or leave the view.
		if (boardContent.hasActions()) {
			updateVisibility();
		}
		super.act(delta);
	}

	private void buildHud() {
		// This runs also after game over, because the closing rounds wait for activeActors to empty.
		// Detached or finished actors are pruned. The --i revisits the index that the removal
		// shifted.
		for (int i = 0; i < activeActors.size; ++i) {
			Actor a = activeActors.get(i);
			if (a.getParent() == null
					|| (a.hasActions() == false)) {
				activeActors.removeIndex(i);
				--i;
			}
		}
		if (gameOver) {
			if (boardContent.isTouchable()) {
				SceneUtils.disableTouch(boardContent);
				debugState = "GameOver";
				boolean enhance = ImagePaths.enhance;
			}
			return;
		} else {			
			boolean b1 = false;
			for (Actor a: activeActors) {
				if (a.hasActions()) {
					b1 = true;
					break;
				}					
			}
			if (pendingActors.size > 0) {
				b1 = true;
			}
			if (dummyActor.hasActions()) {
				b1 = true;
			}
			// Busy when any active actor still runs actions, actors are still moving, or the round
			// sequence runs. Touch on the board follows that state.
			inputLocked = touchLocked = b1;
			boolean enhance = ImagePaths.enhance;
			if (b1) {
				if (boardContent.isTouchable()) {
					SceneUtils.disableTouch(boardContent);
				}
			} else {
				if (!boardContent.isTouchable()) {
					SceneUtils.enableTouch(boardContent);
				}
			}
		}
		
	}

	/**
	 * Fetches the buffer stored in Assets under key, creating and storing it the first time, so
	 * every GameLayer shares the four score buffers. The buffer is cleared to transparent, and the
	 * label is drawn with fboBatch through the given camera.
	 */
	private FrameBuffer renderToFrameBuffer(String key, NumberLabel label, Camera cam) {
		FrameBuffer fields = (FrameBuffer) Assets.getInstance().get(key);
		if (fields == null) {
			fields = new FrameBuffer(Pixmap.Format.RGBA8888, 80, 40, false);
			Assets.getInstance().put(key, fields);
		}

		fields.begin();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		{
			fboBatch.setProjectionMatrix(cam.combined);
			fboBatch.begin();
			label.draw(fboBatch, 1);
			fboBatch.end();
		}
		fields.end();
		return fields;
	}

	/**
	 * Intro banner: the screen is dimmed to 70% for 1.8 s before fading, while the goal panel
	 * drops from above the top edge to the centre in 0.2 s, stays 1.5 s and leaves through the
	 * bottom.
	 */
	private void setupLevel() {
		Image target = ConfigParser.newImage();
		target.setColor(Color.BLACK);
		target.getColor().a = 0.7f;
		addActor(target);
		target.addAction(Actions.sequence(Actions.delay(1.8f), Actions.fadeOut(0.3f), Actions.removeActor()));
		
		Image targetInfo = SceneUtils.createImage(imgDialogTarget);
		Group group = new Group(); 
		group.setTransform(false);
		group.addActor(targetInfo);
        group.setSize(targetInfo.getWidth(), targetInfo.getHeight());
        addActor(group);
        group.setPosition(getWidth() / 2, getHeight(), Align.bottom);        
        group.addAction(Actions.sequence(	
			    		Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.2f),
			    		Actions.delay(1.5f),
	        			Actions.moveBy(0, -getHeight() / 2 - group.getHeight(), 0.2f),
			        	Actions.removeActor(
        			)));
		
		Image groupBackground = SceneUtils.createImage("dialog/zhiying-renwu.png");
		group.addActor(groupBackground);
		groupBackground.setPosition(10, targetInfo.getHeight() / 2, 8);
		
		float targetsDisplayY = (group.getHeight()/2 - 30);
		
		Actor targetsBKG = new Actor();
		targetsBKG.setSize(450, 90);
		targetsBKG.setPosition(group.getWidth()/2, targetsDisplayY, 1);
		group.addActor(targetsBKG);
		
		if (levelConfig.getType() == LevelType.Fruits) {
			String[] targetPics = ImagePaths.getElementPicPaths(levelConfig);			
			// Splits the 450-pixel strip into one more part than there are targets. Two targets
			// give 150 px parts, with icons at 150 and 300 px from the strip's left edge.
			float piecesWidth = targetsBKG.getWidth() / (targetPics.length + 1); 
			for (int i = 0; i < targetPics.length; ++i) {
				Image frame = SceneUtils.createImage(targetPics[i]);
				group.addActor(frame);
				frame.setPosition(targetsBKG.getX() + i * piecesWidth + piecesWidth, targetsDisplayY, Align.center);
				NumberLabel countLabel = ConfigParser.createHudLabel();
				countLabel.setText(String.valueOf((levelConfig.getFruitTargets().get(i)[1])));
				group.addActor(countLabel);
				countLabel.setAlignment(Align.center);
				countLabel.setPosition(frame.getX() + 55, targetsDisplayY - 20, 1);
			}

		} else {
			// Other level types show one goal icon and the target count.
			Group icon = ImagePaths.createLevelIcon(levelConfig.getType());
			icon.setTransform(false);
			group.addActor(icon);
			icon.setPosition(targetsBKG.getX() + targetsBKG.getWidth() / 2, targetsDisplayY, Align.center);
			
			NumberLabel countLabel = ConfigParser.createHudLabel();
			group.addActor(countLabel);
			countLabel.setText(String.valueOf((levelConfig.getTargetCount())));
			countLabel.setAlignment(Align.left);
			countLabel.setPosition(icon.getX() + 55, targetsDisplayY - 20, 1);
		}
	}

	LevelResultScreen resultScreen;

	private void createHud () {
		Image topBg = SceneUtils.createImage("dialog/XC-zhuangshi-ding.png");

		animLayer.addActor(topBg);
		// Align 10 is top and left, so the top bar hangs from the top-left corner of the layer.
		topBg.setPosition(0, getHeight(), 10);

		float labelTopY = topBg.getY() + topBg.getHeight() / 2 + 30;
		// 目标
		Actor dashboard = new Actor();
		dashboard.setSize(360, 90);
		// The goal strip's left edge sits 170 px left of the bar's centre.
		dashboard.setPosition(topBg.getWidth() / 2 - 170, labelTopY, 8);
		animLayer.addActor(dashboard);
		if (levelConfig.getType() == LevelType.Fruits) {
			String[] targets = ImagePaths.getElementPicPaths(levelConfig);
			// As in setupLevel, the strip is split into targets + 1 parts.
			float area = dashboard.getWidth() / (targets.length + 1);
			for (int i = 0; i < targets.length; i++) {
				final Image targetIcon = SceneUtils.createImage(targets[i]);
				animLayer.addActor(targetIcon);
				targetIcon.setPosition(dashboard.getX() + i * area + area, labelTopY, Align.center);

				final NumberLabel targetText = ConfigParser.createHudLabel();
				targetText.setText("999");
				animLayer.addActor(targetText);
				targetText.setAlignment(Align.center);
				targetText.setPosition(targetIcon.getX() + 55, labelTopY - 20, Align.center);

				final int fruitId = levelConfig.getFruitTargets().get(i)[0];
				// Fruit id n maps to slot n - 1, the slot eliminateFruit flies icons to.
				flowerActors[fruitId - 1] = targetIcon;
				targetIcon.setUserObject(fruitId);
				
				// Shows the remaining count, never below zero, every frame. Once the goal for this
				// fruit is met, a check mark is added and the action returns true, so it stops.
				targetText.addAction(new Action() {
					@Override
					public final boolean act (float delta) {
						int targetCount = targetCounts[fruitId - 1];
						targetText.setText(ConfigParser.format("%d", new Object[] {Math.max(targetCount - fruitCounts[fruitId - 1], 0)}));
						if (targetCount <= fruitCounts[fruitId - 1]) {
							Image done = SceneUtils.createImage("dialog/duihao-icon.png");
							target.getParent().addActor(done);
							done.setPosition(target.getX() + 20, target.getY() + 14, Align.center);
							done.setOrigin(Align.center);
							done.getColor().a = 0;
							done.addAction(Actions.parallel(Actions.fadeIn(0.3f), Actions.scaleTo(0.4f, 0.4f, 0.3f)));
							target.remove();
							return true;
						}
						return false;
					}
				});
			}
		} else {
			final Group targetIcon = ImagePaths.createLevelIcon(levelConfig.getType());
			targetIcon.setTransform(false);
			animLayer.addActor(targetIcon);
			targetIcon.setPosition(topBg.getWidth() / 2 - 50, labelTopY, Align.center);
			final NumberLabel targetText = ConfigParser.createHudLabel();
			flowerActors[0] = targetIcon;
			animLayer.addActor(targetText);
			targetText.setText("999");
			targetText.setAlignment(Align.left);
			targetText.setPosition(topBg.getWidth() / 2, labelTopY, Align.left);
			targetText.setText(ConfigParser.format("%d/%d", new Object[] {collectedCount, levelConfig.getTargetCount()}));
			// Redraws "collected/target" only when collectedCount changes.
			targetText.addAction(new Action() {
				private int lastValue;
				@Override
				public final boolean act (float delta) {
					if (lastValue != collectedCount) {
						lastValue = collectedCount;
						targetText.setText(ConfigParser.format("%d/%d", new Object[] {collectedCount, levelConfig.getTargetCount()}));
					}
					return false;
				}
			});
		}

		// 移动字
		Image movesLabelIcon = SceneUtils.createImage("dialog/moves-wenzi.png");
		animLayer.addActor(movesLabelIcon);
		movesLabelIcon.setPosition(topBg.getX() + 100, getHeight() - 3, Align.top);

		movesLabel = new NumberLabel();
		// Digit glyphs '0' to '9' loaded from per-digit images for the moves counter.
		for (char i = '0'; i <= '9'; i++) {
			movesLabel.setGlyph(i, SceneUtils.loadRegion(ConfigParser.format("dialog/%c.png", new Object[] {(int)i})));
		}
		animLayer.addActor(movesLabel);
		movesLabel.setText("999");
		movesLabel.setAlignment(Align.center);
		movesLabel.setOrigin(Align.bottom);
		movesLabel.setPosition(movesLabelIcon.getX() + movesLabelIcon.getWidth() / 2, movesLabelIcon.getY() - 30, Align.center);
		movesLabel.setText(String.valueOf(GameState.moves));

		// Redraws the counter only when GameState.moves changes.
		movesLabel.addAction(new Action() {
			private int lastValue;
			@Override
			public final boolean act (float delta) {
				if (lastValue != GameState.moves) {
					lastValue = GameState.moves;
					movesLabel.setText(String.valueOf(GameState.moves));
				}
				return false;
			}
		});
		// 进度条
		Image hpBarBg = SceneUtils.createImage("dialog/jindu-di.png");
		animLayer.addActor(hpBarBg);
		hpBarBg.setPosition(getWidth() / 2, topBg.getY() - 25, Align.center);

		// The bar's full width stands for the third star score.
		hpBar = new HpBar(SceneUtils.loadRegion("dialog/jindu-tiao.png"), HpBar.BarType.Horizon);
		hpBar.setMax(levelConfig.getStarScores()[2], true);
		hpBar.setDuration(0.2f);
		animLayer.addActor(hpBar);
		hpBar.setPosition(hpBarBg.getX() + 0, hpBarBg.getY() + 40);

		final Group hpBarCore = new Group();
		hpBarCore.setSize(hpBar.getWidth() - 20, hpBar.getHeight());
		hpBarCore.setPosition(hpBar.getX() + 10, hpBar.getY());
		SceneUtils.disableTouch(hpBarCore);
		animLayer.addActor(hpBarCore);
		Image score = SceneUtils.createImage("dialog/jindutiao-guang.png");
		hpBarCore.addActor(score);
		score.setPosition(0, hpBarCore.getHeight() / 2 + 5, Align.right);
		score.addAction(new Action() {
			@Override
			public final boolean act (float delta) {
				target.setPosition(hpBar.getWidth() + 10, hpBar.getHeight() / 2, Align.right);
				if (hpBar.getWidth() < target.getWidth()) {
					target.getColor().a = hpBar.getWidth() / target.getWidth();
				} else {
					target.getColor().a = 1;
				}
				return false;
			}
		});

		hpBarBg.addAction(new Action() {
			@Override
			public final boolean act (float delta) {
				// The bar follows GameState.score every frame.
				hpBar.setValue(GameState.score, false);
				for (int i = 0; i < progressBars.length; i++) {
					// A star lights only when the score is strictly above its threshold. isChecked
					// makes the effects play once per star.
					if (GameState.score > levelConfig.getStarScores()[i]) {
						if (!progressBars[i].isChecked()) {
							progressBars[i].setChecked(true);

							Image addScore = SceneUtils.createImage("dialog/xinxin-icon.png");
							animLayer.addActor(addScore);
							addScore.setPosition(progressBars[i].getX(), progressBars[i].getY());
							addScore.setOrigin(Align.center);
							addScore.setScale(2.5f);
							addScore.getColor().a = 0;
							addScore.addAction(Actions.sequence(
								Actions.parallel(Actions.scaleTo(1, 1, 0.2f), Actions.fadeIn(0.2f)),
								Actions.removeActor()
							));

							Image hit = SceneUtils.createImage("element/jineng-guangxiao.png");
							hit.setOrigin(Align.center);
							animLayer.addActor(hit);
							hit.setPosition(progressBars[i].getX() + progressBars[i].getWidth() / 2, progressBars[i].getY() + progressBars[i].getHeight() / 2, Align.center);
							hit.setScale(progressBars[i].getWidth() / hit.getWidth());
							hit.addAction(Actions.sequence(
								Actions.parallel(Actions.scaleTo(3, 3, 0.4f), Actions.fadeOut(0.4f)),
								Actions.removeActor()
							));

							animate("element/star_hit.png", 3, 2, progressBars[i].getX() + progressBars[i].getWidth() / 2, progressBars[i].getY() + progressBars[i].getHeight() / 2);
						}
					}
				}
				return false;
			}
		});
		
		Image leftVine = SceneUtils.createImage("dialog/tengman.png");
		animLayer.addActor(leftVine);
		leftVine.setPosition(hpBarBg.getX() - 80, hpBarBg.getY());
		
		Image rightVine = SceneUtils.createImage("dialog/tengman.png");
		animLayer.addActor(rightVine);
		rightVine.setOrigin(Align.center);
		rightVine.setScaleX(-1);
		rightVine.setPosition(hpBarBg.getX() + hpBarBg.getWidth() - 150, hpBarBg.getY());
		
		for (int i = 0; i < progressBars.length; i++) {
			progressBars[i] = new StarActor(SceneUtils.createImage("dialog/xinxin-icon.png"), SceneUtils.createImage("dialog/xinxin-icon2.png"));
			// Each star sits at its score's share of the third star score. Star scores 1000, 2000
			// and 4000 give 0.25, 0.5 and 1.0 of the bar width.
			float percent = (float)levelConfig.getStarScores()[i] / levelConfig.getStarScores()[2];
			progressBars[i].setPosition(hpBar.getX() + percent * hpBar.getWidth(), hpBar.getY() + hpBar.getHeight() / 2 + 3, Align.center);
			animLayer.addActor(progressBars[i]);
			SceneUtils.disableTouch(progressBars[i]);
		}
		hpBar.setValue(0, true);

		// Slots are numbered from 1. Level 1 locks every slot, level 2 locks slots 2 to 5 and
		// level 3 locks slots 4 and 5; from level 4 on all are open.
		for (int i = 1; i <= boosterIcons.length; i++) {
			Image itemBg = SceneUtils.createImage("dialog/daoju-litudi.png");
			animLayer.addActor(itemBg);
			itemBg.setPosition((itemBg.getWidth() + 20) * (i - 1) + 80, 60, Align.bottom);
			arrowImages[i - 1] = itemBg;
			if (GameState.currentLevel < 4 && (GameState.currentLevel == 1 || (GameState.currentLevel == 2 && i > 1) || (GameState.currentLevel == 3 && i > 3))) {
				Image lock = SceneUtils.createImage("dialog/suo.png");
				animLayer.addActor(lock);
				lock.setPosition(itemBg.getX() + itemBg.getWidth() / 2 - 5, itemBg.getY() + 10 + itemBg.getHeight() / 2, Align.center);
				boosterIcons[i - 1] = lock;
				boosterActors[i - 1] = new Actor();
			} else {
				// Slot i shows ItemType.values()[i] and gets a listener with itemId i + 1. The
				// listener reads ItemType.values()[itemId - 1], the same item, and drags
				// boosterIcons[itemId - 2], this slot's icon.
				Image arrow = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.values()[i]));
				animLayer.addActor(arrow);
				boosterIcons[i - 1] = arrow;
				arrow.setOrigin(Align.center);
				SceneUtils.disableTouch(arrow);
				arrow.setPosition(itemBg.getX() + itemBg.getWidth() / 2 - 5, 10 + itemBg.getY() + itemBg.getHeight() / 2, Align.center);
				itemBg.addListener(new ItemClickListener(itemBg, i + 1));

				final BoosterItem tapActor = new BoosterItem(ItemType.values()[i]);
				animLayer.addActor(tapActor);
				boosterActors[i - 1] = tapActor;
				tapActor.setPosition(itemBg.getX() + itemBg.getWidth(), itemBg.getY(), Align.bottomRight);
			}
		}

		Image bottomBg = SceneUtils.createImage("dialog/XC-zhuangshi-di.png");
		animLayer.addActor(bottomBg);
		SceneUtils.disableTouch(bottomBg);

		bottomBg.setOrigin(Align.bottom);
		// The bottom decoration breathes on its bottom edge, 2 s down and 2 s up, for the life of
		// the layer.
		bottomBg.addAction(Actions.repeat(-1, Actions.sequence(
			Actions.scaleTo(1, 0.95f, 2),
			Actions.scaleTo(1, 1, 2)
		)));

		// Added after the item bar, so the tutorial overlay covers the HUD actors added before it.
		animLayer.addActor(dialogLayer);

		backdrop = SceneUtils.createImage("dialog/zanting-anniu1.png");
		animLayer.addActor(backdrop);
		backdrop.setPosition(topBg.getX() + topBg.getWidth() - 90 + 2, topBg.getY() + topBg.getHeight() - 60 + 2, Align.center);
		backdrop.addListener(new ButtonClickListener(new Callback() {
			@Override
			public final void call () {
				pauseMenu.show();
			}
		}));

		background = SceneUtils.createImage("dialog/5bushengyu.png");
		animLayer.addActor(background);
		background.setPosition(getWidth(), getHeight() / 2);
		SceneUtils.disableTouch(background);

		// animLayer is added after the board groups, so the whole HUD draws above the board.
		addActor(animLayer);

		pauseMenu = new LayerListener();
		addActor(pauseMenu);
		
		resultScreen = new LevelResultScreen();
		addActor(resultScreen);
		
		boosterShop = new BoosterShop();
		addActor(boosterShop);
		boosterShop.setOnClose(new Callback() {
			@Override
			public final void call () {
				coinPanel.setVisible(false);
			}
		});
		// Buying an item costs its price in coins and adds 2 of it. With fewer coins than the
		// price, the coin panel opens instead; a price of 30 with 25 coins opens the panel.
		boosterShop.setOnPurchase(new EventHandler() {
			@Override
			public final void handle (Object data) {
				ItemType type = (ItemType)data;
				if (type != null) {
					if (type.getPrice() > GameData.getCoins().getIntValue()) {
						coinPanel.show();
					} else {	
						GameData.getCoins().decreaseValue(type.getPrice());
						GameData.getBooster(type.getItemId()).increaseValue(2);
						coinPanel.setVisible(false);
						boosterShop.refresh();
					}
				}
			}
		});
		
		boosterPanel = new BoosterPanel();
		addActor(boosterPanel);
		boosterPanel.setOnConfirm(new Callback() {
			@Override
			public final void call () {
				confirmBoosterPanel();
			}
		});

		coinPanel = new MenuPanel();
		addActor(coinPanel);
		coinPanel.setPosition(getWidth() - 30, getHeight() - 30, Align.topRight);
		coinPanel.setVisible(false);

		coinPanel.setOnOpen(new Callback() {
			@Override
			public final void call () {
				if (boosterPanel.isOpen()) {
					boosterPanel.setOpen(true);
				}
			}
		});

		// This must follow the creation of coinPanel.
		boosterPanel.attachMenu(coinPanel);

		ParticleCache.loadAll();

		// act(10) runs the stage emitter ahead by ten seconds, so it shows its effect from the
		// first frame.
		ParticleActor stage = ParticleCache.createEmitterActor("shader/stage.pe");
		stage.getEmitter().setSprite(new Sprite(Assets.getInstance().getFrame()));
		stage.setPosition(0, 0);
		stage.start();
		stage.act(10);
		addActor(stage);
	}

	private void createBoard () {
		// Board size in pixels: 9 columns of 80 px give 720.
		boardPixelWidth = levelData.getColumns() * cellWidth;
		boardPixelHeight = levelData.getRows() * cellHeight;
		boardContent.setWidth(boardPixelWidth);
		boardContent.setHeight(boardPixelHeight);

		new OrthographicCamera(levelData.getColumns() * cellWidth + (offsetX << 1), levelData.getRows() * cellHeight + (offsetY << 1));
		boardCache.setSize(boardPixelWidth, boardPixelHeight);
		addActor(boardCache);

		boardGroup.addActor(boardContent);
		scrollPane = new ScrollPane(boardGroup);
		addActor(scrollPane);
		// The pane never scrolls by touch. The view moves only through actions on boardContent.
		scrollPane.setScrollingDisabled(true, true);
		// The action runs on the first act, after the setPosition below, and moves the board by
		// the 8-pixel margin. The board then sits where the later slides put a tracker, at -column
		// * 80 + offset.
		boardContent.addAction(Actions.moveBy(offsetY, offsetY));

		Array<TargetTracker> tracker = levelData.getTrackers();

		// The view starts on the last tracker and is slid back one tracker at a time to tracker 0,
		// the tracker createLayers chose for play.
		TargetTracker leftTile = tracker.get(tracker.size - 1);
		layoutBoard(leftTile, false);

		scrollPane.updateVisualScroll();
		boardContent.setPosition(-leftTile.getColumn() * cellWidth, -getRowOffset(leftTile));
		// Nothing in the round queue runs for the first 2.3 s, leaving time for the intro banner.
		addRoundAction(Actions.delay(2.3f), Round.UpdateRound);
		
		if (levelData.getTrackers().size > 1) {
			for (int i = levelData.getTrackers().size - 2; i >= 0; i--) {
				final TargetTracker nextTracker = levelData.getTrackers().get(i);
				// Each step slides to the previous tracker in 2 s, lays out the pane for it, then
				// waits 3 s.
				addRoundAction(Actions.sequence(new ActionTask() {
					@Override
					public final void run () {
						boardContent.addAction(Actions.moveTo(-nextTracker.getColumn() * cellWidth + offsetX, -getRowOffset(nextTracker) + offsetY, 2));
						layoutBoard(nextTracker, true);
					}
				}, Actions.delay(3)), Round.UpdateRound);
			}
		}

		// Draw order inside boardContent, bottom to top: water and golden areas, ground edges,
		// base elements, borders, grass backdrops, BaseUp elements, selection tiles, link lines,
		// Land elements.
		boardContent.addActor(bottomLayer);
		boardContent.addActor(effectLayer);
		boardContent.addActor(baseElementGroup);
		boardContent.addActor(borderGroup);
		boardContent.addActor(bombLayer);
		boardContent.addActor(baseUpGroup);
		boardContent.addActor(elementGroup);
		boardContent.addActor(hudLayer);
		boardContent.addActor(actorLayer);

		// Groups without a transform only add their offset to the children, which saves a matrix
		// change per group when the board draws.
		bottomLayer.setTransform(false);
		effectLayer.setTransform(false);
		baseElementGroup.setTransform(false);
		borderGroup.setTransform(false);
		bombLayer.setTransform(false);
		baseUpGroup.setTransform(false);
		elementGroup.setTransform(false);
		hudLayer.setTransform(false);
		actorLayer.setTransform(false);

		// The water view sits under every other board layer.
		bottomLayer.addActor(waterLayer);
		SceneUtils.disableTouch(waterLayer);
		
		addActor(bonusGroup);
		addActor(boardOverlay);
		// Every frame the overlay, the bonus views and the background images follow the sliding
		// board, so their local coordinates match the cells' coordinates.
		boardOverlay.addAction(new Action() {
			@Override
			public final boolean act (float delta) {
				boardOverlay.setPosition(boardContent.getX() + scrollPane.getX(), boardContent.getY() + scrollPane.getY());
				bonusGroup.setPosition(boardOverlay.getX(), boardOverlay.getY());
				boardCache.setPosition(boardOverlay.getX(), boardOverlay.getY());
				return false;
			}
		});

		SceneUtils.disableTouch(borderGroup);
		SceneUtils.disableTouch(bonusGroup);
		SceneUtils.disableTouch(boardOverlay);

		// Collects the background images and the tile group into one panel for pre-rendering. The
		// panel's bounds cover every image and at least the layer's own size.
		final Group subBoardGroup = new Group();
		subBoardGroup.setTransform(false);
		float left = 0, bottom = 0, right = 0, top = 0;

		for (Image actor : levelData.getElementImages()) {
			subBoardGroup.addActor(actor);
			if (left > actor.getX()) left = actor.getX();
			if (right < actor.getX() + actor.getWidth()) right = actor.getX() + actor.getWidth();
			if (bottom > actor.getY()) bottom = actor.getY();
			if (top < actor.getY() + actor.getHeight()) top = actor.getY() + actor.getHeight();
		}
		
		// The bounds always include the origin and the layer size. An image at x = -40 gives left
		// = -40, and the group is then shifted right by 40 so nothing has a negative position.
		if (left > 0) left = 0;
		if (bottom > 0) bottom = 0;
		if (right < getWidth()) right = getWidth();
		if (top < getHeight()) top = getHeight();
		
		final Group subBoardPanel = new Group();
		subBoardPanel.setTransform(false);
		subBoardPanel.setSize(right - left, top - bottom);
		subBoardPanel.addActor(subBoardGroup);
		subBoardGroup.addActor(baseGroup);
		subBoardGroup.setPosition(-left, -bottom);

		final Group mimeAnim = new Group();
		mimeAnim.setTransform(false);
		OrthographicCamera camera = new OrthographicCamera(720, 1280);

		fboBatch = (Batch) Assets.getInstance().get("FBO_batch");
		if (fboBatch == null) {
			fboBatch = new SpriteBatch();
			Assets.getInstance().put("FBO_batch", fboBatch);
		}
		
		// the board background is pre-rendered into 720x1280 frame buffer tiles
		int w = (int)(subBoardPanel.getWidth() / 720) + 1;
		int h = (int)(subBoardPanel.getHeight() / 1280) + 1;
		
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				// The panel is shifted so that tile (i, j)'s region lies at the buffer's origin
				// before drawing.
				subBoardPanel.setPosition(-i * 720, -j * 1280);
				FrameBuffer snapshot = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);
				snapshot.begin();
				camera.position.set(720 / 2, 1280 / 2, 0);
				camera.update();
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				fboBatch.setProjectionMatrix(camera.combined);
				fboBatch.begin();
				subBoardPanel.draw(fboBatch, 1);
				fboBatch.end();
				snapshot.end();
				frameBuffers.add(snapshot);
				// A negative region height flips the image, because a frame buffer's texture is
				// stored bottom row first.
				Image fboImage = new Image(new TextureRegion(snapshot.getColorBufferTexture(), 0, snapshot.getHeight(), snapshot.getWidth(), -snapshot.getHeight()));
				mimeAnim.addActor(fboImage);
				fboImage.setPosition(i * 720, j * 1280);
				fboImage.addAction(new Action() {
					@Override
					public boolean act (float delta) {
						return false;
					}
				});
			}

		// Only the frame-buffer images remain in boardCache; the images they were drawn from are
		// not kept in it.
		boardCache.clearChildren();
		boardCache.addActor(mimeAnim);
		// Undoes the shift applied to subBoardGroup, so each tile returns to its place on the
		// board.
		mimeAnim.setPosition(left, bottom);
	}

    /**
     * Pixel height of the rows below the tracker. With 12 rows and a tracker of 9 rows starting at
     * row 0, it gives (12 - 9) * 80 = 240; rows count from the top, so those rows lie under the
     * tracker.
     */
    private float getRowOffset(TargetTracker chainBox) {
        return (levelData.getRows() - (chainBox.getStartRow() + chainBox
                .getRowCount())) * cellHeight;
    }

    private void createLayers() {
        gameOver = false;

        levelConfig = GameState.currentLevelConfig;

        GameState.score = 0;
        // Moves start at the level's step limit and the score at 0.
        GameState.moves = levelConfig.getStepLimit();
        GameState.collectedFruits = levelConfig.getFruitTypes();

        collectMode = false;

        switch (levelConfig.getType()) {
            case UnLock:
            case Destroy:
            case Fruits:
            case Collect:
                collectMode = true;
                break;
            default:
                break;
        }

        if (levelConfig.getType() == LevelType.Fruits) {
            // Each target is {fruitType, count}; type n fills index n - 1.
            for (int i = 0; i < levelConfig.getFruitTargets().size(); i++) {
                int[] target = levelConfig.getFruitTargets().get(i);
                fruitEnabled[target[0] - 1] = true;
                targetCounts[target[0] - 1] = target[1];
            }
        }

        levelData = ElementBoard.load(ConfigParser
                .format("levels/level_%d.tmx", new Object[]{GameState.currentLevel}));

        levelData.setFruitCountListener(fruitCountEvents);
        levelData.setHoverListener(hoverListener);
        levelData.setTapListener(tapListener);
        // comboCount ends up as the board's pixel width and boardTopY as its pixel height, the y
        // origin that the cell placement below counts down from.
        comboCount = levelData.getColumns() * cellWidth;
        boardTopY = levelData.getRows() * cellHeight;

        if (levelData.getBackground() != null) {
            Image map = levelData.getBackground();
            map.setPosition(0, 0);
            addActor(map);
        } else {
            addActor(SceneUtils.createImage("map/ludi-beijing.png"));
        }

        // Both branches create the same controller; only on Flower levels is it left visible.
        if (levelConfig.getType() == LevelType.Flower) {
            waterLayer = new GameController();
        } else {
            waterLayer = new GameController();
            waterLayer.setVisible(false);
        }

        ConfigParser.stage.getViewport().apply();

        for (int y = 0; y < levelData.getRows(); y++) {
            for (int x = 0; x < levelData.getColumns(); x++) {
                BoardCell cell = levelData.getCell(x, y);
                int cellX = cell.getColumn();
                int cellY = cell.getRow();
                float px = cellX * cellWidth;
                // Rows are flipped because scene2d's y axis points up: row 0 lands at the top.
                // With 9 rows, boardTopY is 720, so row 0 gets py = 720 - 80 = 640 and row 8 gets
                // py = 0.
                float py = boardTopY
                        - (cellY + 1) * cellHeight;

                cell.setX(px);
                cell.setY(py);

                boolean slotUnlocked = ImagePaths.levelLoaded;

                // Empty cells get no tile, border, element or edge.
                if (cell != null && !cell.isEmpty()) {
                    Image image;
                    if (collectMode) {
                        // Two tile images alternate by cell parity like a checkerboard: cell (0,
                        // 0) has equal parities and takes the second image, cell (1, 0) the first.
                        if (cell.getColumn() % 2 != cell.getRow() % 2)
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-green1.png", Texture.TextureFilter.Nearest);
                        else
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-green2.png", Texture.TextureFilter.Nearest);

                    } else {
                        if (cell.getColumn() % 2 != cell.getRow() % 2)
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-litu1.png", Texture.TextureFilter.Nearest);
                        else
                            image = SceneUtils.createImageFiltered("element/nearest/icon-di-litu2.png", Texture.TextureFilter.Nearest);
                    }

                    // Trims one pixel from each side of the tile's texture region before it is
                    // scaled to the cell.
                    setupImageTouch(image);

                    image.setScale(cellWidth / image.getWidth(), cellHeight / image.getHeight());
                    baseGroup.addActor(image);
                    image.setPosition(px, py);
                    // Keyed by the cell, so eliminateFruit can show this tile again when soil over
                    // it is cleared.
                    putActor(cell, image);

                    // Borders
                    Group group = borderGroup;
                    BoardCell c01 = cell.getNeighbor(Direction.Up);
                    BoardCell c10 = cell.getNeighbor(Direction.Left);
                    BoardCell c21 = cell.getNeighbor(Direction.Right);
                    BoardCell c12 = cell.getNeighbor(Direction.Down);

                    // No playable cell on the left: a vertical strip centred on the left edge,
                    // plus corner pieces at the top and bottom ends. Which piece is used depends
                    // on whether the cells above, below and diagonally left exist.
                    if (c10 == null || c10.isEmpty()) {
                        Image downImage, rightImage;
                        rightImage = SceneUtils
                                .createImage("element/nearest/biankuang-shutiao.png");
                        group.addActor(rightImage);
                        rightImage.setPosition(cell.getX()
                                - rightImage.getWidth() / 2 + 1, cell.getY()
                                + cellHeight / 2 - rightImage.getHeight()
                                / 2);

                        if (c01 != null && !c01.isEmpty()) {
                            BoardCell c00 = c01.getNeighbor(Direction.Left);
                            if (c00 != null && !c00.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian2.png");
                                group.addActor(downImage);
                                downImage.setPosition(cell.getX()
                                        - downImage.getWidth() / 2 + 1, cell.getY()
                                        + cellHeight
                                        - downImage.getHeight() / 2 + 1);
                            }
                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian1.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX()
                                    - downImage.getWidth() / 2 + 1, cell.getY()
                                    + cellHeight - downImage.getHeight() / 2 - 1);
                        }

                        if (c12 != null && !c12.isEmpty()) {
                            BoardCell c02 = c12.getNeighbor(Direction.Left);
                            if (c02 != null && !c02.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian4.png");
                                group.addActor(downImage);
                                downImage.setPosition(cell.getX()
                                        - downImage.getWidth() / 2 + 1, cell.getY()
                                        - downImage.getHeight() / 2 - 1);
                            } else {
                                rightImage = SceneUtils
                                        .createImage("element/nearest/biankuang-shutiao.png");
                                group.addActor(rightImage);
                                rightImage.setPosition(cell.getX() + 1
                                        - rightImage.getWidth() / 2, cell.getY()
                                        - rightImage.getHeight() / 2);
                            }
                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian3.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX()
                                    - downImage.getWidth() / 2 + 1, cell.getY()
                                    - downImage.getHeight() / 2 + 1);
                        }

                    }

                    // The same for the right edge, with the corner pieces mirrored.
                    if (c21 == null || c21.isEmpty()) {
                        Image rightImage, downImage;
                        rightImage = SceneUtils
                                .createImage("element/nearest/biankuang-shutiao.png");
                        group.addActor(rightImage);
                        rightImage.setPosition(cell.getX() + cellWidth - 1
                                - rightImage.getWidth() / 2, cell.getY()
                                + cellHeight / 2 - rightImage.getHeight()
                                / 2);

                        if (c01 != null && !c01.isEmpty()) {

                            BoardCell c20 = c01.getNeighbor(Direction.Right);
                            if (c20 != null && !c20.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian1.png");

                                group.addActor(downImage);
                                downImage.setPosition(cell.getX() + cellWidth
                                        - downImage.getWidth() / 2 - 1, cell.getY()
                                        + cellHeight - downImage.getHeight() / 2
                                        + 1);
                            }

                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian2.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX() + cellWidth
                                    - downImage.getWidth() / 2 - 1, cell.getY()
                                    + cellHeight - downImage.getHeight() / 2
                                    - 1);
                        }

                        if (c12 != null && !c12.isEmpty()) {
                            BoardCell c22 = c12.getNeighbor(Direction.Right);
                            if (c22 != null && !c22.isEmpty()) {
                                downImage = SceneUtils
                                        .createImage("element/nearest/baobian3.png");

                                group.addActor(downImage);
                                downImage.setPosition(cell.getX() + cellWidth
                                        - downImage.getWidth() / 2 - 1, cell.getY()
                                        - downImage.getHeight() / 2 - 1);

                            } else {
                                downImage = SceneUtils
                                        .createImage("element/nearest/biankuang-shutiao.png");
                                group.addActor(downImage);
                                downImage.setPosition(cell.getX() + cellWidth - 1
                                        - downImage.getWidth()
                                        / 2, cell.getY() - downImage.getHeight()
                                        / 2);
                            }
                        } else {
                            downImage = SceneUtils
                                    .createImage("element/nearest/baobian4.png");
                            group.addActor(downImage);
                            downImage.setPosition(cell.getX() + cellWidth
                                    - downImage.getWidth() / 2 - 1, cell.getY()
                                    - downImage.getHeight() / 2 + 1);
                        }
                    }

                    // No playable cell above: a horizontal strip along the top edge. When the
                    // right neighbour exists but has no cell above it, a second strip centred on
                    // the shared corner closes the gap between the two strips.
                    if (c01 == null || c01.isEmpty()) {
                        Image leftImage = SceneUtils
                                .createImage("element/nearest/biankuang-hengtiao.png");
                        group.addActor(leftImage);
                        float posY = cell.getY() + cellHeight - 2;
                        leftImage.setPosition(cell.getX() + cellWidth / 2
                                - leftImage.getWidth() / 2, posY
                                - leftImage.getHeight() / 2);

                        BoardCell c20 = c21;
                        if (c20 != null && !c20.isEmpty()) {
                            c20 = c20.getNeighbor(Direction.Up);
                            if (c20 == null || c20.isEmpty()) {
                                leftImage = SceneUtils
                                        .createImage("element/nearest/biankuang-hengtiao.png");
                                group.addActor(leftImage);

                                leftImage.setPosition(cell.getX() + cellWidth
                                        - leftImage.getWidth() / 2, posY
                                        - leftImage.getHeight() / 2);

                            }

                        }
                    }
                    // bottom
                    if (c12 == null || c12.isEmpty()) {
                        Image leftImage = SceneUtils
                                .createImage("element/nearest/biankuang-hengtiao.png");
                        group.addActor(leftImage);
                        leftImage.setPosition(cell.getX() + cellWidth / 2
                                - leftImage.getWidth() / 2, cell.getY()
                                - leftImage.getHeight() / 2);

                        BoardCell c02 = c21;
                        if (c02 != null && !c02.isEmpty()) {
                            c02 = c02.getNeighbor(Direction.Down);
                            if (c02 == null || c02.isEmpty()) {
                                leftImage = SceneUtils
                                        .createImage("element/nearest/biankuang-hengtiao.png");
                                group.addActor(leftImage);
                                leftImage.setPosition(cell.getX() + cellWidth
                                        - leftImage.getWidth() / 2, cell.getY()
                                        - leftImage.getHeight() / 2);
                            }

                        }
                    }

                    // Ground edges along the missing neighbours
                    if (!collectMode) {
                        BoardCell bottomBlocker = cell.getNeighbor(Direction.Up);
                        Actor blocker;
                        // Ground edge strips, only on levels not in collect mode. Alignments 10
                        // and 20 place the top-left and bottom-right corners of an image at the
                        // given point.
                        if (bottomBlocker == null || bottomBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-houdu.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            blocker.setPosition(cell.getX(), cell.getY() + cellHeight, 10);
                        }

                        BoardCell rightBlocker = cell
                                .getNeighbor(Direction.Left);
                        if (rightBlocker == null || rightBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-you.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            blocker.setPosition(cell.getX(), cell.getY());
                        }

                        BoardCell leftBlocker = cell
                                .getNeighbor(Direction.Right);
                        if (leftBlocker == null || leftBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-zuo.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            blocker.setPosition(cell.getX() + cellWidth,
                                    cell.getY(), 20);
                        }

                        BoardCell topBlocker = cell.getNeighbor(Direction.Down
                        );
                        if (topBlocker == null || topBlocker.isEmpty()) {
                            blocker = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-ding.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(blocker);
                            blocker.setPosition(cell.getX(), cell.getY());
                        }

                    }

                    // Base elements
                    Actor base = createElementActor(cell, ElementLevel.Base,
                            baseElementGroup);

                    // addActor takes the actor away from any parent it already has, so a
                    // FruitEvent base ends up only in bottomLayer. It is also registered with
                    // waterLayer whether or not that layer is visible.
                    if (cell.getElement(ElementLevel.Base) instanceof FruitEvent) {
                        bottomLayer.addActor(base);
                        waterLayer.addCell(cell);
                    } else if (cell.getElement(ElementLevel.Base) instanceof LitukuaiElement
                            && !collectMode) {
                        // Soil on levels not in collect mode gets edge strips toward each existing
                        // neighbour. Its listener fades them out in 0.6 s when the soil is about
                        // to go.
                        final LitukuaiElement grass = (LitukuaiElement) cell
                                .getElement(ElementLevel.Base);
                        BoardCell grassCell = grass.getCell();

                        BoardCell s = grassCell.getNeighbor(Direction.Down
                        );
                        Image backdropImage = null;
                        if (s != null && !s.isEmpty()) {
                            backdropImage = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-houdu.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdropImage);
                            backdropImage
                                    .setPosition(grassCell.getX(), grassCell.getY(), 10);
                        }

                        Image backdrop2 = null;
                        BoardCell s2 = grassCell.getNeighbor(Direction.Up
                        );
                        if (s2 != null && !s2.isEmpty()) {
                            backdrop2 = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-ding.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdrop2);
                            backdrop2.setPosition(grassCell.getX(),
                                    grassCell.getY() + cellHeight);
                        }

                        Image backdrop3 = null;
                        BoardCell s3 = grassCell.getNeighbor(Direction.Left
                        );
                        if (s3 != null && !s3.isEmpty()) {
                            backdrop3 = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-zuo.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdrop3);
                            backdrop3.setPosition(grassCell.getX(), grassCell.getY(), 20);
                        }

                        Image backdrop4 = null;
                        BoardCell s4 = grassCell.getNeighbor(Direction.Right
                        );
                        if (s4 != null && !s4.isEmpty()) {
                            backdrop4 = SceneUtils
                                    .createImageFiltered("element/nearest/icon-di-green1-you.png", Texture.TextureFilter.Nearest);
                            effectLayer.addActor(backdrop4);
                            backdrop4
                                    .setPosition(grassCell.getX() + cellWidth, grassCell.getY());
                        }

                        final Image endImage4 = backdrop4;
                        final Image endImage3 = backdrop3;
                        final Image endImage2 = backdrop2;
                        final Image endImage = backdropImage;
                        grass.setListener(new GrassEvents() {

                            @Override
                            public void onBeforeDie(LitukuaiElement grass) {
                                if (endImage != null) {
                                    endImage.addAction(Actions.fadeOut(0.6f));
                                }
                                if (endImage3 != null) {
                                    endImage3.addAction(Actions.fadeOut(0.6f));
                                }

                                if (endImage2 != null) {
                                    endImage2.addAction(Actions.fadeOut(0.6f));
                                }
                                if (endImage4 != null) {
                                    endImage4.addAction(Actions.fadeOut(0.6f));
                                }
                            }
                        });
                    }

                    // BaseUp elements go to their own layer, above the grass backdrops.
                    createElementActor(cell, ElementLevel.BaseUp,
                            baseUpGroup);

                    // A grass cover on a level not in collect mode gets a backdrop whose top
                    // centre sits on the cell's bottom edge (alignment 2); it fades when the cover
                    // is about to go.
                    if (cell.getElement(ElementLevel.BaseUp) instanceof GroundCover && !collectMode) {
                        GroundCover grass = (GroundCover) cell
                                .getElement(ElementLevel.BaseUp);
                        BoardCell grassUpCell = grass.getCell();
                        final Image backdrop5 = SceneUtils
                                .createImage("element/nearest/caocong-houdu.png");
                        bombLayer.addActor(backdrop5);
                        backdrop5.setPosition(grassUpCell.getX() + cellWidth
                                / 2, grassUpCell.getY(), 2);

                        grass.setListener(new GrassUpEvents() {

                            @Override
                            public void onBeforeDie(GroundCover t) {
                                backdrop5.addAction(Actions.fadeOut(0.6f));

                            }
                        });

                    }
                    // The Land element, such as a fruit, key or obstacle, goes to the top layer.
                    createElementActor(cell, ElementLevel.Land,
                            actorLayer);

                }

            }

        }

        // Play starts on tracker 0, while createBoard's intro starts from the last tracker and
        // slides back to this one.
        board = levelData.getTrackers().get(0);

        // Cleared first so that reloading does not append a second copy. The list keeps playable
        // cells whose Land element is not a SpacerElement.
        cells.clear();
        for (int y = 0; y < board.getRowCount(); y++) {
            for (int x = 0; x < board.getColumnCount(); x++) {
                BoardCell cell = board.getCell(x, y);
                if (ElementBase.isPlayable(cell)) {
                    ElementBase element = cell.getElement(ElementLevel.Land);
                    if (element == null || !(element instanceof SpacerElement)) {
                        cells.add(cell);
                    }
                }
            }
        }

        if (levelConfig.getType() == LevelType.Golden) {
            for (TargetTracker chain : levelData.getGoldenAreas()) {
                Image imageGolden = SceneUtils.createImage("element/golden.png");

                Group g = new Group();
                g.addActor(imageGolden);
                bottomLayer.addActor(g);

                // Cell (0, rowCount - 1) is the area's bottom-left cell, because rows are flipped
                // on screen.
                BoardCell c = chain.getCell(0, chain.getRowCount() - 1);
                float w = cellWidth * chain.getColumnCount();
                float h = cellHeight * chain.getRowCount();
                boolean changeDir = false;
                // A wider-than-tall area rotates its image by -90 degrees around the bottom-right
                // corner and swaps which side each scale factor fits. A 3 x 1 area of 240 x 80 px
                // is drawn rotated.
                if (w > h) {
                    changeDir = true;

                }

                g.setSize(w, h);
                g.setPosition(c.getX(), c.getY());

                if (changeDir) {
                    imageGolden.setPosition(0, 0, Align.right | Align.bottom);
                    imageGolden.setOrigin(Align.right | Align.bottom);
                    imageGolden.setRotation(-90);
                    imageGolden.setScaleX(g.getHeight()
                            / imageGolden.getWidth());
                    imageGolden
                            .setScaleY(g.getWidth() / imageGolden.getHeight());

                } else {
                    imageGolden
                            .setScaleX(g.getWidth() / imageGolden.getWidth());
                    imageGolden.setScaleY(g.getHeight()
                            / imageGolden.getHeight());
                }

                // Keyed by the area, so collectFallenElements can fly this group to the goal icon.
                actorMap.put(chain, g);
            }
        }

        roundPlan = levelData.getRoundPlan();
        if (roundPlan != null && roundPlan.getItems().size > 0) {
            currentItem = roundPlan.getItems().get(itemIndex);
        }

    }

    /**
     * Ends a tutorial step. The slots and pause button return to animLayer and the overlay is
     * emptied. In the round phase it waits until activeActors is empty, then shows the next step.
     */
    final void initRounds() {
        {
            animLayer.addActor(backdrop);
            for (int i = 0; i < arrowImages.length; i++) {
                animLayer.addActor(arrowImages[i]);
                animLayer.addActor(boosterIcons[i]);
                animLayer.addActor(boosterActors[i]);
            }

            dialogLayer.clearChildren();

            // Removing and appending dialogLayer again keeps it after the actors that were just
            // appended.
            dialogLayer.remove();
            animLayer.addActor(dialogLayer);

            addRoundAction(new Action() {
                @Override
                public final boolean act(float delta) {
                    return activeActors.size <= 0;
                }
            }, Round.UpdateRound);

            addRoundAction(new ActionTask() {
                @Override
                public final void run() {
                    advanceRoundItem(GameLayer.this);
                }
            }, Round.UpdateRound);
        }
    }

    final void onResume() {
        // Builds the dimming overlay for the current tutorial step; without a step there is
        // nothing to show.
        if (currentItem == null) {
            return;
        }

        Image overlay1 = ConfigParser.newImage();
        overlay1.setColor(0, 0, 0, 0.7f);
        // Covers the area from the top of the pane, less the margin, up to the 104-pixel item bar
        // at the top.
        overlay1.setSize(getWidth(), getHeight() - scrollPane.getY() - scrollPane.getHeight() + offsetY - 104);
        dialogLayer.addActor(overlay1);
        overlay1.setPosition(0, scrollPane.getY() + scrollPane.getHeight() - offsetY);

        // The top bar is covered by strips 48, 104, 64 and 312 px wide plus the rest, so the
        // 104-pixel pieces at x 48 and x 216 can be left clear for focus 1 or 2.
        Image overlay2 = ConfigParser.newImage();
        overlay2.setColor(0, 0, 0, 0.7f);
        overlay2.setSize(48, 104);
        dialogLayer.addActor(overlay2);
        overlay2.setPosition(0, getHeight(), Align.topLeft);

        Image overlay3 = ConfigParser.newImage();
        overlay3.setColor(0, 0, 0, 0.7f);
        overlay3.setSize(104, 104);
        dialogLayer.addActor(overlay3);
        overlay3.setPosition(overlay2.getX() + overlay2.getWidth(), overlay2.getY());
        if (currentItem.focus == 1) {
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
            overlay5.setVisible(false);
        }

        Image overlay6 = ConfigParser.newImage();
        overlay6.setColor(0, 0, 0, 0.7f);
        // Covers the rest of the bar; with a 720 px wide layer it is 192 px.
        overlay6.setSize(getWidth() - overlay5.getX() - overlay5.getWidth(), 104);
        dialogLayer.addActor(overlay6);
        overlay6.setPosition(overlay5.getX() + overlay5.getWidth(), overlay2.getY());

        // Side strips beside the pane and the band below it dim everything around the board,
        // leaving the margin inside the pane clear.
        Image imgSmallLTArea = SceneUtils.createStageImage();
        imgSmallLTArea.setColor(0, 0, 0, 0.7f);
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
        imgBigLTArea.setSize(getWidth(), scrollPane.getY() + offsetY);
        dialogLayer.addActor(imgBigLTArea);

        // mask every board cell that is not part of the tutorial step
        Vector2 position = new Vector2();
        // Masks each cell of the current tracker that is not in the step's cells, converting the
        // cell's corner to stage space.
        for (int r = 0; r < board.getRowCount(); ++r) {
            for (int c = 0; c < board.getColumnCount(); ++c) {
                BoardCell cell = board.getCell(c, r);
                if(!currentItem.cells.contains(cell, true)){
                    Image maskView = SceneUtils.createStageImage();
                    maskView.setColor(0, 0, 0, 0.7f);
                    maskView.setSize(cellWidth, cellHeight);
                    dialogLayer.addActor(maskView);
                    position.set(cell.getX(), cell.getY());
                    // Cell coordinates are local to boardOverlay. Converting them to stage
                    // coordinates keeps each mask over its cell.
                    boardOverlay.localToStageCoordinates(position);
                    maskView.setPosition(position.x, position.y);
                }
            }
        }

        final Image handIcon = SceneUtils.createImage("dialog/zhiying-shouzhi.png");
        // Parked off screen at -500 when the step has neither a slot nor a path.
        handIcon.setPosition(-500, 0);
        final SequenceAction s = new SequenceAction();
        // point the hand at the highlighted item
        if (currentItem.step != 0) {
            // A step that points at an item slot moves that slot into the overlay, above the
            // dimming, and starts the hand at its icon.
            Image icon = boosterIcons[currentItem.step - 1];
            handIcon.setPosition(icon.getX() + icon.getWidth() / 2, icon.getY() + icon.getHeight() / 2, Align.topLeft);
            dialogLayer.addActor(arrowImages[currentItem.step - 1]);
            dialogLayer.addActor(boosterIcons[currentItem.step - 1]);
            dialogLayer.addActor(boosterActors[currentItem.step - 1]);

            dialogLayer.addActor(handIcon);

            s.addAction(Actions.moveTo(handIcon.getX(), handIcon.getY()));
            s.addAction(Actions.fadeIn(0.3f));
            // For the StepHand item the path is cleared, so the hand only points at the slot.
            if (currentItem.step == ItemType.StepHand.getItemId() - 1) {
                currentItem.path.clear();
            }
        }
        // move the hand along the tutorial path
        float wInterval = cellWidth / 2;
        float hIterval = cellHeight / 2 - handIcon.getHeight();
        for (BoardCell cell : currentItem.path) {
            position.set(cell.getX(), cell.getY());
            boardOverlay.localToStageCoordinates(position);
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
        // The whole gesture repeats forever until initRounds or a touch clears the overlay.
        handIcon.addAction(Actions.repeat(-1, s));
        SceneUtils.disableTouch(handIcon);

        String text = currentItem.text;
        boolean maskline = currentItem.flip;

        Group dialog = new Group();
        // The bubble's nine-patch borders are 50, 18, 20 and 20 px, so its size is the text's size
        // plus 68 px across and 40 px up.
        NinePatch np = new NinePatch(SceneUtils.loadRegion("dialog/duihuakuang.png"), 50, 18, 20, 20);
        Image dialogShadow = new Image(np);
        Label desc = ConfigParser.createLabel();
        desc.setText(text);
        desc.setWrap(false);
        desc.setAlignment(Align.bottomLeft);

        dialog.addActor(dialogShadow);
        dialogShadow.setSize(desc.getPrefWidth()+50+18, desc.getPrefHeight() + 20+20);
        dialog.setSize(dialogShadow.getWidth(), dialogShadow.getHeight());
        dialog.addActor(desc);
        // A flipped step mirrors the bubble and shifts the text left, from 50 to 20 px.
        if (maskline) {
            dialogShadow.setOrigin(Align.center);
            dialogShadow.setScaleX(-1);
            desc.setPosition(20, 34);
        } else {
            desc.setPosition(50, 34);
        }

        final float scaleX = cellWidth / levelData.getWidth();
        final float scaleY = cellHeight / levelData.getHeight();
        // The anchor is scaled by cell size over the level's size, then converted from
        // boardOverlay space to stage space.
        position.set(scaleX * currentItem.anchor.x, scaleY * currentItem.anchor.y);
        boardOverlay.localToStageCoordinates(position);

        dialogLayer.addActor(dialog);
        Image tutorImage = SceneUtils.createImage("dialog/zhiying-renwu.png");
        dialogLayer.addActor(tutorImage);
        SceneUtils.disableTouch(tutorImage);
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

        dialogLayer.addActor(handIcon);

        // Focus 1 or 2 adds a second hand that taps the uncovered piece of the top bar.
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
            // The listener is attached only after 0.3 s, so touches within that time do not close
            // the step.
            touchArea.addAction(Actions.sequence(Actions.delay(0.3f), new Action() {
                @Override
                public boolean act(float delta) {
                    touchArea.addListener(new InputListener() {
                        @Override
                        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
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
     * Trims one pixel from every side of the image's texture region: a region of 82 x 82 at (x, y)
     * becomes 80 x 80 at (x + 1, y + 1).
     */
    private static void setupImageTouch(Image view) {
        TextureRegion r = ((TextureRegionDrawable) view.getDrawable()).getRegion();
        r.setRegionX(r.getRegionX() + 1);
        r.setRegionY(r.getRegionY() + 1);
        r.setRegionHeight(r.getRegionHeight() - 2);
        r.setRegionWidth(r.getRegionWidth() - 2);
    }

    /**
     * Builds the view for the element at the given level and wraps it in an 80 x 80 group centred
     * on it. The group is registered in actorMap under the model, added to layer and placed at the
     * cell. Returns null when the cell has no element at that level.
     */
    Actor createElementActor(BoardCell cell, ElementLevel cur, Group layer) {
        Actor actor = null;

        ElementBase model = cell.getElement(cur);
        if (model != null) {
            Actor v = null;
            // A FruitEvent gets a hidden cell-sized image, and its events go to fruitEvents.
            if (model instanceof FruitEvent) {
                FruitEvent fe = (FruitEvent) model;
                fe.bindListener(fruitEvents);
                Image fruitView = SceneUtils.createImage("element/shuiwen-1.png");
                fruitView.setSize(cellWidth, cellHeight);
                fruitView.setVisible(false);
                v = fruitView;
            } else if (model instanceof TiliElement) {
                final TiliElement tili = (TiliElement) model;
                tili.bindListener(tiliListener);
                // Only values 1 and 2 have images here; any other value falls through to the chain
                // below.
                if (tili.getValue() == 1) {
                    v = SceneUtils.createImage("element/tili-1.png");
                } else if (tili.getValue() == 2) {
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

                    // Collect levels show soil as one image; other levels show a tile like the
                    // base tiles.
                    if (this.levelConfig.getType() == LevelType.Collect) {
                        v = SceneUtils.createImage("element/nearest/litukuai-1.png");
                    } else {
                        Group g = new Group();
                        g.setTransform(false);
                        Image c = null;
                        if (model.getCell().getColumn() % 2 != model.getCell().getRow() % 2) {
                            c = SceneUtils.createImageFiltered("element/nearest/icon-di-green1.png", Texture.TextureFilter.Nearest);
                        } else {
                            c = SceneUtils.createImageFiltered("element/nearest/icon-di-green2.png", Texture.TextureFilter.Nearest);
                        }
                        setupImageTouch(c);
                        g.addActor(c);
                        g.setSize(c.getWidth(), c.getHeight());
                        v = g;
                    }

                } else if (model instanceof GroundCover) {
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

                    final NumberLabel number = ConfigParser.createHudLabel();
                    number.setUserObject(model);
                    g.addActor(number);
                    number.setAlignment(Align.bottom);
                    number.setPosition(g.getWidth() / 2, 0, Align.bottom);
                    // Shows how many turns are left (count minus current) on the rotating element
                    // every frame.
                    number.addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            RotatingElement element = (RotatingElement) number.getUserObject();
                            number.setText(String.valueOf(element.getCount() - element.getCurrent()));
                            return false;
                        }
                    });
                    v = g;
                } else if (model instanceof ElementKey) {
                    ElementKey cage = (ElementKey) model;
                    SlotView view = new SlotView(cage.getFruitType());
                    view.setUserObject(cage);
                    Group g = view.getGroup();
                    g.setTransform(false);
                    g.addListener(touchListener);
                    // The touch target is 90% of the view, centred, so touches near a cell's edge
                    // can still reach the next fruit.
                    g.setSize(view.getWidth() / 10 * 9, view.getHeight() / 10 * 9);
                    g.setPosition(view.getWidth() / 2, view.getHeight() / 2, Align.center);
                    v = view;

                } else if (model instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) model;
                    // Fruit events go to fruitListener, and touches on the fruit go to the shared
                    // touchListener.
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
                    // The extra view is centred on the cell in bonusGroup. Its action shows it
                    // only while the fruit is in bombFruits and never ends, so it keeps checking.
                    fruitView.getView().setPosition(cc.getX() + cellWidth / 2, cc.getY() + cellHeight / 2, Align.center);
                    this.bonusGroup.addActor(fruitView.getView());
                    fruitView.getView().addAction(new Action() {
                        @Override
                        public boolean act(float delta) {
                            Actor highlight = getTarget();
                            if (highlight.getStage() == null) {
                                return false;
                            }
                            ElementFruit fr = (ElementFruit) highlight.getUserObject();
                            highlight.setVisible(bombFruits.contains(fr, true));
                            return false;
                        }
                    });
                    // The view gets the matching overlay; covered fruits are listed for the cover
                    // counters.
                    switch (fruit.getCageType()) {
                        case Cover:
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
                    // Each remaining life has its own image, so breakIceStick builds a new actor
                    // after each hit.
                    v = SceneUtils.createImage(ConfigParser.format("element/xiangzi-%d.png", ge.getLife()));
                } else {
                    System.out.println("UnCatchElement :" + model.getClass());
                    v = new Actor();
                    v.setSize(80, 80);
                }
            }
            // The wrapper has the cell's size, so actors align with cells and findOrCreateActor
            // can return the view as child 0.
            Group g = new Group();
            g.setTransform(false);
            g.setSize(cellWidth, cellHeight);
            g.addActor(v);
            v.setPosition(g.getWidth() / 2, g.getHeight() / 2, Align.center);
            putActor(model, g);
            layer.addActor(g);
            actor = g;
            g.setPosition(cell.getX(), cell.getY());
        }
        return actor;
    }

    /**
     * Changes only the model; the caller moves the actor.
     */
    private static void placeElement(ElementBase ele, BoardCell cell) {
        if (ele != null) {
            ele.detach();
            cell.setElement(ele);
        }
    }

    /**
     * Reverts a fruit's chain state. A key leaves cages and loses its highlight; a fruit leaves
     * bombFruits, its view resets, and it shows the bomb its model carries again. Fruits without
     * an actor are skipped.
     */
    private void onFruitCollected(ElementFruit fruit) {
        ElementFruit f = fruit;
        if (f instanceof ElementKey) {
            if (cages.contains((ElementKey) f, true)) {
                cages.removeValue((ElementKey) f, true);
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
                if (f.getBombType() != FruitBombType.None) {
                    fruitView.showBomb();
                    fruitView.hideBomb();
                } else {
                    fruitView.clearBomb();
                }
                fruitView.setBombType(f.getBombType());
            }
        }
    }

    /**
     * Cancels the whole selection: chained fruits, link lines, marked obstacles and previews are
     * reverted, all lists are emptied, and the cover counters are refreshed.
     */
    void clearSelection() {
        for (ElementFruit f : connectedFruits) {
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

    final void collectFallenElements() {
        for (int i = 0; i < levelData.getGoldenAreas().size; i++) {
            TargetTracker goal = levelData.getGoldenAreas().get(i);
            // An area counts as empty when none of its cells has a Base element; the row loop
            // stops at the first cell that has one.
            boolean empty = true;
            for (int y = 0; y < goal.getRowCount() && empty; y++) {
                for (int x = 0; x < goal.getColumnCount(); x++) {
                    BoardCell cell = goal.getCell(x, y);
                    if (cell.getElement(ElementLevel.Base) != null) {
                        empty = false;
                        break;
                    }
                }
            }

            if (empty) { // 所有格子都没有基础元素
                // i-- makes the next pass check the area that moved into this index.
                levelData.getGoldenAreas().removeIndex(i);
                i--;

                // 移除目标
                final Actor goalActor = getActor(goal);
                actorMap.remove(goal);
                // 位置转换
                Vector2 pos = new Vector2(goalActor.getX(), goalActor.getY());
                goalActor.getParent().localToStageCoordinates(pos);

                // 添加效果
                Image eff = SceneUtils.createImage("element/texiao-guang.png");
                animLayer.addActor(eff);
                eff.setOrigin(1);
                // 居中
                eff.setPosition(pos.x + goalActor.getWidth() / 2, pos.y + goalActor.getHeight() / 2, 1);
                eff.addAction(sequence(parallel(Actions.rotateBy(360, 1.8f), fadeOut(1.8f)), Actions.removeActor()));

                // 移动到动画层
                animLayer.addActor(goalActor);
                goalActor.setPosition(pos.x, pos.y);
                goalActor.setOrigin(1);

                final Actor flowerActor = flowerActors[0];
                final float finalX = flowerActor.getX() + flowerActor.getWidth() / 2;
                final float finalY = flowerActor.getY() + flowerActor.getHeight() / 2;
                // The goal shrinks to the icon's size as it arrives, then doubles and fades.
                final float scx = flowerActor.getWidth() / goalActor.getWidth();
                final float scy = flowerActor.getHeight() / goalActor.getHeight();
                goalActor.addAction(sequence( //
                        Actions.rotateBy(15, 0.2f),
                        Actions.repeat(2, sequence(Actions.rotateBy(-30, 0.4f),
                                Actions.rotateBy(30, 0.4f))), //
                        parallel(//
                                moveToAligned(finalX, finalY, Align.center, 0.2f),
                                scaleTo(scx, scy, 0.2f)), //
                        new ActionTask() {
                            @Override
                            public final void run() {
                                // collectedCount rises only when the flight reaches the icon, so
                                // the goal check sees it after the animation.
                                collectedCount++;
                                onGoalCollected();
                            }
                        }, //
                        parallel(//
                                scaleTo(scx * 2, scy * 2, 0.2f), fadeOut(0.2f)), //
                        Actions.removeActor()));
                // The round end waits until the flight is over.
                activeActors.add(goalActor);
                //获得目标时播放音效
                SoundManager.getInstance().playSound("sound/sound.reward.coin.mp3");
            }
        }
    }

    /**
     * Praise banner: after 0.5 s it shrinks from 3x to normal while fading in, holds for 0.6 s,
     * then grows to 2x and fades out. The glow behind it is squashed to 10% height and spins.
     */
    private void showPraise(String title) {
        Image eff = SceneUtils.createImage("element/texiao-guang.png");
        Group group = new Group();
        eff.setScale(1.5f);
        group.setSize(eff.getWidth(), eff.getHeight());
        group.addActor(eff);
        group.setOrigin(1);
        group.setScaleY(0.1f);
        eff.setOrigin(1);
        eff.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4f)));

        Group ag = new Group();
        ag.addActor(group);
        group.setPosition(0, 0, 1);
        // 标题图片
        Image winImg = SceneUtils.createImage(title);
        ag.addActor(winImg);
        winImg.setPosition(0, 0, 1);

        animLayer.addActor(ag);
        ag.setPosition(getWidth() / 2, getHeight() / 2);
        ag.setScale(3);
        ag.getColor().a = 0;
        ag.addAction(Actions.sequence(//
                delay(0.5f),
                parallel(scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)), //
                delay(0.6f), //
                parallel(scaleTo(2, 2, 0.2f), fadeOut(0.2f)), //
                Actions.removeActor()//
        ));
    }

    /**
     * Win: gameOver is set, the win banner plays for 2 s, and the queued round is replaced by one
     * that collects golden areas, refills and refreshes the locked views.
     */
    private void levelComplete() {
        gameOver = true;
        // 添加效果
        Image eff = SceneUtils.createImage("element/texiao-guang.png");
        Group group = new Group();
        eff.setScale(2);
        group.setSize(eff.getWidth(), eff.getHeight());
        group.addActor(eff);
        group.setOrigin(1);
        group.setScaleY(0.15f);
        eff.setOrigin(1);
        eff.addAction(Actions.repeat(RepeatAction.FOREVER, Actions.rotateBy(360, 4f)));

        Group ag = new Group();
        ag.addActor(group);
        group.setPosition(0, 0, 1);
        // 胜利字样
        Image winImg = SceneUtils.createImage("dialog/shenglizhufu-wenzi.png");
        ag.addActor(winImg);
        winImg.setPosition(0, 0, 1);

        animLayer.addActor(ag);
        ag.setPosition(getWidth() / 2, getHeight() / 2);
        ag.setScale(3);
        ag.getColor().a = 0;
        ag.addAction(Actions.sequence(//
                parallel(scaleTo(1, 1, 0.3f), Actions.fadeIn(0.3f)),
                delay(2f), //
                parallel(scaleTo(2, 2, 0.2f), fadeOut(0.2f)), //
                Actions.removeActor()//
        ));

        // Stops the running round; the new round queued below takes its place.
        dummyActor.clearActions();

        resetSequences();
        //通关播放音乐
        SoundManager.getInstance().playMusic("sound/music_menu.mp3");
        collectFruits();

        // Every fruit that still carries a bomb is listed, so the closing rounds' BonusEndAction
        // sets it off.
        for (final ElementFruit f : fruits) {
            if (f.getBombType() != FruitBombType.None) {
                bombFruits.add(f);
            }
        }
        addRoundAction(Actions.delay(0.5f), Round.Eliminate);
        addRoundAction(new ActionTask() {
            @Override
            public final void run() {
                collectFallenElements();
            }
        }, Round.Eliminate);

        addRoundAction(createUpdateAction(), Round.UpdateFruitAndWater);

        addRoundAction(new ActionTask() {
            @Override
            public final void run() {
                endRound();
            }
        }, Round.UpdateRound);
    }

    /**
     * Credits this level to each daily mission that is still unfinished. A Golden mission adds
     * collectedCount only on Golden levels; a Fruit mission adds the count for its fruit type.
     * Example: param 3 with fruitCounts[2] = 14, current 20 and requirement 30 gives 34, so the
     * mission is finished.
     */
    final void updateDailyMissions() {
        for (MissionStatus status : GameData.getInstance().getDailyMissionRecords().values()) {
            MissionConfig mc = DataLoader.instance().get(MissionConfig.class, status.getMissionId());
            if (status.getRewardState() == ImagePaths.UNFINISHED) { // 初始状态才更改
                if (mc.getType() == MissionType.Golden) { // 收集金币
                    if (levelConfig.getType() == LevelType.Golden) {
                        status.setCurrentValue(status.getCurrentValue() + collectedCount);
                        if (status.getCurrentValue() >= mc.getRequirement()) {
                            status.setRewardState(ImagePaths.FINISHED);
                        }
                    }
                } else if (mc.getType() == MissionType.Fruit) {
                    int type = mc.getParam();
                    status.setCurrentValue(fruitCounts[type - 1] + status.getCurrentValue());
                    if (status.getCurrentValue() >= mc.getRequirement()) {
                        status.setRewardState(ImagePaths.FINISHED);
                    }
                }
            }
        }

    }

    /**
     * One-shot effect at the cell's centre in boardOverlay: 8 frames at 0.03 s each, drifting 50
     * px down over 0.5 s and removing itself at the end.
     */
    private FrameAnimatedActor createEffect(String path, int frames, int pps, BoardCell pos) {
        final FrameAnimatedActor fa = ConfigParser.createAnimation(path, 8, pps, 0.03f);
        fa.setOrigin(1);
        fa.setPosition(pos.getX() + cellWidth / 2, pos.getY() + cellHeight / 2, 1);
        boardOverlay.addActor(fa);
        fa.setAutoRemove(true);
        fa.setLooping(false);
        fa.addAction(Actions.moveBy(0, -50, 0.5f));
        return fa;
    }

    final void collectFruits() {
        freeFruits.clear();
        fruits.clear();
        for (BoardCell cell : cells) {
            ElementBase element = cell.getElement(ElementLevel.Land);
            if (element instanceof ElementKey) {
                continue; // keys never become bombs
            }
            if (element instanceof ElementFruit && !(element instanceof ElementSpecialFruit)) {
                ElementFruit fruit = (ElementFruit) element;
                FruitView view = (FruitView) findOrCreateActor(fruit);
                // 只有不是炸弹的水果才加入可收集列表
                if (fruit.getBombType() == FruitBombType.None && view.getBombType() == FruitBombType.None) {
                    freeFruits.add((ElementFruit) element);
                }
                // Every other fruit joins fruits, bomb or not.
                fruits.add((ElementFruit) element);
            }
        }
    }

    /**
     * 创建炸弹的光束效果
     */
    private Group createBlastLight(BoardCell cell) {
        // The beam grows from the cell's centre along the group's positive x axis, so the caller's
        // rotation sets its direction.
        Image img = SceneUtils.createImage("element/blastLight.png");
        Group g = new Group();

        //根据格子的大小设定光束的大小
        img.setSize(cellWidth, cellHeight);
        g.addActor(img);
        img.setOrigin(8);
        img.setPosition(0, 0, 8);
        img.setScale(0);
        img.addAction(sequence(scaleTo(0.5f, 3, 0.15f), //
                scaleTo(8, 1, 0.05f), //
                parallel(fadeOut(0.4f), scaleTo(8, 2, 0.4f)), //
                Actions.removeActor()));

        // Five glows run outward to x = (40 + 80(i + 2)) * 0.88^i: 200, about 246 and about 279 px
        // for the first three. Later glows travel for less time and start fading later, so all
        // five end together.
        for (int i = 0; i < 5; i++) {
            Image img2 = SceneUtils.createImage("element/jineng-guangxiao.png");
            g.addActor(img2);
            img2.setPosition(0, 0, 1);
            float x = (float) ((cellWidth / 2 + cellWidth * (i + 2)) * Math.pow(0.88f, i));
            float time = 0.5f - i * 0.08f;
            float scale = (float) (0.4f * Math.pow(0.9f, i));
            img2.setOrigin(1);
            img2.setScale(scale, scale * 2);
            SequenceAction sa = sequence(parallel(//
                    moveToAligned(x, 0, Align.center, time, Interpolation.circleOut), //
                    sequence(delay(0.5f - time), //
                            parallel(fadeOut(0.3f), Actions.scaleBy(2, 2, 0.3f)))));
            img2.addAction(sa);
            // The last glow removes the whole group, beam included.
            if (i == 4) {
                sa.addAction(new ActionTask() {
                    @Override
                    public final void run() {
                        g.remove();
                    }
                });
            } else {
                sa.addAction(Actions.removeActor());
            }
        }
        boardOverlay.addActor(g);
        // The group has no size, so left alignment puts its origin at the cell's centre.
        g.setPosition(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2, Align.left);
        return g;
    }

    /**
     * Clears the cells along one direction, one step farther each time, up to EliminateRules'
     * blast range for the cell. With a range of 3, cells 1, 2 and 3 are cleared at 0, 0.04 and
     * 0.08 s.
     */
    private SequenceAction createChainAction(Direction direction, BoardCell cell) {
        SequenceAction action = new SequenceAction();
        int total = EliminateRules.getBlastRange(cell);
        for (int i = 1; i <= total; i++) {
            final BoardCell cell1 = cell.getNeighbor(direction, i);

            // Tested when the chain is built. clearCell tests again when it runs, since the
            // board may have changed.
            if (EliminateRules.canEliminate(cell1, false)) {
                action.addAction(new ActionTask() {
                    @Override
                    public final void run() {
                        clearCell(cell1);
                    }
                });

            }

            //非最后一个格子，则加入延迟
            if (i < total) {
                action.addAction(delay(0.04f));
            }
        }
        return action;
    }

    /**
     * Sets off a fruit bomb: a ring flash, beams drawn by type and one clearing wave per
     * direction, all played in parallel on a hidden actor. The actor stays in comboActors and
     * activeActors until every wave has finished, which holds back the refill and the end of the
     * round.
     */
    void explodeFruitBomb(final BoardCell cell, final FruitBombType type) {
        final Actor dummy = new Actor();
        ParallelAction parallelAction = new ParallelAction();

        Image img = SceneUtils.createImage("element/guanghuan-3.png");
        boardOverlay.addActor(img);
        img.setPosition(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2, 1);
        img.setOrigin(1);
        img.setScale(1);
        img.addAction(sequence(//
                new ActionTask() {
                    @Override
                    public final void run() {
                    }
                },
                parallel(sequence(delay(0.05f), fadeOut(0.15f)), scaleTo(3, 3, 0.2f, Interpolation.sineOut)),
                Actions.removeActor()));
        // Beams: two for a line bomb, four for Cross, and eight, diagonals included, for any other
        // type.
        switch (type) {
            case None:
                break;
            case Vertical:
                createBlastLight(cell).setRotation(90);
                createBlastLight(cell).setRotation(-90);
                break;
            case Horizon:
                createBlastLight(cell);
                createBlastLight(cell).setRotation(180);
                break;
            case Cross:
                createBlastLight(cell).setRotation(90);
                createBlastLight(cell).setRotation(-90);
                createBlastLight(cell);
                createBlastLight(cell).setRotation(180);
                break;
            default:
                createBlastLight(cell).setRotation(90);
                createBlastLight(cell).setRotation(-90);
                createBlastLight(cell);
                createBlastLight(cell).setRotation(180);
                createBlastLight(cell).setRotation(45);
                createBlastLight(cell).setRotation(-45);
                createBlastLight(cell).setRotation(135);
                createBlastLight(cell).setRotation(-135);
                break;
        }

        switch (type) {
            case None:
                break;
            case Vertical:
                parallelAction.addAction(createChainAction(Direction.Up, cell));
                parallelAction.addAction(createChainAction(Direction.Down, cell));
                break;
            case Horizon:
                parallelAction.addAction(createChainAction(Direction.Left, cell));
                parallelAction.addAction(createChainAction(Direction.Right, cell));
                break;
            case Cross:
                parallelAction.addAction(createChainAction(Direction.Up, cell));
                parallelAction.addAction(createChainAction(Direction.Down, cell));
                parallelAction.addAction(createChainAction(Direction.Left, cell));
                parallelAction.addAction(createChainAction(Direction.Right, cell));
                break;
            default:
                // Any other type sends a wave in every Direction value.
                for (Direction direction : Direction.values()) {
                    parallelAction.addAction(createChainAction(direction, cell));
                }
                break;
        }
        dummy.addAction(sequence(parallelAction, new ActionTask() {
            @Override
            public final void run() {
                comboActors.removeValue(dummy, true);
                activeActors.removeValue(dummy, true);
            }
        }, Actions.removeActor()));
        comboActors.add(dummy);
        activeActors.add(dummy);
        boardOverlay.addActor(dummy);
    }

    void clearCell(BoardCell cell) {
        // Nothing happens to cells that EliminateRules rules out at the time the clear runs.
        if (EliminateRules.canEliminate(cell, false)) {

            // 处理格子上的地面元素
            ElementBase ele1 = cell.getElement(ElementLevel.Land);
            if (ele1 != null) {
                // A previewed element loses its preview first, so it is not cleared again later.
                if (extraElements.contains(ele1, true)) {
                    extraElements.removeValue(ele1, true);
                    resetElement(ele1, false);
                }
                if (ele1 instanceof ElementFruit) {
                    ElementFruit fruit = (ElementFruit) ele1;
                    // Cage fruits and special fruits are not eliminated by blasts or tools.
                    if (fruit.getCageType() != ElementFruit.CageType.Cage && !(ele1 instanceof ElementSpecialFruit)) {
                        eliminateFruit(fruit);
                    }
                } else if (ele1 instanceof GroundElement) {//表演消融冰棍

                    breakIceStick((GroundElement) ele1);

               } else if (ele1 instanceof LockedElement) {
                    killMushroom((LockedElement) ele1);
                } else if (ele1 instanceof StoneElement) {
                    final StoneElement barrier = (StoneElement) ele1;

                    // 添加动画
                    SoundManager.getInstance().playSound("sound/sound.ice.crush.mp3");
                    FrameAnimatedActor fa = createEffect("element/shitou-posuidonghua.png", 8, 1, barrier.getCell()); //
                    fa.setScale(1.5f);

                    // 移除元素
                    removeElement(barrier);
                    actorMap.remove(barrier);
                }
            }
        }
    }

    /**
     * Takes one life off the ground element. At zero it leaves the board; otherwise its actor is
     * rebuilt with the image for the new life. Life 3 becomes 2 and shows xiangzi-2.
     */
    private void breakIceStick(GroundElement barrier) {
        FrameAnimatedActor fa = createEffect("element/binggan-texiao.png", 8, 1, barrier.getCell()); //
        fa.setScale(1.5f);

        barrier.setLife(barrier.getLife() - 1);
        if (barrier.getLife() == 0) { // 移除元素
            removeElement(barrier);
        } else { // 更换actor
            getActor(barrier).remove();
            actorMap.remove(barrier);
            // 刷新actor
            createElementActor(barrier.getCell(), ElementLevel.Land, actorLayer);
        }

        //播放清除冰棍音效
        SoundManager.getInstance().playSound("sound/sound_clear_lock.mp3");
    }

    private void killMushroom(LockedElement ele) {
        LockedView view = ((LockedView) findOrCreateActor(ele));
        view.getShadow().setVisible(false);

        //播放蘑菇消融音效
        SoundManager.getInstance().playSound("sound/notswap.mp3");


        // The actor is fetched before removeElement and moved to boardOverlay, so the fall can play
        // after the element is gone.
        Group group = (Group) getActor(ele);
        removeElement(ele);
        boardOverlay.addActor(group);
        group.setTransform(true);
        float rx = MathUtil.random(-40, 40);
        group.setOrigin(1);
        group.addAction(sequence(//
                parallel(Actions.moveBy(rx, MathUtil.random(130, 300), 0.5f, Interpolation.circleOut), //
                        rotateTo(MathUtil.random(-360, 360), 0.5f)), //
                parallel(Actions.moveBy(rx, -getHeight(), 0.7f, Interpolation.circleIn), //
                        sequence(delay(0.7f), fadeOut(0.3f))), //
                Actions.removeActor()));


        // While levelData's mushroom flag is clear, the first kill sets it and refreshes every
        // LockedView on the tracker through endRound.
        if (!levelData.isMushroomHit()) {
            levelData.setMushroomHit(true);
            endRound();
        }

        // Each kill counts toward three achievements.
        Achieves.achievement_kill_10_mushrooms.increaseAchieve(1);//每消灭10个蘑菇
        Achieves.achievement_kill_100_mushrooms.increaseAchieve(1);//每消灭100个蘑菇
        Achieves.Achievement_goodbyemushrooms.increaseAchieve(1);//每消灭1个蘑菇

    }

    /**
     * Counts how often the fruit-and-water step had to wait. It is shown in debugState and cleared
     * by clearWaterState.
     */
    int updateRetries;

    /**
     * Eliminates one fruit. Keys are skipped, and so are fruits without a cell or an actor, so a
     * fruit reached twice in one blast is handled once. Plain fruits score 10, Cross bombs 200,
     * UnionJack bombs 400 and any other bomb 100; the bomb goes off through explodeFruitBomb.
     */
    final void eliminateFruit(ElementFruit element) {
        if (!(element instanceof ElementKey) && element.getCell() != null && actorMap.containsKey(element)) {
            int score = 10;// 普通得分
            boolean bombRemove = false;
            FruitView fruitView = (FruitView) findOrCreateActor(element);
            BoardCell cell = element.getCell();
            if (fruitView.getBombType() != FruitBombType.None) {
                if (fruitView.getBombType() == FruitBombType.Cross) {
                    score = 200;
                } else if (fruitView.getBombType() == FruitBombType.UnionJack) {
                    score = 400;
                } else {
                    score = 100;
                }
                bombRemove = true;
                explodeFruitBomb(cell, fruitView.getBombType());
            }

            // The bomb is cleared from the model and the view before the cage and cover rules, so
            // a fruit that survives keeps no bomb.
            element.setBombType(FruitBombType.None);
            fruitView.clearBomb();
            fruitView.setBombType(element.getBombType());
            FrameAnimatedActor effect = null;
            // A Cage fruit needs a key from the current chain: each release uses up one key, and
            // without a key the cage only shows a hit.
            if (element.getCageType() == ElementFruit.CageType.Cage) {
                if (cages.size == 0) {
                    fruitView.hit();
                    return;
                }
                cages.removeIndex(0);
                effect = createEffect("element/suo-donghua.png", 8, 1, cell);
            } else {
                // A frozen fruit is only thawed and stays on the board.
                if (element.isFrozen()) {
                    fruitView.hit();
                    element.setCageType(ElementFruit.CageType.None);
                    fruitView.unfreeze();
                    createEffect("element/zalan-posuidonghua.png", 8, 1, cell);
                    SoundManager.getInstance().playSound("sound/sound.magic.frozen.mp3");
                    return;
                } else if (element.getCageType() == ElementFruit.CageType.Cover) {
                    fruitView.hit();
                    element.setCoverCount(fruitView.getCoverCount());
                    if (fruitView.getCoverCount() > 0) {
                        return;
                    } else {
                        coverFruits.removeValue(element, true);
                        fruitView.removeCover();
                    }
                    if (levelConfig.getType() == LevelType.Destroy) {
                        this.collectedCount++;
                    }
                }
            }
            // 检查上层
            ElementBase top = cell.getElement(ElementLevel.BaseUp);
            // A grass cover above the cell loses a layer and leaves at zero. Without one, soil on
            // the Base level is removed, the tile under it is shown again, and on Collect levels
            // the soil counts toward the goal.
            if (top != null) {
                if (top instanceof GroundCover) {
                    GroundCover coinFly = (GroundCover) top;
                    coinFly.setLayers(coinFly.getLayers() - 1);
                    if (coinFly.getLayers() == 0) {
                        removeElement(coinFly);
                    }

                    if (levelConfig.getType() == LevelType.Collect) {
                        createEffect("element/litukuai-2-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    } else {
                        createEffect("element/green1-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    }
                }
            } else {
                final ElementBase base = cell.getElement(ElementLevel.Base);
                if (base != null && base instanceof LitukuaiElement) {
                    Actor actor = getActor(base.getCell());
                    actor.setVisible(true);
                    removeElement(base);

                    if (levelConfig.getType() == LevelType.Collect) {
                        this.collectedCount++;
                        createEffect("element/litukuai-1-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    } else {
                        createEffect("element/green1-posuidonghua.png", 8, 1, cell).setScale(1.5f);
                    }
                }
            }
            // 匹配计数
            if (levelConfig.getType() == LevelType.Fruits
                    && this.fruitEnabled[element.getFruitType() - 1]
                    && fruitCounts[element.getFruitType() - 1] < targetCounts[element.getFruitType() - 1]) {

                Image flyImage = SceneUtils.createImage(ImagePaths.fruitIcon(element.getFruitType()));
                Vector2 vector2 = new Vector2(fruitView.getX(), fruitView.getY());
                fruitView.getParent().localToStageCoordinates(vector2);
                animLayer.addActor(flyImage);
                flyImage.setPosition(vector2.x, vector2.y);

                flyImage.setOrigin(Align.bottom);
                Actor flowerActor = this.flowerActors[element.getFruitType() - 1];
                final float x = flowerActor.getX() + flowerActor.getWidth() / 2;
                final float y = flowerActor.getY() + flowerActor.getHeight() / 2;

                final int j = element.getFruitType();
                flyImage.addAction(Actions.sequence(
                        Actions.scaleTo(1.2f, 0.8f, 0.1f),
                        Actions.scaleTo(0.9f, 1.1f, 0.1f),
                        Actions.scaleTo(1f, 1f, 0.05f),
                        Actions.moveToAligned(x, y, Align.center, 0.2f),
                        new ActionTask() {
                            @Override
                            public void run() {
                                fruitCounts[j - 1]++;
                                target.setOrigin(Align.center);
                                comboActors.removeValue(target, true);
                            }
                        },
                        Actions.parallel(Actions.fadeOut(0.2f), Actions.scaleTo(2, 2, 0.2f)),
                        Actions.removeActor()
                ));
                activeActors.add(flyImage);
                comboActors.add(flyImage);

                if (bombRemove)
                    SoundManager.getInstance().playSound("sound/sound.booster.removeone.mp3");// bomb
                else
                    SoundManager.getInstance().playSound("sound/sound.step.to.line.mp3");// no-bomb
            } else {
                // 普通粒子效果
                createEffect(ImagePaths.fruitEffect(element.getFruitType()), 8, 2, cell);
                // Fruits that are not goals, or whose goal is met, count at once.
                fruitCounts[element.getFruitType() - 1]++;

                if (bombRemove)
                    SoundManager.getInstance().playSound("sound/sound.booster.removeone.mp3");// bomb
                else
                    SoundManager.getInstance().playSound("sound/sound_clear_box.mp3");// no-bomb
            }
            GameState.score += score;
            // 显示飘字
            FrameBuffer buff = score10Buffer;
            if (score == 100) {
                buff = score100Buffer;
            } else if (score == 200) {
                buff = score200Buffer;
            } else if (score == 400) {
                buff = score400Buffer;
            }
            // A negative height flips the frame-buffer texture upright.
            Image scoreImg = new Image(new TextureRegion(buff.getColorBufferTexture(), 0, buff.getHeight(), buff.getWidth(), -buff.getHeight()));
            scoreImg.setPosition(cell.getX() + cellWidth / 2, cell.getY() + cellHeight / 2, Align.center);
            scoreImg.setOrigin(Align.center);
            boardOverlay.addActor(scoreImg);
            scoreImg.setScale(0f);
            scoreImg.addAction(Actions.sequence(
                    Actions.scaleTo(0.5f, 1.5f, 0.15f),
                    Actions.scaleTo(1.3f, 0.7f, 0.1f),
                    Actions.scaleTo(1f, 1f, 0.05f),
                    Actions.delay(0.2f),
                    Actions.fadeOut(0.2f),
                    Actions.removeActor()
            ));
            if (effect != null) {
                effect.setZIndex(100);
                effect.setScale(2);
            }
            removeElement(element);

            // 特殊处理笼子
            if (element.getCageType() == ElementFruit.CageType.Cage) {
                fruitView.unlockCage();
                if (levelConfig.getType() == LevelType.UnLock) {
                    this.collectedCount++;
                }
            }
        }
    }

    /**
     * Removes an element for good: a live fruit's bomb indicator, the model itself, then its
     * wrapper actor and mapping.
     */
    void removeElement(ElementBase element) {
        if (element.isActive() && element instanceof ElementFruit) {
            FruitView actor = (FruitView) findOrCreateActor(element);
            if (actor.getBombActor() != null) {
                actor.getBombActor().remove();
            }
        }
        element.destroy();

        Actor actor = getActor(element);
        actor.remove();
        actorMap.remove(element);
    }

    /**
     * Only looks up the wrapper Group registered for the key and returns its first child, the
     * view. Nothing is created here.
     */
    Actor findOrCreateActor(Object o) {
        Group actor = (Group) getActor(o);
        return actor.getChildren().get(0);
    }

    /**
     * Raises a bomb one step. None becomes Horizon or Vertical at random, any type ranked below
     * Cross becomes Cross, and Cross or higher becomes UnionJack.
     */
    private static FruitBombType upgradeBomb(FruitBombType type) {
        FruitBombType randomType;
        if (type == FruitBombType.None) {
            randomType = MathUtil.random(1, 2) == 1 ? FruitBombType.Horizon : FruitBombType.Vertical;
        } else {
            randomType = type.ordinal() < FruitBombType.Cross.ordinal() ? FruitBombType.Cross : FruitBombType.UnionJack;
        }
        return randomType;
    }

    /**
     * Flashes two glows at the fruit and bumps its image. A matching bomb spot in the tutorial
     * step sets that spot's bomb; otherwise the fruit's bomb is raised one step by upgradeBomb.
     */
    protected final void playFruitEffect(ElementFruit element) {

        final Image comboHorGlow = SceneUtils.createImage("element/jineng-guangxiao.png");
        boardOverlay.addActor(comboHorGlow);
        comboHorGlow.setOrigin(Align.center);
        comboHorGlow.addAction(Actions.sequence(
                Actions.delay(0.1f),
                Actions.parallel(Actions.scaleTo(6, 6, 0.5f), Actions.fadeOut(0.5f)),
                Actions.removeActor()
        ));
        comboHorGlow.setPosition(element.getCell().getX() + cellWidth / 2, element.getCell().getY() + cellHeight / 2, Align.center);

        final Image comboGlow = SceneUtils.createImage("element/texiao-shuiguo.png");
        boardOverlay.addActor(comboGlow);
        comboGlow.setOrigin(Align.center);
        comboGlow.addAction(Actions.sequence(
                Actions.parallel(Actions.scaleTo(6, 6, 0.5f), Actions.fadeOut(0.5f)),
                Actions.removeActor()
        ));
        comboGlow.setPosition(element.getCell().getX() + cellWidth / 2, element.getCell().getY() + cellHeight / 2, Align.center);

        FruitView fruitView = (FruitView) findOrCreateActor(element);
        fruitView.highlight();

        fruitView.getImage().setOrigin(Align.center);
        // combo效果
        fruitView.getImage().addAction(Actions.sequence(
                Actions.scaleTo(1.15f, 1.15f, 0.2f),
                Actions.scaleTo(1f, 1f, 0.1f)
        ));

        if (this.currentItem != null && this.currentItem.bombSpots.size > 0) {
            for (int i = 0; i < this.currentItem.bombSpots.size; i++) {
                ElementSlot.BombSpot ie = this.currentItem.bombSpots.get(i);
                if (ie.cell == element.getCell()) {
                    element.setBombType(ie.bombType);
                    fruitView.setBombType(element.getBombType());
                    // 立即刷新炸弹显示
                    fruitView.getBombActor().act(0);
                    return;
                }
            }
        }

        // 炸弹水果转图形
        element.setBombType(upgradeBomb(element.getBombType()));
        fruitView.setBombType(element.getBombType());
        // 立即刷新炸弹显示
        fruitView.getBombActor().act(0);
        SoundManager.getInstance().playSound("sound/sound_progress_star.mp3");
    }

    /**
     * While fruits or water are still moving, this queues a poll that reruns the whole step once
     * water is done. updateRetries counts these retries.
     */
    void runRoundActions(final boolean cageOnly) {
        // Moves fruits and water one step in the model.
        levelData.updateFruits();
        levelData.updateWater();
        // If the board is still moving, a poll in the refill phase runs this method again once the
        // pending actors have finished.
        if (!levelData.isFruitsDone() || !levelData.isWaterDone()) {
            this.debugState = "fruit & water action not Done. T:" + this.updateRetries++;
            boolean virtual = ImagePaths.virtual;
            addRoundAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (isWaterDone()) {
                        runRoundActions(cageOnly);
                        return true;
                    }
                    return false;
                }
            }, Round.UpdateFruitAndWater);
        }
        // Restacks the Land actors after the moves.
        refreshScore();

        // With cageOnly, the refill phase waits for the moves, then runs the board's own turn; the
        // round phase then waits until every butterfly has landed.
        if (cageOnly) {
            addRoundAction(new Action() {
                @Override
                public boolean act(float delta) {
                    if (!isWaterDone())
                        return false;
                    finishWaterPhase();
                    return true;
                }
            }, Round.UpdateFruitAndWater);
            addRoundAction(new Action() {
                @Override
                public boolean act(float delta) {
                    return groupList.size == 0;
                }
            }, Round.UpdateRound);

        }
        // Lets the action from createUpdateAction finish.
        processing = true;
    }

    /**
     * Gives the three phases new empty sequences. A master sequence already on dummyActor keeps
     * the old ones, so callers that mean to drop queued work also clear dummyActor.
     */
    final void resetSequences() {
        eliminateSequence = new SequenceAction();
        fruitWaterSequence = new SequenceAction();
        mainSequence = new SequenceAction();
    }

    /**
     * Queues an action in one phase. If no round is running, a master sequence is started on
     * dummyActor. An action added to a phase the running round has already passed is not played in
     * that round.
     */
    void addRoundAction(Action action, Round type) {
        switch (type) {
            case Eliminate:
                eliminateSequence.addAction(action);
                break;
            case UpdateFruitAndWater:
                fruitWaterSequence.addAction(action);
                break;
            case UpdateRound:
                mainSequence.addAction(action);
                break;
        }

        if (dummyActor.getActions().size != 0) {
            return;
        }

        // Master order: eliminations, a wait until comboActors is empty, refills, the water check,
        // round steps, a wait on activeActors and pending moves, then the end-of-round task.
        dummyActor.addAction(Actions.sequence(
                new ActionTask() {
                    @Override
                    public void run() {
                        debugState = "EliminateRound";
                        logDebugState();
                    }
                },
                eliminateSequence,
                new Action() {
                    // The 0.1 s counts down only while comboActors is empty; it is not reset if
                    // the list fills again.
                    private float remaining = 0.1f;

                    @Override
                    public boolean act(float delta) {
                        if (comboActors.size == 0) {
                            remaining -= delta;
                            if (remaining > 0) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                        debugState = "UpdateFruitAndWater";
                        logDebugState();
                        return true;
                    }
                },
                fruitWaterSequence,
                new Action() {
                    @Override
                    public boolean act(float delta) {

                        if (waterLayer != null) {
                            waterLayer.update();
                        }

                        // Watered seeds fly off and count toward achievements and a leaderboard,
                        // and the data is saved. The round is then restarted with a fresh refill
                        // pass followed by the round steps that were still waiting.
                        if (cageElements.size > 0) {
                            for (FallingItem e : cageElements) {
                                waterFlower(e);
                            }
                            int size = cageElements.size;
                            cageElements.clear();

                            Achieves.achievement_water_10_flowers.increaseAchieve(size);
                            Achieves.achievement_water_100_flowers.increaseAchieve(size);
                            Achieves.Achievement_water_them_all.increaseAchieve(size);
                            Achieves.Leaderboard_water_flowers.leaderboardIncreaseAndSubmit(size);

                            GameData.save();
                            SequenceAction action = mainSequence;
                            resetSequences();

                            // Clearing dummyActor ends this master sequence; the two
                            // addRoundAction calls below start a new one.
                            dummyActor.clearActions();

                            addRoundAction(createUpdateAction(), Round.UpdateFruitAndWater);
                            addRoundAction(action, Round.UpdateRound);
                        } else {
                            clearWaterState();
                        }
                        debugState = "UpdateRound";
                        logDebugState();
                        return true;
                    }
                },
                mainSequence,
                new Action() {
                    @Override
                    public boolean act(float delta) {
                        // The final wait: no active actor left and no board move still playing.
                        return activeActors.size > 0 ? false : isWaterDone();
                    }
                },
                new ActionTask() {
                    @Override
                    public void run() {
                        // Phases are reset before the goal check, so whatever finishRound or
                        // onRoundEnd queues forms the next round.
                        resetSequences();
                        finishRound();
                        if (!gameOver) {
                            onRoundEnd();
                        }
                        // A warning when exactly five moves are left; the banner slides in by its
                        // width, stays 2 s and returns.
                        if (!gameOver && GameState.moves == 5) {
                            background.addAction(Actions.sequence(Actions.moveBy(-background.getWidth(), 0, 0.2f), Actions.delay(2f), Actions.moveTo(getWidth(), getHeight() / 2, 0.2f)));
                            SoundManager.getInstance().playSound("sound/sound_time_out.mp3");
                        }
                        debugState = "RoundEND";
                        logDebugState();
                    }
                }
        ));
    }

    /**
     * The goal check at the end of every round. Once the level is won (levelComplete sets gameOver),
     * each closing round goes on to finishLevel, which spends the remaining moves as bonus bombs
     * and then shows the result screen.
     */
    private void finishRound() {
        if (gameOver) {
            finishLevel(this);
        } else {
            checkLevelGoal(this);
        }
    }

    /**
     * Starts the next turn: startNewRound queues the board's own turn for the next round, and a
     * board that leaves no chain of three is shuffled.
     */
    private void onRoundEnd() {
        startNewRound(this);
        findMatchesOrShuffle(this);
    }

    /**
     * True once every fruit and water move started by the board has finished on screen.
     */
    private boolean isWaterDone() {
        return arePendingActorsDone(this);
    }

    /**
     * The water turn of a round: the board's own turn (rotating flowers, mushrooms, vines) and the
     * butterfly flights.
     */
    private void finishWaterPhase() {
        updateRound(this);
    }

    /**
     * No seed was watered in this round's update step: the count of fruit-and-water retries starts
     * over.
     */
    private void clearWaterState() {
        updateRetries = 0;
    }

    private void logDebugState() {
        if (GameConfig.debugMode) {
            System.out.println(debugState);
        }
    }

    /**
     * Starts the round count over at the given value before a fruit-and-water update.
     */
    void resetRound(int count) {
        roundCounter = count;
    }

    // The fruit counts and collected count the day's missions have already taken from this level.
    private int[] missionCounts = new int[6];
    private int missionCollected;

    /**
     * The level has ended, won or lost: the day's missions take this level's results and the
     * data is saved. A level continued after a loss ends again; the missions then take only what
     * was gained since its last end.
     */
    private void endGame() {
        // Missions get only what was gained since the last end. Example: 12 apples at a loss gives
        // 12; after a continue and a second end with 15 apples, the missions get 15 - 12 = 3. The
        // real counts are restored afterwards.
        int[] counts = fruitCounts.clone();
        int collected = collectedCount;
        for (int i = 0; i < counts.length; i++) {
            fruitCounts[i] -= missionCounts[i];
        }
        collectedCount -= missionCollected;
        updateDailyMissions();
        System.arraycopy(counts, 0, fruitCounts, 0, counts.length);
        collectedCount = collected;
        missionCounts = counts;
        missionCollected = collected;
        GameData.save();
    }

    /**
     * Play goes on after a continue (confirmBoosterPanel): the level runs again and the next turn
     * starts.
     */
    private void resumeGame() {
        GameState.inGame = true;
        GameState.levelFinished = false;
        onRoundEnd();
    }

    /**
     * A golden area has landed on the target. The target label follows collectedCount by itself
     * (createHud), so nothing more is shown here.
     */
    private void onGoalCollected() {
    }

    /**
     * Eliminates every element the bomb previews selected. The explosions' own waves then find
     * those cells cleared.
     */
    private void updateAfterExplosions() {
        // Walks a copy, because clearCell removes entries from extraElements.
        for (ElementBase element : new Array<ElementBase>(extraElements)) {
            if (element.getCell() != null) {
                clearCell(element.getCell());
            }
        }
        clearSelections();
    }

    /**
     * Holds the end of the round (through activeActors) until every butterfly group has reached
     * its fruit.
     */
    private void beginAnimation() {
        Actor actor = new Actor();
        actor.addAction(Actions.sequence(new AnimationAction(this), Actions.removeActor()));
        addActor(actor);
        activeActors.add(actor);
    }

    /**
     * True once no butterfly group is in flight.
     */
    boolean updateAnimation() {
        return groupList.size == 0;
    }

    void eliminateFruits(Array<ElementFruit> list) {
        for (int i = 0; i < list.size; i++) {
            eliminateFruit(list.get(i));
        }
    }

    /**
     * Restacks the Land actors in row-major order, top row first, so actors in lower rows draw
     * over those above them. The outer variable counts rows and the inner one columns.
     */
    private void refreshScore() {
        Actor bottomActor;
        // 按行列顺序重排地面元素的层级
        int zIndex = 0;
        for (int col = 0; col < this.board.getRowCount(); col++) {
            for (int row = 0; row < this.board.getColumnCount(); row++) {
                BoardCell cell = this.board.getCell(row, col);
                if (cell != null && !cell.isEmpty()) {
                    ElementBase base = cell.getElement(ElementLevel.Land);
                    if (base != null && (bottomActor = this.getActor(base)) != null) {
                        bottomActor.setZIndex(zIndex++);
                    }
                }
            }
        }
    }

    private void layoutBoard(TargetTracker board, boolean resetPos) {
        // Remembers the board's stage position before the pane is resized and moved.
        Vector2 vector2 = new Vector2(boardContent.getX(), boardContent.getY());
        boardContent.getParent().localToStageCoordinates(vector2);

        // Pane size is the tracker size plus the margin on each side: 7 columns give 7 * 80 + 16 =
        // 576 px.
        boardGroup.setWidth(board.getColumnCount() * cellWidth + (offsetX << 1));
        boardGroup.setHeight(board.getRowCount() * cellHeight + (offsetY << 1));
        scrollPane.setSize(boardGroup.getWidth(), boardGroup.getHeight());

        // layout
        this.scrollPane.setPosition(getWidth() / 2, getHeight() / 2, Align.center);
        this.scrollPane.layout();

        // The visible bounds follow the pane's new position.
        this.minX = scrollPane.getX() - cellWidth;
        this.maxX = scrollPane.getX() + scrollPane.getWidth();
        this.minY = scrollPane.getY() - cellHeight;
        this.maxY = scrollPane.getY() + scrollPane.getHeight() + cellHeight;

        // Puts the board back at its remembered stage position, so the resize does not make the
        // view jump; the slide action then moves it.
        if (resetPos) {
            this.scrollPane.updateVisualScroll();
            boardContent.getParent().stageToLocalCoordinates(vector2);
            boardContent.setPosition(vector2.x, vector2.y);
        }
    }

    /**
     * Flood-fills from the fruit through orthogonal neighbours of the same type. Each neighbour
     * found is removed from cells, so no cell joins two groups; the recursion is as deep as the
     * group is large.
     */
    private void collectConnectedFruits(ElementFruit element, Array<BoardCell> cells, Array<BoardCell> result) {
        BoardCell cell = element.getCell();
        for (Direction dir : Direction.values()) {
            BoardCell neighbor = cell.getNeighbor(dir);
            if (cells.contains(neighbor, true)) {
                ElementFruit neighborFruit = (ElementFruit) neighbor.getElement(ElementLevel.Land);
                if (neighborFruit.getFruitType() == element.getFruitType()) {
                    cells.removeValue(neighbor, true);
                    result.add(neighbor);
                    collectConnectedFruits(neighborFruit, cells, result);
                }
            }
        }
    }

    /**
     * Depth-first search for a path of three cells from target. A neighbour already in the path is
     * skipped, and one in cells joins the path; if its fruit is in fruits, only when its type
     * equals fruitId. A dead branch is undone by removing its last cell, and the search stops as
     * soon as the path holds three cells.
     */
    private void findFruitChain(BoardCell target, Array<BoardCell> cells, Array<ElementFruit> fruits, Array<BoardCell> cells3, int fruitId) {
        Direction[] values = Direction.values();
        for (Direction dir : values) {
            BoardCell neighbor = target.getNeighbor(dir);
            if (cells3.contains(neighbor, true)) {
                continue;
            }
            // cells having fruits
            if (cells.contains(neighbor, true)) {
                ElementFruit neighborFruit = (ElementFruit) neighbor.getElement(ElementLevel.Land);
                if (fruits.contains(neighborFruit, true)) {
                    // 同类食物连接
                    boolean allowLink = neighborFruit.getFruitType() == fruitId;
                    if (allowLink) {
                        cells3.add(neighbor);
                        if (cells3.size >= 3) {
                            return;
                        }
                        findFruitChain(neighbor, cells, fruits, cells3, fruitId);
                        if (cells3.size >= 3) {
                            return;
                        } else {
                            cells3.removeIndex(cells3.size - 1);
                        }
                    }

                } else {
                    cells3.add(neighbor);
                    if (cells3.size >= 3) {
                        return;
                    }
                    findFruitChain(neighbor, cells, fruits, cells3, fruitId);
                    if (cells3.size >= 3) {
                        return;
                    } else {
                        cells3.removeIndex(cells3.size - 1);
                    }
                }
            }
        }
    }

    /**
     * Draws a link line from one cell's centre toward the next. Rows grow downward on screen, so a
     * smaller row gives a positive angle: one column right and one row up gives 45 degrees. A
     * diagonal line is stretched 1.4 times, about the square root of 2, to reach the diagonal
     * neighbour.
     */
    private void connectLine(ElementFruit element, ElementFruit neighborFruit) {
        BoardCell scrBoardCell = element.getCell();
        BoardCell ends = neighborFruit.getCell();

        Image linkLine = SceneUtils.createImage("dialog/lianjiexian.png");
        linkLine.setOrigin(Align.left);
        linkLine.setPosition(scrBoardCell.getX() + cellWidth / 2, scrBoardCell.getY() + cellHeight / 2, Align.left);
        hudLayer.addActor(linkLine);
        fruitImages.add(linkLine);
        float toAngle;
        if (ends.getColumn() < scrBoardCell.getColumn()) {
            if (ends.getRow() < scrBoardCell.getRow()) {
                toAngle = 135;
            } else if (ends.getRow() == scrBoardCell.getRow()) {
                toAngle = 180;
            } else {
                toAngle = -135;
            }
        } else if (ends.getColumn() == scrBoardCell.getColumn()) {
            if (ends.getRow() < scrBoardCell.getRow()) {
                toAngle = 90;
            } else if (ends.getRow() == scrBoardCell.getRow()) {
                toAngle = 0;
            } else {
                toAngle = -90;
            }
        } else {
            if (ends.getRow() < scrBoardCell.getRow()) {
                toAngle = 45;
            } else if (ends.getRow() == scrBoardCell.getRow()) {
                toAngle = 0;
            } else {
                toAngle = -45;
            }
        }
        if (toAngle % 90 != 0) {
            linkLine.setScaleX(cellWidth / linkLine.getWidth() * 1.4f);
        } else {
            linkLine.setScaleX(cellWidth / linkLine.getWidth());
        }
        linkLine.setRotation(toAngle);
    }

    // On destroy levels, shows each covering fruit's remaining count after the pending eliminations
    private void startRound() {
        if(this.levelConfig.getType() == LevelType.Destroy) {
            // Shows each cover's count after the pending hits: one off per chained fruit, and 5
            // more if it carries the pending bomb or is previewed, never below 0. A cover of 8 in
            // a chain of 5 shows 3.
            int count = this.connectedFruits.size;
            Iterator iterator = this.coverFruits.iterator();

            while(iterator.hasNext()) {
                ElementFruit e = (ElementFruit)iterator.next();
                FruitView actor = (FruitView)this.findOrCreateActor(e);
                int score = e.getCoverLevel();
                if(this.connectedFruits.contains(e, true)) {
                    score -= count;
                }

                if(this.selectedFruit == e && this.bombType != FruitBombType.None) {
                    score -= 5;
                }

                if(this.extraElements.contains(e, true)) {
                    score -= 5;
                }

                if(score < 0) {
                    score = 0;
                }

                actor.setScore(score);
            }
        }

    }

    /**
     * Refreshes the view of every LockedElement on the current tracker.
     */
    void endRound() {
        for(int y = 0; y < this.board.getRowCount(); ++y) {
            for(int x = 0; x < this.board.getColumnCount(); ++x) {
                BoardCell cell = this.board.getCell(x, y);
                if(ElementBase.hasLand(cell)) {
                    ElementBase element = cell.getElement(ElementLevel.Land);
                    if(element instanceof LockedElement) {
                        LockedView actor = (LockedView)this.findOrCreateActor(element);
                        actor.refresh();
                    }
                }
            }
        }

    }

    /**
     * Undoes a preview. The highlight tile, which selectElement keyed by the view, is removed, and
     * the pulse is stopped and the scale reset. With resetScale, a fruit's view also shows its
     * model's bomb again.
     */
    private void resetElement(ElementBase element, boolean resetScale) {
        Actor ele = this.findOrCreateActor(element);
        Actor actor = this.getActor(ele);
        if(actor != null) {
            actor.remove();
            this.actorMap.remove(ele);
        }

        if(element instanceof ElementKey) {
            SlotView actor1 = (SlotView)ele;
            actor1.clearView();
        } else if(element instanceof ElementFruit) {
            FruitView actor2 = (FruitView)ele;
            actor2.getImage().clearActions();
            actor2.getImage().setScale(1.0F);
            if(resetScale) {
                actor2.setBombType(((ElementFruit)element).getBombType());
            }
        } else if(element instanceof GroundElement) {
            ele.clearActions();
            ele.setScale(1.0F);
        } else if(element instanceof LockedElement) {
            ele.clearActions();
            ele.setScale(1.0F);
        } else if(element instanceof StoneElement) {
            ele.clearActions();
            ele.setScale(1.0F);
        }

    }

    /**
     * Marks an element for removal with a pulse between scale 1.0 and 1.1, 0.5 s each way, forever
     * until resetElement. For fruits only the inner image pulses.
     */
    private void addEliminateAction(ElementBase element) {
        Actor ele = this.findOrCreateActor(element);
        ele.setOrigin(1);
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
        } else if(element instanceof StoneElement) {
            ele.addAction(repeatAction);
        }

    }

    /**
     * Previews a bomb: every cell in its reach is selected. Vertical reaches up and down, Horizon
     * left and right, Cross all four, and UnionJack every Direction value.
     */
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

    /**
     * Selects an element once: it pulses, gets a blinking highlight tile, and the tile is keyed by
     * its view for resetElement. A bomb fruit hit this way previews its own blast too, so chains
     * of bombs show in full.
     */
    private void selectElement(ElementBase element, Direction dir) {
        if(!this.extraElements.contains(element, true)) {
            this.addEliminateAction(element);
            this.extraElements.add(element);
            Image image = SceneUtils.createImage("element/tileSelect.png");
            this.elementGroup.addActor(image);
            BoardCell cell = element.getCell();
            image.setSize(this.cellWidth, this.cellHeight);
            image.setPosition(cell.getX(), cell.getY());
            Actor ele = this.findOrCreateActor(element);
            this.putActor(ele, image);
            image.addAction(Actions.repeat(-1, Actions.sequence(Actions.fadeOut(0.4F), Actions.fadeIn(0.4F))));
            if(element instanceof ElementFruit) {
                ElementFruit fruit = (ElementFruit)element;
                if(fruit.getBombType() != FruitBombType.None) {
                    FruitView view = (FruitView)this.findOrCreateActor(fruit);
                    // A line bomb hit along its own axis fires across it instead
                    if(fruit.getBombType().ordinal() < FruitBombType.Cross.ordinal()) {
                        if((dir == Direction.Down || dir == Direction.Up) && fruit.getBombType() == FruitBombType.Vertical) {
                            view.setBombType(FruitBombType.Horizon);
                        } else if((dir == Direction.Left || dir == Direction.Right) && fruit.getBombType() == FruitBombType.Horizon) {
                            view.setBombType(FruitBombType.Vertical);
                        }
                    }

                    this.explodeBomb(cell, view.getBombType());
                }
            }
        }

    }

    /**
     * Walks up to the tracker's step limit from the start cell in one direction. Uncaged fruits
     * outside the chain are selected, as are obstacles not already marked by the chain.
     */
    private void collectInDirection(Direction dir, BoardCell startCell) {
        int maxSteps = this.board.getMaxSteps(startCell);

        for(int i = 1; i <= maxSteps; ++i) {
            BoardCell cell = startCell.getNeighbor(dir, i);
            if(this.board.canSelect(cell, false)) {
                ElementBase element = cell.getElement(ElementLevel.Land);
                if(element != null && !this.extraElements.contains(element, true)) {
                    if(element instanceof ElementFruit && !(element instanceof ElementKey)) {
                        if(!this.connectedFruits.contains((ElementFruit)element, true)) {
                            if(((ElementFruit)element).getCageType() != ElementFruit.CageType.Cage) {
                                this.selectElement(element, dir);
                            }
                        }
                    } else if((element instanceof GroundElement || element instanceof LockedElement || element instanceof StoneElement) && !this.elements.contains(element, true)) {
                        this.selectElement(element, dir);
                    }
                }
            }
        }

    }

    /**
     * Leaving the stage disposes the background frame buffers; the shared score buffers are kept
     * in Assets.
     */
    @Override
    protected final void setParent(Group parent) {
        super.setParent(parent);
        if(parent == null) {
            System.out.println("Dispose FBO..");
            if(this.frameBuffers.size > 0) {
                Iterator iterator = this.frameBuffers.iterator();

                while(iterator.hasNext()) {
                    FrameBuffer fbo = (FrameBuffer)iterator.next();
                    fbo.dispose();
                }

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

    /**
     * Drops all bomb and tool previews and their highlight tiles.
     */
    final void clearSelections() {
        this.elementGroup.clear();
        Iterator iterator = this.extraElements.iterator();

        while(iterator.hasNext()) {
            ElementBase element = (ElementBase)iterator.next();
            this.resetElement(element, true);
        }

        this.extraElements.clear();
    }

    // Hides land elements whose cells lie outside the visible bounds
    final void updateVisibility() {
        for(int i = 0; i < this.levelData.getRows(); ++i) {
            for(int j = 0; j < this.levelData.getColumns(); ++j) {
                BoardCell cell = this.levelData.getCell(j, i);
                if(cell != null && !cell.isEmpty()) {
                    this.tmpVector.set(cell.getX(), cell.getY());
                    // Cell positions are local to boardOverlay and are converted to stage space
                    // before comparing with the bounds.
                    this.boardOverlay.localToStageCoordinates(this.tmpVector);
                    if(this.tmpVector.x < this.minX || this.tmpVector.x > this.maxX || this.tmpVector.y < this.minY || this.tmpVector.y > this.maxY) {
                        this.setElementVisible(cell, false);
                    } else {
                        this.setElementVisible(cell, true);
                    }
                }
            }
        }

    }

    /**
     * Does nothing when the visibility is unchanged, so a fruit's overlay is switched only on a
     * real change.
     */
    private void setElementVisible(BoardCell cell, boolean visible) {
        ElementBase element = cell.getElement(ElementLevel.Land);
        if(element != null) {
            Actor actor = this.getActor(element);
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

    /**
     * Set by every fruit-and-water update (runRoundActions); the action from createUpdateAction ends
     * on it.
     */
    private boolean processing;

    /**
     * Static helpers that give the update action access to the private flags.
     */
    static boolean isProcessing(GameLayer layer) {
        return layer.processing;
    }

    static void setProcessing(GameLayer layer, boolean processing) {
        layer.processing = processing;
    }

    static void setComboCount(GameLayer layer, int count) {
        layer.comboCount = count;
    }

    /**
     * Refills the board, then ends once that update has run.
     */
    public final Action createUpdateAction() {
        final GameLayer layer = this;
        return Actions.sequence(new ResetRoundTask(this), new Action() {
            @Override
            public final boolean act(float delta) {
                // Finishes, and resets comboCount and the flag, only once runRoundActions has set
                // processing.
                boolean result = false;
                if(GameLayer.isProcessing(layer)) {
                    GameLayer.setComboCount(layer, 0);
                    GameLayer.setProcessing(layer, false);
                    result = true;
                }

                return result;
            }
        });
    }

    // Lets the player drag a booster icon from the item bar onto a board cell.
    final class ItemClickListener extends InputListener {
        final GameLayer layer = GameLayer.this;
        /**
         * The board cell under the drag point, or null when the point is off the board.
         */
        BoardCell targetCell;
        private BoardCell hoveredCell;
        /**
         * The cell is picked 60 px above the touch point, and the icon is drawn at the same
         * height.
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
            // createHud passes the slot number plus one, so slot 1 has itemId 2 and drags
            // boosterIcons[0].
            dragImage = GameLayer.this.boosterIcons[itemId - 2];
            originX = dragImage.getX();
            originY = dragImage.getY();
            // Offsets that place the dragged icon relative to the touch point inside the slot
            // background.
            offsetX = dragImage.getX() - dragActor.getWidth() / 2.0F + 5.0F;
            offsetY = dragImage.getY() - dragActor.getHeight() / 2.0F - 10.0F + dragOffsetY;
        }

        /**
         * Converts a slot-local point to boardContent coordinates, then to a column and a flipped
         * row. With 9 rows, the point (170, 250) gives column 2 and row 9 - 3 - 1 = 5.
         */
        private void updateTargetCell(float x, float y) {
            tempPoint.set(x, dragOffsetY + y);
            dragActor.localToStageCoordinates(tempPoint);
            GameLayer.this.boardContent.stageToLocalCoordinates(tempPoint);
            if (!(tempPoint.x < 0.0F) && !(tempPoint.y < 0.0F)) {
                int column = (int) tempPoint.x / GameLayer.this.cellWidth;
                int row = GameLayer.this.levelData.getRows() - (int) tempPoint.y / GameLayer.this.cellHeight - 1;
                targetCell = GameLayer.this.levelData.getCell(column, row);
            } else {
                targetCell = null;
            }
        }

        /**
         * Counts down from 5 to 0 over the slot in 0.1 s steps, with a sound on each tick. The
         * label is in activeActors, so input stays locked while it plays.
         */
        private void playCountdownEffect() {
            NumberLabel label = new NumberLabel();
            // Character codes 48 to 53 are '0' to '5'.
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
            label.setUserObject(5);
            label.addAction(Actions.sequence(Actions.delay(0.1F),
                    Actions.repeat(5, Actions.sequence(new ActionTask() {
                @Override
                public final void run() {
                    int remaining = ((Integer) label.getUserObject()).intValue() - 1;
                    label.setUserObject(remaining);
                    label.setText(String.valueOf(remaining));
                    SoundManager.getInstance().playSound("sound/sound.flytopbar.mp3");
                }
            }, Actions.delay(0.1F))), Actions.fadeOut(0.2F), Actions.removeActor()));
            GameLayer.this.activeActors.add(label);
            // Five "1" flashes, started 0.1 s apart, each fly to movesLabel and add one to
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
                flash.getColor().a = 0.0F;
                flash.addAction(Actions.sequence(Actions.delay(index * 0.1F),
                        Actions.parallel(Actions.scaleTo(1.0F, 1.0F, 0.1F), Actions.fadeIn(0.1F),
                        Actions.moveBy(-50.0F, 50.0F, 0.1F)),
                        Actions.moveToAligned(GameLayer.this.movesLabel.getX() + GameLayer.this.movesLabel.getWidth() / 2.0F,
                        GameLayer.this.movesLabel.getY() + GameLayer.this.movesLabel.getHeight() / 2.0F, 1, 0.2F),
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
            // Only when areBothZero holds for the touch, the level is running and no round is in
            // progress.
            if (SceneUtils.areBothZero(pointer, button) && !GameLayer.this.gameOver && !GameLayer.this.inputLocked) {
                if (GameLayer.this.currentItem == null) {
                    // Out of stock: the item bar and coinPanel are shown instead. The method
                    // returns false, so this listener gets no drag or release for the touch.
                    if (GameData.getBooster(itemId).getIntValue() <= 0) {
                        GameLayer.this.boosterShop.select(ItemType.values()[itemId - 1]);
                        GameLayer.this.boosterShop.refresh();
                        GameLayer.this.coinPanel.setVisible(true);
                        GameLayer.this.coinPanel.collapse();
                        return handled;
                    }
                    // StepHand needs no drag: it is spent on the tap.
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
                // The icon follows the touch, and the cell under it is picked.
                dragImage.setPosition(offsetX + x, offsetY + y);
                updateTargetCell(x, y);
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
                // Selection is rebuilt only when the cell under the drag changes. Shovel takes one
                // cell, Saw its column, Hammer its row, and Bomb the cell and its neighbours in
                // every Direction value.
                if (hoveredCell != targetCell) {
                    GameLayer.this.clearSelections();
                    hoveredCell = targetCell;
                    // Cells the tracker does not allow to be selected cancel the target.
                    if (targetCell != null && GameLayer.this.board.canSelect(targetCell, true)) {
                        ElementBase element = targetCell.getElement(ElementLevel.Land);
                        if (itemId == ItemType.Shovel.getItemId()) {
                            if (!isRemovable(targetCell)) {
                                hoveredCell = null;
                                targetCell = null;
                                return;
                            }
                            GameLayer.this.selectElement(element, null);
                        } else {
                            if (itemId == ItemType.Saw.getItemId()) {
                                if (isRemovable(targetCell)) {
                                    GameLayer.this.selectElement(element, null);
                                }
                                GameLayer.this.collectInDirection(Direction.Up, targetCell);
                                GameLayer.this.collectInDirection(Direction.Down, targetCell);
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
                            // Items other than these four select nothing.
                            if (itemId != ItemType.Bomb.getItemId()) {
                                return;
                            }
                            if (isRemovable(targetCell)) {
                                GameLayer.this.selectElement(element, null);
                            }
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
                // Dropped off the board: the icon snaps back and nothing is used.
                if (targetCell == null) {
                    dragImage.setPosition(originX, originY);
                } else {
                    if (GameLayer.this.currentItem == null) {
                        GameData.getBooster(itemId).decreaseValue(1.0F);
                    } else {
                        // In a tutorial step the item must be dropped on the step's last cell;
                        // otherwise nothing is used.
                        if (targetCell != GameLayer.this.currentItem.cells.get(GameLayer.this.currentItem.cells.size - 1)) {
                            dragImage.setPosition(originX, originY);
                            return;
                        }
                        GameLayer.this.initRounds();
                    }
                    // Each tool animates over the target and adds a wait in the elimination phase
                    // until its image is removed, then the tool's clear task. The board jolts 6 px
                    // as the tool hits.
                    AdManager.trackUseItem(itemId);
                    if (itemId == ItemType.Shovel.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Shovel));
                        GameLayer.this.boardOverlay.addActor(image);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        GameLayer.this.activeActors.add(image);
                        image.addAction(Actions.sequence(Actions.moveBy(100.0F, 100.0F, 0.4F, Interpolation.circleOut),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.moveBy(-80.0F, -80.0F, 0.4F, Interpolation.circleIn),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.fadeOut(0.2F), Actions.removeActor()));
                        GameLayer.this.addRoundAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // the round goes on once the tool animation has removed the image
                                return image.getParent() == null;
                            }
                        }, Round.Eliminate);
                        GameLayer.this.addRoundAction(new ShovelClearTask(this), Round.Eliminate);
                    } else if (itemId == ItemType.Saw.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Saw));
                        Image image1 = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Saw));
                        GameLayer.this.boardOverlay.addActor(image);
                        GameLayer.this.boardOverlay.addActor(image1);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        image1.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image1.setOrigin(1);
                        image1.setScale(-1.0F);
                        image.moveBy(-30.0F, 200.0F);
                        image1.moveBy(30.0F, -200.0F);
                        image.getColor().a = 0.0F;
                        image1.getColor().a = 0.0F;
                        Image image2 = SceneUtils.createImage("element/texiao-shuiguo.png");
                        image2.setOrigin(1);
                        image2.getColor().a = 0.0F;
                        GameLayer.this.boardOverlay.addActor(image2);
                        image2.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image2.addAction(Actions.sequence(Actions.delay(0.4F),
                                Actions.parallel(Actions.scaleTo(0.04F, 5.0F, 0.1F), Actions.fadeIn(0.1F)),
                                Actions.fadeOut(0.4F), Actions.removeActor()));
                        image.addAction(Actions.sequence(Actions.fadeIn(0.4F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                },
                                Actions.moveBy(0.0F, -400.0F, 0.1F), Actions.delay(0.4F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                },
                                Actions.fadeOut(0.2F), Actions.removeActor()));
                        image1.addAction(Actions.sequence(Actions.fadeIn(0.4F), Actions.moveBy(0.0F, 400.0F, 0.1F),
                                Actions.delay(0.4F), Actions.fadeOut(0.2F), Actions.removeActor()));
                        GameLayer.this.addRoundAction(new Action() {
                            @Override
                            public boolean act(float delta) {
                                // the round goes on once the tool animation has removed the image
                                return image.getParent() == null;
                            }
                        }, Round.Eliminate);
                        GameLayer.this.addRoundAction(new SawClearTask(this), Round.Eliminate);
                    } else if (itemId == ItemType.Hammer.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Hammer));
                        Image image1 = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Hammer));
                        GameLayer.this.boardOverlay.addActor(image);
                        GameLayer.this.boardOverlay.addActor(image1);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        image1.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image1.setOrigin(1);
                        image1.setScaleX(-1.0F);
                        image.moveBy(200.0F, -10.0F);
                        image1.moveBy(-200.0F, 10.0F);
                        image.getColor().a = 0.0F;
                        image1.getColor().a = 0.0F;
                        Image image2 = SceneUtils.createImage("element/texiao-shuiguo.png");
                        image2.setOrigin(1);
                        image2.getColor().a = 0.0F;
                        GameLayer.this.boardOverlay.addActor(image2);
                        image2.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image2.addAction(Actions.sequence(Actions.delay(0.4F),
                                Actions.parallel(Actions.scaleTo(5.0F, 0.04F, 0.1F), Actions.fadeIn(0.1F)),
                                Actions.fadeOut(0.4F), Actions.removeActor()));
                        image.addAction(Actions.sequence(Actions.fadeIn(0.4F), Actions.moveBy(-400.0F, 0.0F, 0.1F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
                                                Actions.moveBy(0.0F, -6.0F, 0.05F), Actions.moveBy(0.0F, 6.0F, 0.05F)));
                                    }
                                }, Actions.delay(0.4F),
                                new ActionTask() {
                                    @Override
                                    public final void run() {
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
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
                        GameLayer.this.addRoundAction(new HammerClearTask(this), Round.Eliminate);
                    } else if (itemId == ItemType.Bomb.getItemId()) {
                        Image image = SceneUtils.createImage(ImagePaths.getItemPicPath(ItemType.Bomb));
                        GameLayer.this.boardOverlay.addActor(image);
                        image.setPosition(targetCell.getX() + GameLayer.this.cellWidth / 2, targetCell.getY() + GameLayer.this.cellHeight / 2, 1);
                        image.setOrigin(1);
                        GameLayer.this.activeActors.add(image);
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
                                        GameLayer.this.boardContent.addAction(Actions.sequence(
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
                        GameLayer.this.addRoundAction(new BombToolExplodeTask(this), Round.Eliminate);
                    } else {
                        ItemType.StepHand.getItemId();
                    }
                    // Every use then refills the board and, on Golden levels, collects cleared
                    // golden areas.
                    dragImage.setPosition(originX, originY);
                    GameLayer.this.addRoundAction(GameLayer.this.createUpdateAction(), Round.UpdateFruitAndWater);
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
}
