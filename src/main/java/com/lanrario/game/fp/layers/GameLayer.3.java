package com.lanrario.game.fp.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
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
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.evvebex.ads.AdManager;
import com.lanrario.fruitparty.achieve.FruitView;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.Directions;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.FruitBombType;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.Guide;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.data.element.ts.ElementBubble;
import com.lanrario.g.fp.data.element.ts.ElementCage;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.FruitEvent;
import com.lanrario.g.fp.data.element.ts.Tile;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.g.fp.state.LayerHelper;
import core.ui.factory.UiFactory;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.event.Callback;
import p.sunmes.les.event.EventHandler;
import p.sunmes.les.event.EventMapper;
import p.sunmes.les.manager.Assets;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.scene.MathUtil;
import p.sunmes.les.util.SceneUtils;

import java.util.HashMap;
import java.util.Map;

public final class GameLayer extends Group{
	static final String imgDialogGood = "dialog/good.png";
	static final String imgDialogGreat = "dialog/great.png";
	static final String imgDialogExclent = "dialog/exclent.png";
	static final String imgDialogUnbilievable= "dialog/unbilievable.png";
	static final String imgDialogTarget = "dialog/target.png";

	NumberLabel movesLabel;
	boolean pendingReset;
	private Batch fboBatch;
	private FruitBombType bombType;
	boolean gameOver;
	ElementBoard levelData;
	TargetTracker board;
	GameController elementLayer;
	LevelConfig levelConfig;
	Image background;
	Guide.Step guideStep;
	LayerListener hud;
	float animSpeed = 0.08f;
	Group boardGroup2 = new Group();
	Group boardCache = new Group();
	Group bottomLayer = new Group();
	Group boardGroup3 = new Group();
	Map<Object, Actor> actorMap = new HashMap<Object, Actor>();
	Array<Actor> activeActors = new Array<Actor>();
	Array<Group> groupList = new Array<Group>();
	Array<Actor> pendingActors = new Array<Actor>();
	Actor dummyActor = new Actor();

	Array<BoardCell> elementList = new Array<BoardCell>();
	
	private Array<ElementFruit> connectedFruits = new Array<ElementFruit>();
	Array<ElementFruit> pendingFruits = new Array<ElementFruit>();
	private Array<ElementBase> extraElements = new Array<ElementBase>();
	Array<ElementFruit> bombFruits = new Array<ElementFruit>();
	
	Array<BoardCell> cells = new Array<BoardCell>();

	private Array<FallingItem> cageElements = new Array<FallingItem>();

	private boolean connecting = false;
	
	String debugState = "";
	
	private boolean touchLocked = false;
	
	EventHandler<InputEvent> inputEvents;
	
	private boolean inputLocked;
	
	int offsetX;
	int offsetY;
	
	private EventHandler<FruitEvent> putTo;
	
	private EventMapper<ElementFruit, Array<BoardCell>> fruitListener;
	
	private EventHandler<FallingItem> cageEvents;
	
	private EventHandler<Tile> tiliListener;
	
	ElementBase[] neighborElements;

	private EventHandler<BoardCell> elementEvents;

	private EventHandler<BoardCell> tapListener;

	private EventMapper<ElementFruit, Integer> fruitCountEvents;

	private EventHandler<BoardCell> hoverListener;

	Array<BoardCell> matchedCells;

	int roundCounter;

	private Array<Array<BoardCell>> cellGroups;

	private InputListener touchListener;

	private Vector2 tmpVector;

	private FrameBuffer scoreBuffer10;
	private FrameBuffer scoreBuffer100;
	private FrameBuffer scoreBuffer200;
	private FrameBuffer scoreBuffer400;

	private Label scoreLabel;

	enum Round {
		Eliminate, UpdateFruitAndWater, UpdateRound
	}

