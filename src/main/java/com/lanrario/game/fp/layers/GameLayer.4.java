package com.lanrario.game.fp.layers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.lanrario.g.fp.achieve.BoosterItem;
import com.lanrario.g.fp.achieve.BoosterPanel;
import com.lanrario.g.fp.achieve.BoosterShop;
import com.lanrario.fruitparty.achieve.GameController;
import com.lanrario.fruitparty.achieve.LayerListener;
import com.lanrario.fruitparty.achieve.LevelResultScreen;
import com.lanrario.g.fp.achieve.MenuPanel;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.ItemType;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.TargetTracker;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.fp.util.ParticleCache;

import java.util.HashMap;
import java.util.Map;

import shared.text.util.ConfigParser;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.HpBar;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.ShaderActor;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.res.Assets;
import p.sunmes.les.scene.SceneUtils;

public final class GameLayer extends Group {
	
	NumberLabel anchorActor;

	int collectedCount;

	HpBar hpBar;

	BoosterShop itemBar;
	MenuPanel fruitBoard;

	private Image backdrop;

	LevelResultScreen hintLayer;
	ElementBoard levelData;

	TargetTracker board;

	GameController elementLayer;

	LevelConfig levelConfig;

	Image background;
	LayerListener hud;
	BoosterPanel boosterPanel;

	enum Round {
		Eliminate,
		UpdateFruitAndWater,
		UpdateRound
	}