	/**
	 * Ends the current drag: a chain of at least three fruits (matching the guide path
	 * when a guide is active) uses one move and is eliminated, otherwise the selection is cleared.
	 */
	static void finishConnection(GameLayer layer) {
		if (layer.connectedFruits.size < 3) {
			layer.clearSelection();
		} else {
			if (layer.dummyActor.hasActions()) {
				System.out.println("AnimationActor has action!. Something wrrong.");
			}
			if (layer.guideStep != null) {
				// A guided move must match the guide path cell for cell and in order. Otherwise
				// the selection is dropped and no move is spent.
				if (layer.connectedFruits.size != layer.guideStep.path.size) {
					layer.clearSelection();
					return;
				}
				for (int i = 0; i < layer.connectedFruits.size; i++) {
					if (layer.connectedFruits.get(i).getCell() != layer.guideStep.path.get(i)) {
						layer.clearSelection();
						return;
					}
				}
				layer.completeGuideStep();
			}
			layer.connecting = false;
			if (layer.connectedFruits.size != 0) {
				// Each extra fruit that already has a bomb takes the bomb type its view currently
				// shows.
				for (ElementBase element : layer.extraElements) {
					if (element instanceof ElementFruit) {
						ElementFruit fruit = (ElementFruit) element;
						if (fruit.getBombType() != FruitBombType.None) {
							fruit.setBombType(((FruitView) layer.getActor(fruit)).getBombType());
						}
					}
				}
				GameState.movesLeft--;
				layer.movesLabel.act(0);
				// the moves label shakes when few moves are left
				Action action = GameState.movesLeft < 6
						? Actions.sequence(Actions.moveBy(-5, 0, 0.025f),
								Actions.repeat(8,
										Actions.sequence(Actions.moveBy(10, 0, 0.025f), Actions.moveBy(-10, 0, 0.025f))),
								Actions.moveBy(10, 0, 0.025f), Actions.moveBy(-5, 0, 0.025f))
						: Actions.delay(0.3f);
				// The bottom origin makes the label grow upward from its baseline.
				layer.movesLabel.setOrigin(Align.bottom);
				layer.movesLabel.addAction(Actions.sequence(Actions.scaleTo(1.5f, 1.5f, 0.15f, Interpolation.circleIn), action,
						Actions.scaleTo(1, 1, 0.15f, Interpolation.circleIn)));
				// Praise tiers follow the bomb count: 4 or more, 3, 2, 1. With no bombs there is
				// no praise and no sound.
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
				SequenceAction eliminateAction = new SequenceAction();
				// matchedCells and pendingFruits hold data for one move only, so they are emptied
				// before the chain is consumed.
				layer.matchedCells.clear();
				layer.pendingFruits.clear();
				// Taking from index 0 keeps drag order, so fruits vanish in the order they were
				// connected. Example: a 5-fruit chain with no bomb gets 4 gaps of 0.1 s plus a
				// trailing 0.1 s, for 0.5 s. With a bomb it gets 3 gaps of 0.1 s, 0.2 s after the
				// last fruit, and the trailing 0.1 s, for 0.6 s.
				while (layer.connectedFruits.size != 0) {
					ElementFruit fruit = layer.connectedFruits.removeIndex(0);
					if (fruit.getCageType() == ElementFruit.CageType.Cage) {
						layer.pendingFruits.add(fruit);
					}
					if (fruit.getBombType() != FruitBombType.None) {
						fruit.setBombType(FruitBombType.None);
					}
					eliminateAction.addAction(new EliminateFruitAction(layer, fruit));
					if (layer.connectedFruits.size == 0) {
						// the last fruit of the chain takes the bomb the chain earned
						if (layer.bombType != FruitBombType.None) {
							// This is set after the fruit's EliminateFruitAction is created and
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
				// Elimination must be queued before the fruit and water update.
				layer.addRoundAction(eliminateAction, Round.Eliminate);
				layer.addRoundAction(new UpdateFruitAndWaterAction(layer), Round.UpdateFruitAndWater);
			}
		}
	}

	public GameLayer() {  
		inputEvents = LayerHelper.createBackKeyListener(new Callback() {
			@Override
			public final void call() {
				hud.onBackPressed();
			}
		});
		inputLocked = false;
		offsetX = 8;
		offsetY = 8;
		putTo = new EventHandler<FruitEvent>(){

			@Override
			public final void handle(FruitEvent cell) {
				getView(cell.getCell(), ElementLevel.Base, bottomLayer).setVisible(false);
				BoardCell park = cell.getCell();
				// A cell whose Land element is a cage is deferred to elementList instead of being
				// processed right away.
				if (park.get(ElementLevel.Land) instanceof ElementCage) {
					elementList.add(park);
				} else {
					elementLayer.process(cell.getCell());
				}
			}		
		};
		fruitListener = new FruitMatchListener(this);
		cageEvents = new EventHandler<FallingItem>(){
			@Override
			public final void handle(FallingItem cell) {
				// Identity comparison keeps each falling item listed once.
				if(!cageElements.contains(cell, true)){				
					cageElements.add(cell);
				}
			}
		};
		tiliListener = new TileListener(this);
		neighborElements = new ElementBase[8];
		elementEvents = new EventHandler<BoardCell>() {
			
			@Override
			public final void handle(BoardCell e) {
				// Both passes are needed: all eight neighbours are read and prepared before any is
				// moved, so a move cannot overwrite a neighbour that has not been read yet.
				for (int i = 0; i < 8; i++) {
					ElementBase b = e.getNeighbor(Directions.eightDirections[i]).get(ElementLevel.Land);
					if (b != null) {
						b.prepareMove();
					}
					neighborElements[i] = b;					
				}
				// Only one 0.3 s delay is queued while pendingReset stays set, however many
				// conveyors fire in the same round.
				if (!pendingReset) {
					pendingReset = true;
					addRoundAction(Actions.delay(0.3f), Round.UpdateFruitAndWater);
				}

				SoundManager.getInstance().playSound("sound/sound.conveyor.move.mp3");

				// The element taken from direction i moves to the neighbour in
				// eightDirectionsRotated[i], over 0.3 s to match the queued round delay.
				for (int i = 0; i < 8; i++) {
					BoardCell source = e.getNeighbor(Directions.eightDirectionsRotated[i]);
					ElementBase b = neighborElements[i];
					if (b != null) {
						moveElement(b, source, 0.3f);
					}
				}
			}
		};
		tapListener = new CellTapListener(this);
		fruitCountEvents = new FruitCountListener(this);
		hoverListener = new EventHandler<BoardCell>(){
			
			@Override
			public final void handle(BoardCell e) {
				ElementBase element = e.get(ElementLevel.Land);
				// Bubbles are excluded, and locked fruits are left unchanged.
				if (element != null 
						&& element instanceof ElementFruit
						&& !(element instanceof ElementBubble)
						) {
					ElementFruit fruit = (ElementFruit) element;
					if (!fruit.isLocked()) {
						fruit.setCageType(ElementFruit.CageType.Vine);
						((FruitView) getActor(fruit)).playVineAnimation();
					}
				}
			}
		};
		matchedCells = new Array<BoardCell>();
		roundCounter = 0;
		cellGroups = new Array<Array<BoardCell>>();
		touchListener = new InputListener() {
			@Override
			public final void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				if (SceneUtils.isValidPointer(pointer) && connecting) {
					Object userObject = event.getListenerActor().getParent().getUserObject();
					if (userObject != null) {
						ElementFruit fruit = (ElementFruit) userObject;
						if (connectedFruits.contains(fruit, true)) {
							// Dragging back onto a fruit already in the chain trims the chain
							// after it. A new fruit must match the first fruit's type and pass
							// canConnect.
							unselectAfter(fruit);
						} else if (fruit.getFruitType() == connectedFruits.get(0).getFruitType() && canConnect(fruit)) {
							selectFruit(fruit);
						}
					}
				}
			}

			@Override
			public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (!SceneUtils.isValidTouch(pointer, button)) {
					return false;
				}
				// A new touch always drops the old selection. It returns true only on a fruit, so
				// only then does this listener get the drag and touchUp.
				clearSelection();
				Object userObject = event.getListenerActor().getParent().getUserObject();
				if (userObject != null) {
					ElementFruit fruit = (ElementFruit) userObject;
					selectFruit(fruit);
					connecting = true;
					return true;
				}
				return false;
			}

			@Override
			public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (SceneUtils.isValidTouch(pointer, button)) {
					finishConnection(GameLayer.this);
				}
			}
		};
		tmpVector = new Vector2();
		UiFactory.setGameLayer(this);
		createLayers();
		createBoard();
		addActor(dummyActor);
		// score numbers are rendered once into frame buffers
		NumberLabel label = UiFactory.createNumberLabel();
		label.setAlignment(Align.center);
		label.setPosition(40, 20, Align.center);
		// The camera matches the 80×40 buffer exactly, so the label centred at (40, 20) fills it.
		OrthographicCamera camera = new OrthographicCamera(80, 40);
		camera.position.set(40, 20, 0);
		camera.update();
		label.setText("10");
		scoreBuffer10 = renderToFrameBuffer("fboScore10", label, camera);
		label.setText("100");
		scoreBuffer100 = renderToFrameBuffer("fboScore100", label, camera);
		label.setText("200");
		scoreBuffer200 = renderToFrameBuffer("fboScore200", label, camera);
		label.setText("400");
		scoreBuffer400 = renderToFrameBuffer("fboScore400", label, camera);
		// FrameBuffer.end restores the full back-buffer viewport, so the stage viewport has to be
		// applied again after the score renders.
		UiFactory.viewport.apply();
		createHud();
		GameState.inGame = true;
		addActor(LayerHelper.createActor(new LayerTask(this)));
		SoundManager.getInstance().playMusic("sound/bg.mp3");
		AdManager.getInstance().onGameStart();
		GameState.levelFinished = false;
		setupLevel();
		Actor idleActor = new Actor();
		addActor(idleActor);
		// every two seconds a random idle fruit plays an animation
		idleActor.addAction(new Action() {
			private float timer = 2;

			@Override
			public final boolean act(float delta) {
				timer -= delta;
				if (timer <= 0) {
					timer = 2;
					if (!boardGroup2.hasActions() && !inputLocked && !dummyActor.hasActions()) {
						Array<ElementFruit> idleFruits = new Array<ElementFruit>();
						for (BoardCell cell : cells) {
							ElementBase element = cell.get(ElementLevel.Land);
							if (element != null && element instanceof ElementFruit && element.isReady()) {
								ElementFruit fruit = (ElementFruit) element;
								if (fruit.getCageType() == ElementFruit.CageType.None && fruit.getBombType() == FruitBombType.None) {
									idleFruits.add(fruit);
								}
							}
						}
						if (idleFruits.size > 0) {
							ElementFruit fruit = idleFruits.get(MathUtil.random(idleFruits.size));
							FruitView view = (FruitView) getActor(fruit);
							// Fruits on the target row always play the normal idle animation.
							if (fruit.getCell().getRow() != board.getTargetRow() && MathUtil.random(2) == 1) {
								view.playAltIdleAnimation();
							} else {
								view.playIdleAnimation();
							}
						}
					}
				}
				return false;
			}
		});
		scoreLabel = UiFactory.createLabel();
		scoreLabel.setFontScale(0.7f);
		scoreLabel.setWrap(false);
		boolean enhance = ImagePaths.enhance;
	}