	private void buildTopDialog () {
		Image topBg = SceneUtils.createImage("dialog/XC-zhuangshi-ding.png");

		animLayer.addActor(topBg);
		// Align 10 is top|left.
		topBg.setPosition(0, getHeight(), 10);

		float labelTopY = topBg.getY() + topBg.getHeight() / 2 + 30;
		// 目标
		Actor dashboard = new Actor();
		dashboard.setSize(360, 90);
		// Align 8 is left.
		dashboard.setPosition(topBg.getWidth() / 2 - 170, labelTopY, 8);
		animLayer.addActor(dashboard);
		if (levelConfig.getType() == LevelType.Fruits) {
			String[] targets = ImagePaths.getElementPicPaths(levelConfig);
			// With a 360-wide dashboard and 3 targets, area = 90, so the icons are centred 90, 180
			// and 270 from the dashboard's x.
			float area = dashboard.getWidth() / (targets.length + 1);
			for (int i = 0; i < targets.length; i++) {
				final Image targetIcon = SceneUtils.createImage(targets[i]);
				animLayer.addActor(targetIcon);
				targetIcon.setPosition(dashboard.getX() + i * area + area, labelTopY, Align.center);

				final NumberLabel targetText = ConfigParser.createLabel();
				targetText.setText("999");
				animLayer.addActor(targetText);
				targetText.setAlignment(Align.center);
				targetText.setPosition(targetIcon.getX() + 55, labelTopY - 20, Align.center);

				// Fruit ids are 1-based and index the size-6 arrays as id-1, so they must be in
				// the range 1-6.
				final int fruitId = ((int[]) levelConfig.getFruitTargets().get(i))[0];
				flowerActors[fruitId - 1] = targetIcon;
				targetIcon.setUserObject(fruitId);
				
				// The remaining count is clamped at 0. Once the target is met, a check mark
				// replaces this label, and returning true ends the action.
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
			final NumberLabel targetText = ConfigParser.createLabel();
			flowerActors[0] = targetIcon;
			animLayer.addActor(targetText);
			targetText.setText("999");
			targetText.setAlignment(Align.left);
			targetText.setPosition(topBg.getWidth() / 2, labelTopY, Align.left);
			targetText.setText(ConfigParser.format("%d/%d", new Object[] {collectedCount, levelConfig.getTargetCount()}));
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

		anchorActor = new NumberLabel();
		for (char i = '0'; i <= '9'; i++) {
			anchorActor.setGlyph(i, SceneUtils.loadRegion(ConfigParser.format("dialog/%c.png", new Object[] {(int)i})));
		}
		animLayer.addActor(anchorActor);
		anchorActor.setText("999");
		anchorActor.setAlignment(Align.center);
		anchorActor.setOrigin(Align.bottom);
		anchorActor.setPosition(movesLabelIcon.getX() + movesLabelIcon.getWidth() / 2, movesLabelIcon.getY() - 30, Align.center);
		anchorActor.setText(String.valueOf(GameState.moves));

		anchorActor.addAction(new Action() {
			private int lastValue;
			@Override
			public final boolean act (float delta) {
				if (lastValue != GameState.moves) {
					lastValue = GameState.moves;
					anchorActor.setText(String.valueOf(GameState.moves));
				}
				return false;
			}
		});
		// 进度条
		Image hpBarBg = SceneUtils.createImage("dialog/jindu-di.png");
		animLayer.addActor(hpBarBg);
		hpBarBg.setPosition(getWidth() / 2, topBg.getY() - 25, Align.center);

		hpBar = new HpBar(SceneUtils.loadRegion("dialog/jindu-tiao.png"), HpBar.BarType.Horizon);
		// The bar's full length is the third star score.
		hpBar.setMaxValue(levelConfig.getStarScores()[2], true);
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
				// The glow fades in step with the bar while the bar is narrower than the glow. A
				// 30-wide bar with a 60-wide glow gives alpha 0.5.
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
				hpBar.updateValue(GameState.levelCount, false);
				for (int i = 0; i < progressBars.length; i++) {
					// A star lights only when the score is strictly above its threshold. isLit
					// makes the effects play once per star.
					if (GameState.levelCount > levelConfig.getStarScores()[i]) {
						if (!progressBars[i].isLit()) {
							progressBars[i].setLit(true);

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
			// Each star sits at its fraction of that score. With scores 1000/2000/4000 on a
			// 400-wide bar, the stars sit at 100, 200 and 400.
			float percent = (float)levelConfig.getStarScores()[i] / levelConfig.getStarScores()[2];
			progressBars[i].setPosition(hpBar.getX() + percent * hpBar.getWidth(), hpBar.getY() + hpBar.getHeight() / 2 + 3, Align.center);
			animLayer.addActor(progressBars[i]);
			SceneUtils.disableTouch(progressBars[i]);
		}
		hpBar.setValue(0, true);

		for (int i = 1; i <= boosterIcons.length; i++) {
			Image itemBg = SceneUtils.createImage("dialog/daoju-litudi.png");
			animLayer.addActor(itemBg);
			// Slots are spaced one background width plus 20 apart, starting at x = 80.
			itemBg.setPosition((itemBg.getWidth() + 20) * (i - 1) + 80, 60, Align.bottom);
			arrowImages[i - 1] = itemBg;
			// Level 1 locks all five slots, level 2 locks slots 2-5, level 3 locks slots 4-5, and
			// from level 4 on nothing is locked.
			if (GameState.currentLevel < 4 && (GameState.currentLevel == 1 || (GameState.currentLevel == 2 && i > 1) || (GameState.currentLevel == 3 && i > 3))) {
				Image lock = SceneUtils.createImage("dialog/suo.png");
				animLayer.addActor(lock);
				lock.setPosition(itemBg.getX() + itemBg.getWidth() / 2 - 5, itemBg.getY() + 10 + itemBg.getHeight() / 2, Align.center);
				boosterIcons[i - 1] = lock;
				// A plain Actor fills locked slots so the array holds no nulls.
				boosterActors[i - 1] = new Actor();
			} else {
				// Slot i uses ItemType ordinal i, so ordinal 0 never appears here and at least 6
				// types are needed.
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
		// A count of -1 repeats forever, giving a 4 s squash-and-restore cycle.
		bottomBg.addAction(Actions.repeat(-1, Actions.sequence(
			Actions.scaleTo(1, 0.95f, 2),
			Actions.scaleTo(1, 1, 2)
		)));

		// dialogLayer is added after the bottom bar, so it is drawn above it.
		animLayer.addActor(dialogLayer);

		backdrop = SceneUtils.createImage("dialog/zanting-anniu1.png");
		animLayer.addActor(backdrop);
		backdrop.setPosition(topBg.getX() + topBg.getWidth() - 90 + 2, topBg.getY() + topBg.getHeight() - 60 + 2, Align.center);
		backdrop.addListener(new ButtonClickListener(new Callback() {
			@Override
			public final void run () {
				hud.show();
			}
		}));

		background = SceneUtils.createImage("dialog/5bushengyu.png");
		animLayer.addActor(background);
		background.setPosition(getWidth(), getHeight() / 2);
		SceneUtils.disableTouch(background);

		// The order in which children are added here sets their stacking, with later layers drawn
		// above earlier ones.
		addActor(animLayer);

		hud = new LayerListener();
		addActor(hud);
		
		hintLayer = new LevelResultScreen();
		addActor(hintLayer);
		
		itemBar = new BoosterShop();
		addActor(itemBar);
		itemBar.setOnClose(new Callback() {
			@Override
			public final void run () {
				fruitBoard.setVisible(false);
			}
		});
		itemBar.setOnPurchase(new EventHandler() {
			@Override
			public final void handle (Object data) {
				ItemType type = (ItemType)data;
				if (type != null) {
					// When the price is above the coin balance, nothing is deducted. Otherwise the
					// price is taken and 2 of the item are granted.
					if (type.getPrice() > GameData.getCoins().getIntValue()) {
						fruitBoard.show();
					} else {	
						GameData.getCoins().decreaseValue(type.getPrice());
						GameData.getBooster(type.getItemId()).increaseValue(2);
						fruitBoard.setVisible(false);
						itemBar.refresh();
					}
				}
			}
		});
		
		boosterPanel = new BoosterPanel();
		addActor(boosterPanel);
		boosterPanel.setOnConfirm(new Callback() {
			@Override
			public final void run () {
				confirmBoosterPanel();
			}
		});

		fruitBoard = new MenuPanel();
		addActor(fruitBoard);
		fruitBoard.setPosition(getWidth() - 30, getHeight() - 30, Align.topRight);
		fruitBoard.setVisible(false);

		fruitBoard.setOnOpen(new Callback() {
			@Override
			public final void run () {
				if (boosterPanel.isOpen()) {
					boosterPanel.setOpen(true);
				}
			}
		});

		// This must follow the creation of fruitBoard.
		boosterPanel.attachMenu(fruitBoard);

		// The particle cache is loaded before the emitter is created from it.
		ParticleCache.loadAll();

		ShaderActor stage = ParticleCache.createEmitterActor("shader/stage.pe");
		stage.getImage().setSprite(new Sprite(Assets.getCache().getFrame()));
		stage.setPosition(0, 0);
		stage.prepare();
		// The effect is advanced by 10 seconds before it is added.
		stage.act(10);
		addActor(stage);
	}
	
	int cellWidth = 80;
	int cellHeight = 80;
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

	private Array<FrameBuffer> frameBuffers = new Array<FrameBuffer>();

	Group animLayer = new Group();
	private Group dialogLayer = new Group();
	Map<Object, Actor> actorMap = new HashMap<Object, Actor>();

	Array<Group> elementLayers = new Array<Group>();
	/**
	 * Indexed by fruit id minus 1, for ids 1-6.
	 */
	int[] fruitCounts = new int[6];
	int[] targetCounts = new int[6];
	/**
	 * There are five booster slots, and the parallel arrays below take their length from this one.
	 */
	private Image[] arrowImages = new Image[5];
	Image[] boosterIcons = new Image[arrowImages.length];
	private Actor[] boosterActors = new Actor[arrowImages.length];
	private Actor[] flowerActors = new Actor[6];
	/**
	 * One star per entry of getStarScores()[0..2].
	 */
	StarActor[] progressBars = new StarActor[3];
	ScrollPane scrollPane;

	private int boardPixelWidth;

	
	private int boardPixelHeight;
	int offsetX;
	int offsetY;
	
	private Batch fboBatch;
	
	private void setupScrollBoard () {
		// With 9 columns of 80 px, the board is 720 px wide.
		boardPixelWidth = levelData.getColumns() * cellWidth;
		boardPixelHeight = levelData.getRows() * cellHeight;
		boardGroup2.setWidth(boardPixelWidth);
		boardGroup2.setHeight(boardPixelHeight);

		new OrthographicCamera(levelData.getColumns() * cellWidth + (offsetX << 1), levelData.getRows() * cellHeight + (offsetY << 1));
		boardCache.setSize(boardPixelWidth, boardPixelHeight);
		addActor(boardCache);

		boardGroup.addActor(boardGroup2);
		scrollPane = new ScrollPane(boardGroup);
		addActor(scrollPane);
		// The pane never scrolls by touch. The view moves only through actions on boardGroup2.
		scrollPane.setScrollingDisabled(true, true);
		boardGroup2.addAction(Actions.moveBy(offsetY, offsetY));

		Array<TargetTracker> tracker = levelData.getTrackers();

		// The last tracker is shown first and placed at once. The others are queued from size-2
		// down to 0, each moving over 2 s and then waiting 3 s.
		TargetTracker leftTile = (TargetTracker) tracker.get(tracker.size - 1);
		layoutBoard(leftTile, false);

		scrollPane.updateVisualScroll();
		boardGroup2.setPosition(-leftTile.getColumn() * cellWidth, -getRowOffset(leftTile));
		// The 2.3 s delay is queued before any tracker move.
		addRoundAction(Actions.delay(2.3f), Round.UpdateRound);
		
		if (levelData.getTrackers().size > 1) {
			for (int i = levelData.getTrackers().size - 2; i >= 0; i--) {
				final TargetTracker nextTracker = (TargetTracker) levelData.getTrackers().get(i);
				addRoundAction(Actions.sequence(new ActionTask() {
					@Override
					public final void run () {
						boardGroup2.addAction(Actions.moveTo(-nextTracker.getColumn() * cellWidth + offsetX, -getRowOffset(nextTracker) + offsetY, 2));
						layoutBoard(nextTracker, true);
					}
				}, Actions.delay(3)), Round.UpdateRound);
			}
		}

		// The order of adding sets the draw order: actorLayer is drawn on top and bottomLayer
		// underneath.
		boardGroup2.addActor(bottomLayer);
		boardGroup2.addActor(effectLayer);
		boardGroup2.addActor(baseElementGroup);
		boardGroup2.addActor(borderGroup);
		boardGroup2.addActor(bombLayer);
		boardGroup2.addActor(baseUpGroup);
		boardGroup2.addActor(elementGroup);
		boardGroup2.addActor(hudLayer);
		boardGroup2.addActor(actorLayer);

		// With transform off, these groups draw their children straight into the parent's
		// coordinates, so the batch is not flushed for each group.
		bottomLayer.setTransform(false);
		effectLayer.setTransform(false);
		baseElementGroup.setTransform(false);
		borderGroup.setTransform(false);
		bombLayer.setTransform(false);
		baseUpGroup.setTransform(false);
		elementGroup.setTransform(false);
		hudLayer.setTransform(false);
		actorLayer.setTransform(false);

		bottomLayer.addActor(elementLayer);
		SceneUtils.disableTouch(elementLayer);
		
		addActor(bonusGroup);
		addActor(boardGroup3);
		// This runs every frame and never finishes. It keeps the overlay groups and the cache
		// lined up with the board as the board moves inside the scroll pane.
		boardGroup3.addAction(new Action() {
			@Override
			public final boolean act (float delta) {
				boardGroup3.setPosition(boardGroup2.getX() + scrollPane.getX(), boardGroup2.getY() + scrollPane.getY());
				bonusGroup.setPosition(boardGroup3.getX(), boardGroup3.getY());
				boardCache.setPosition(boardGroup3.getX(), boardGroup3.getY());
				return false;
			}
		});

		SceneUtils.disableTouch(borderGroup);
		SceneUtils.disableTouch(bonusGroup);
		SceneUtils.disableTouch(boardGroup3);

		final Group subBoardGroup = new Group();
		subBoardGroup.setTransform(false);
		// The bounds start at 0, so they always include the origin even when every image lies at
		// positive coordinates.
		float left = 0, bottom = 0, right = 0, top = 0;

		for (Image actor : levelData.getElementImages()) {
			subBoardGroup.addActor(actor);
			if (left > actor.getX()) left = actor.getX();
			if (right < actor.getX() + actor.getWidth()) right = actor.getX() + actor.getWidth();
			if (bottom > actor.getY()) bottom = actor.getY();
			if (top < actor.getY() + actor.getHeight()) top = actor.getY() + actor.getHeight();
		}
		
		// The bounds are widened to cover at least this layer's own width and height.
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

		// One SpriteBatch is kept in the asset cache under "FBO_batch". It is created only on the
		// first call and reused after that.
		fboBatch = (Batch) Assets.getCache().get("FBO_batch");
		if (fboBatch == null) {
			fboBatch = new SpriteBatch();
			Assets.getCache().put("FBO_batch", fboBatch);
		}
		
		// the board background is pre-rendered into 720x1280 frame buffer tiles
		int w = (int)(subBoardPanel.getWidth() / 720) + 1;
		int h = (int)(subBoardPanel.getHeight() / 1280) + 1;
		
		for (int j = 0; j < h; j++)
			for (int i = 0; i < w; i++) {
				// Shifting the panel by minus one tile per step puts tile (i, j) at the origin,
				// which is all the 720x1280 camera sees.
				subBoardPanel.setPosition(-i * 720, -j * 1280);
				FrameBuffer snapshot = new FrameBuffer(Pixmap.Format.RGBA8888, 720, 1280, false);
				snapshot.begin();
				// Centring the camera at (360, 640) maps world (0,0)-(720,1280) onto the whole
				// buffer.
				camera.position.set(720 / 2, 1280 / 2, 0);
				camera.update();
				// Each buffer starts with undefined contents and has to be cleared before drawing.
				Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				fboBatch.setProjectionMatrix(camera.combined);
				fboBatch.begin();
				subBoardPanel.draw(fboBatch, 1);
				fboBatch.end();
				snapshot.end();
				frameBuffers.add(snapshot);
				// Frame buffer textures come out upside down, so the region starts at the top row
				// and uses a negative height to flip it back.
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

		// The cache is emptied first, so it holds only the current snapshot.
		boardCache.clearChildren();
		boardCache.addActor(mimeAnim);
		mimeAnim.setPosition(left, bottom);
	}

}