	private Actor findActor(Object key) {
		return actorMap.get(key);
	}

	private void putActor(Object key, Actor actor) {
		actorMap.put(key, actor);
	}

	@Override
	public final void act(float delta) {
		// Touch state is settled before super.act, so it reflects actions left over from the
		// previous frame.
		buildHud();
		
		// Visibility is refreshed only while the board group animates.
		if (boardGroup2.hasActions()) {
			updateVisibility();
		}
		super.act(delta);
	}

	private void buildHud() {
		// After game over, touch is disabled once and the busy check is skipped.
		if (gameOver) {
			if (boardGroup2.isTouchable()) {
				SceneUtils.disableTouch(boardGroup2);
				debugState = "GameOver";
				boolean enhance = ImagePaths.enhance;
			}
			return;
		} else {			
			// The board is busy if any tracked actor still has actions, any pending actor exists,
			// or the dummy actor has actions.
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
			inputLocked = touchLocked = b1;
			boolean enhance = ImagePaths.enhance;
			// Touch is toggled only on a change of state, so it is not reapplied every frame.
			if (b1) {
				if (boardGroup2.isTouchable()) {
					SceneUtils.disableTouch(boardGroup2);
				}
			} else {
				if (!boardGroup2.isTouchable()) {
					SceneUtils.enableTouch(boardGroup2);
				}
			}
		}
		
	}

	private FrameBuffer renderToFrameBuffer(String key, NumberLabel label, Camera cam) {
		// Buffers are cached in Assets by key, so repeated calls reuse one buffer and only redraw
		// it.
		FrameBuffer fields = (FrameBuffer) Assets.getInstance().get(key);
		if (fields == null) {
			fields = new FrameBuffer(Pixmap.Format.RGBA8888, 80, 40, false);
			Assets.getInstance().put(key, fields);
		}

		fields.begin();
		// Clearing to zero alpha leaves everything outside the glyphs transparent.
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

	private void setupLevel() {
		Image target = UiFactory.createMask();
		target.setColor(Color.BLACK);
		target.getColor().a = 0.7f;
		addActor(target);
		// The dark mask stays 1.8 s, fades for 0.3 s and is removed after 2.1 s.
		target.addAction(Actions.sequence(Actions.delay(1.8f), Actions.fadeOut(0.3f), Actions.removeActor()));
		
		Image targetInfo = SceneUtils.createImage(imgDialogTarget);
		Group group = new Group(); 
		group.setTransform(false);
		group.addActor(targetInfo);
        group.setSize(targetInfo.getWidth(), targetInfo.getHeight());
        addActor(group);
        // The target dialog starts with its bottom at the top edge. It slides to centre in 0.2 s,
        // holds 1.5 s, then drops below the bottom in 0.2 s and is removed.
        group.setPosition(getWidth() / 2, getHeight(), Align.bottom);        
        group.addAction(Actions.sequence(	
			    		Actions.moveToAligned(getWidth() / 2, getHeight() / 2, Align.center, 0.2f),
			    		Actions.delay(1.5f),
	        			Actions.moveBy(0, -getHeight() / 2 - group.getHeight(), 0.2f),
			        	Actions.removeActor(
        			)));
		
		Image groupBackground = SceneUtils.createImage("dialog/zhiying-renwu.png");
		group.addActor(groupBackground);
		// The value 8 is Align.left.
		groupBackground.setPosition(10, targetInfo.getHeight() / 2, 8);
		
		float targetsDisplayY = (group.getHeight()/2 - 30);
		
		Actor targetsBKG = new Actor();
		targetsBKG.setSize(450, 90);
		targetsBKG.setPosition(group.getWidth()/2, targetsDisplayY, 1);
		group.addActor(targetsBKG);
		
		if (levelConfig.getType() == LevelType.Fruits) {
			String[] targetPics = ImagePaths.getElementPicPaths(levelConfig);			
			// Targets are spread evenly across the 450-wide strip. Example: 3 targets give pieces
			// 112.5 wide, with frames at 112.5, 225 and 337.5 from its left edge.
			float piecesWidth = targetsBKG.getWidth() / (targetPics.length + 1); 
			for (int i = 0; i < targetPics.length; ++i) {
				Image frame = SceneUtils.createImage(targetPics[i]);
				group.addActor(frame);
				frame.setPosition(targetsBKG.getX() + i * piecesWidth + piecesWidth, targetsDisplayY, Align.center);
				NumberLabel countLabel = UiFactory.createNumberLabel();
				// Index 1 of each fruit target entry is the displayed count. Target pictures and
				// fruit targets are read by the same index.
				countLabel.setText(String.valueOf((levelConfig.getFruitTargets().get(i)[1])));
				group.addActor(countLabel);
				countLabel.setAlignment(Align.center);
				countLabel.setPosition(frame.getX() + 55, targetsDisplayY - 20, 1);
			}

		} else {
			Group icon = ImagePaths.createLevelIcon(levelConfig.getType());
			icon.setTransform(false);
			group.addActor(icon);
			icon.setPosition(targetsBKG.getX() + targetsBKG.getWidth() / 2, targetsDisplayY, Align.center);
			
			NumberLabel countLabel = UiFactory.createNumberLabel();
			group.addActor(countLabel);
			countLabel.setText(String.valueOf((levelConfig.getTargetCount())));
			countLabel.setAlignment(Align.left);
			countLabel.setPosition(icon.getX() + 55, targetsDisplayY - 20, 1);
		}
	}
}
