/*
 * Builds and runs the scrolling level map: stacked map sections with looping scenery, one card per
 * configured level placed from a shared table of positions, an avatar at the current level, and a
 * HUD of stamina, back, mission, achievement and video buttons. The constructor leaves the
 * ScrollPane untouchable. A startup actor later registers the back-key handler and runs
 * updateLevelProgress, and each path through that method re-enables scrolling: advancing the
 * avatar after a recorded level, opening the next level after a won replay, or restoring the
 * scroll after a loss. Tapping a card leads to startLevel, whose panel switches to GameLayer. Each
 * frame, act finds where the viewport sits within its section to drive butterflies and snow.
 */
package com.lanrario.game.fp.layers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Align;
import com.lanrario.fruitparty.achieve.AchieveDialog;
import com.lanrario.fruitparty.achieve.Butterfly;
import com.lanrario.g.fp.achieve.DailyMissionPanel;
import com.lanrario.g.fp.achieve.FlyingAnimal;
import com.lanrario.g.fp.achieve.LevelStartPanel;
import com.lanrario.g.fp.achieve.MenuPanel;
import com.lanrario.g.fp.achieve.RewardPanel;
import com.lanrario.g.fp.config.LevelConfig;
import com.lanrario.g.fp.data.ElementLevel;
import com.lanrario.g.fp.data.ImagePaths;
import com.lanrario.g.fp.data.LevelType;
import com.lanrario.g.fp.data.element.BoardCell;
import com.lanrario.g.fp.data.element.ElementBoard;
import com.lanrario.g.fp.data.element.ElementBase;
import com.lanrario.g.fp.data.element.ts.ElementFruit;
import com.lanrario.g.fp.data.element.ts.ElementKey;
import com.lanrario.g.fp.data.element.ts.FallingItem;
import com.lanrario.g.fp.data.element.ts.LitukuaiElement;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;
import com.lanrario.fp.util.LzmaCodec;
import com.lanrario.fp.util.ParticleCache;
import com.evvebex.ads.AdManager;

import app.core.util.ConfigParser;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.ParticleActor;
import p.sunmes.les.actor.NumberLabel;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.manager.SoundManager;
import p.sunmes.les.res.DataLoader;
import p.sunmes.les.scene.MathUtil;
import p.sunmes.les.scene.SceneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图关卡界面：
 * 卡片位置 位于 pathPoints 中，用两个元素表示 (x,y)
 */
public final class MainMapLayer extends Group {
    /**
     * Static so that it outlives this instance; updateLevelProgress on a later map reads it to
     * restore the view after a lost level.
     */
    private static float lastScrollY;
    /** === 卡片位置配置 === */
    private float[] pathPoints = new float[] {
            484, 146,
            424, 278,
            319, 351,
            205, 435,
            271, 543,
            279, 829,
            364, 922,
            381, 1045,
            300, 1153,
            212, 1242,
            200, 1346,
            290, 1429,
            405, 1508,
            484, 1602,
            472, 1714,
            412, 1816,
            312, 1875,
            338, 2040,
            319, 2200,
            346, 2332,
            271, 2445,
            288, 2560,
            373, 2648,
            328, 2763,
            333, 2888,
            333, 3039,
            260, 3144,
            229, 3259,
            343, 3311,
            460, 3363,
            301, 3567,
            394, 3786,
            444, 3932,
            452, 4074,
            357, 4194,
            292, 4312,
            271, 4436,
            272, 4558,
            322, 4671,
            500, 4857,
            445, 4991,
            434, 5115,
            365, 5230,
            253, 5297,
            120, 5355,
            146, 5499,
            232, 5584,
            328, 5676,
            440, 5744,
            453, 5865,
            338, 5937,
            224, 5976,
            109, 6070,
            165, 6183,
            293, 6239,
            431, 6292,
            472, 6415,
            482, 6542,
            442, 6643,
            306, 6710,
            210, 6801,
            253, 6924,
            368, 6987,
            484, 7052,
            490, 7164,
            392, 7249,
            285, 7315,
            175, 7397,
            212, 7509
    };

    /** 关卡分类 -- 第几关 对应的关卡图片 */
    private int[] levelThresholds = new int[] { 18, 33, 45 }; // 0~17 : 1  18~32 : 2  33~44 : 3  其余 : 4
    /**
     * Level ids are reduced modulo this before levelThresholds picks a locked-card image; e.g.
     * level 75 gives 5 and uses image 1, like level 5.
     */
    private int cycleLength = 70;

    /** 切换场景时候，用于获取返回键监听 */
    EventHandler<InputEvent> eventHandler = com.lanrario.g.fp.state.SceneUtils.createBackKeyListener(new Callback() {

        // Back-key handler for this layer. It is pushed onto SceneUtils.inputListeners only once
        // the startup task actor runs.
        @Override
        public void call() {
            // 防止重复执行
            if (MainMapLayer.this.hasActions()) {
                return;
            }
            // 回到菜单
            com.lanrario.g.fp.state.SceneUtils.inputListeners.pop();

            GameData.getInstance().setMapLayerScrollY(MainMapLayer.this.scrollPane.getScrollY());
            System.out.println("RecordMapLayerScrollY:" + GameData.getInstance().getMapLayerScrollY());

            StartMenuLayer menu = new StartMenuLayer();
            // Both the new menu and this map ignore touch during the 0.3 s transition.
            // RemoveAfterFadeAction then re-enables the menu, which is its target, and removes
            // this map.
            SceneUtils.disableTouch(menu);
            SceneUtils.disableTouch(MainMapLayer.this);

            ConfigParser.stage.addActor(menu);
            // The menu starts at twice its size and fully transparent, then shrinks to scale 1
            // while fading in.
            menu.setOrigin(Align.center);
            menu.setScale(2f);
            menu.getColor().a = 0.0f;
            menu.addAction(
                    Actions.sequence(
                            Actions.parallel(
                                    Actions.fadeIn(0.3f),
                                    Actions.scaleTo(1f, 1f, 0.3f)),
                            new RemoveAfterFadeAction(MainMapLayer.this)));
        }
    });
    /**
     * The scrolled child of scrollPane. It holds tileLayer, levelLayer, avatarGroup, the
     * per-section flyers and the end image. Its height is the sum of the section heights, with the
     * last section possibly trimmed.
     */
    Group content;

    /**
     * Parent of all level cards; AdvanceLevelAction also adds rebuilt cards here.
     */
    Group levelLayer = null;
    /**
     * Its y is read by the initial scroll and by AdvanceLevelAction to centre the view on the
     * avatar.
     */
    Group avatarGroup;
    /**
     * The number of LevelConfig entries. Cards and levelActors assume level ids run from 1 to this
     * value, since levelActors is indexed by id - 1.
     */
    private int levelCount;
    /** 保存对应关卡的UI组件 */
    Actor[] levelActors;
    /**
     * Which quarter (0 to 3) of its section the viewport's top edge is in, as updated by act.
     * Butterflies spawn only in quarters 0 and 1.
     */
    private int sectionIndex = 3;
    /**
     * Height of one section before any trimming. act uses it to wrap scroll offsets into a
     * position within a section.
     */
    private float sectionHeight;
    /** 地图滚动 */
    ScrollPane scrollPane;
    /** 体力数字 */
    NumberLabel staminaNumber;

    /** 每日任务图标光效 */
    private Image glowTop;
    /** 每日任务图标红点 */
    private Image redDotLeft;
    /** 每日任务图标数字 */
    private NumberLabel badgeLeft;
    /** 成就图标光效 */
    private Image glowBottom;
    /** 成就图标红点 */
    private Image redDotRight;
    /** 成就图标数字 */
    private NumberLabel badgeRight;

    /**
     * Assigned later in the constructor; the task icon's callback and refreshStarBadges only read
     * it after construction.
     */
    RewardPanel missionPanel;
    /** 成就面板 */
    AchieveDialog achievementPanel;

    private LevelStartPanel levelStartPanel;
    DailyMissionPanel dailyPanel;

    private MenuPanel coinPanel;
    /** 雪花 */
    private ParticleActor snowParticles;

    /**
     * Builds everything in one pass. The order of additions is also the drawing order, and scroll
     * setup relies on the content size having been computed by the section loop.
     */
    @SuppressWarnings("deprecation")
    public MainMapLayer() {
        ConfigParser.fitToScreen(this);

        content = new Group();

        Group tileLayer = new Group();
        levelLayer = new Group();
        // tileLayer is added before levelLayer so that the scenery draws beneath the cards.
        content.addActor(tileLayer);
        content.addActor(levelLayer);

        Group section;

        int currLevel;

        currLevel = GameData.getInstance().getCurrentLevelId();

        // Ids below 1 are raised to 1 and written back to GameData, so buildLevelNode then treats
        // level 1 as current.
        if (currLevel <= 0) {
            currLevel = 1;
            GameData.getInstance().setCurrentLevelId(1);
        }

        {
            // 角色卡片：显示当前游戏位置
            avatarGroup = new Group();
            // Added before the portrait so the glow draws behind it.
            Image image = SceneUtils.createImage("element/jineng-guangxiao.png");
            avatarGroup.addActor(image);
            Image avatar = SceneUtils.createImage("dialog/touxiang.png");
            avatarGroup.addActor(avatar);
            avatarGroup.setSize(avatar.getWidth(), avatar.getHeight());

            image.setOrigin(Align.center);
            // The glow is centred 8 px above the portrait's centre.
            image.setPosition(avatarGroup.getWidth() / 2.0f, avatarGroup.getHeight() / 2.0f + 8, Align.center);
            image.setScale(0.2f);
            // One pulse grows from 0.2 to 2 over 1 s, fading out during its last 0.3 s, then snaps
            // back to 0.2, turns opaque and rests 0.5 s: 1.5 s per cycle.
            image.addAction(
                    Actions.repeat(
                            -1,
                            Actions.sequence(
                                    Actions.parallel(Actions.scaleTo(2, 2, 1f), Actions.sequence(Actions.delay(0.7f), Actions.fadeOut(0.3f))),
                                    Actions.scaleTo(0.2f, 0.2f), Actions.fadeIn(0.f), Actions.delay(0.5f))));

            // The avatar draws above levelLayer; with touch disabled, taps pass through to the
            // card beneath it.
            SceneUtils.disableTouch(avatarGroup);
            content.addActor(avatarGroup);
            // 角色浮动效果
            avatarGroup.addAction(Actions.repeat(-1,
                    Actions.sequence(Actions.moveBy(0, 10, 1.5f), Actions.moveBy(0, -10, 1.5f))));
        }

        // 总关卡数量
        levelCount = DataLoader.instance().getAll(LevelConfig.class).size();
        // 关卡 UI 组件
        levelActors = new Actor[levelCount];

        // 地图部分数量（每一部分的元素数量 = 配置表中卡片位置元素除以二）
        int sectionCount = levelCount / (pathPoints.length / 2) + (levelCount % (pathPoints.length / 2) > 0 ? 1 : 0);

        // Holds the current section's bottom y for the scenery offsets; for the last section it is
        // reused as the trimmed height.
        float lastActorY = 0;

        // 地图页尾
        Image comingSoon = SceneUtils.createImage("dialog/coming_soon.png");

        // 当前构建的关卡编号
        int currentLevel = 1;
        // sectionCount is the ceiling of levelCount divided by the number of positions; e.g. 130
        // levels at 60 positions give 2 full sections plus 1, and the third holds 10 cards.
        for (int sect = 1; sect <= sectionCount; sect++) {
            section = new Group();

            // Stacks the five map images from bottom to top. Each image is placed at the section's
            // current height and the section then grows to cover it, so five 1500 px images sit at
            // y 0, 1500, …, 6000 in a 7500 px section.
            for (int i = 1; i <= 5; i++) {

                Image section_img = SceneUtils.createImageFiltered(
                        ConfigParser.format("map/map1_0%d.jpg", i), Texture.TextureFilter.Nearest);
                section.addActor(section_img);
                section_img.setPosition(0, section.getHeight());
                section.setSize(section_img.getWidth(), section_img.getY() + section_img.getHeight());
            }

            tileLayer.addActor(section);

            // The section's bottom sits at content's current height, which is the sum of the
            // earlier sections. content grows only after this section's cards are placed.
            section.setY(content.getHeight());
            lastActorY = section.getY();

            // 记录地图高度
            sectionHeight = section.getHeight();

            Image image;

            image = SceneUtils.createImage("dialog/fengche-yezi.png");
            tileLayer.addActor(image);
            // All scenery offsets are measured from the section's bottom, so every section repeats
            // the same scenery at the same relative spots.
            image.setPosition(20.8f, lastActorY + 1022, Align.center);
            image.setOrigin(Align.center);
            // One full turn every 2 s.
            image.addAction(Actions.repeat(-1, Actions.rotateBy(-360f, 2)));

            image = SceneUtils.createImage("dialog/xiaochuan.png");
            tileLayer.addActor(image);
            image.setPosition(683, lastActorY + 1983, Align.bottom);
            // The boat drifts 10 px left over 2 s, drops a ripple, and drifts back: a 4 s cycle.
            image.addAction(
                    Actions.repeat(-1, Actions.sequence(
                            Actions.moveBy(-10, 0, 2, Interpolation.sine),
                            new ActionTask() {

                                @Override
                                public void run() {
                                    Image bowen = SceneUtils.createImage("dialog/bowen.png");
                                    // target is the boat, which runs this action. The ripple is
                                    // added to the boat's parent at its current spot, grows to
                                    // twice its size while fading over 2 s, then removes itself,
                                    // so ripples do not accumulate.
                                    target.getParent().addActor(bowen);
                                    bowen.setPosition(target.getX(), target.getY());

                                    bowen.setOrigin(Align.center);
                                    bowen.addAction(
                                            Actions.sequence(
                                                    Actions.parallel(
                                                            Actions.scaleTo(2, 2, 2, Interpolation.sineOut),
                                                            Actions.fadeOut(2)),
                                                    Actions.removeActor()));
                                }
                            },
                            Actions.moveBy(10, 0, 2, Interpolation.sine))));

            image = SceneUtils.createImage("dialog/yongquan.png");
            tileLayer.addActor(image);
            image.setPosition(-60, lastActorY + 2823, Align.center);
            // A 1 s vertical bob of ±5 px runs in parallel with a 22 s horizontal trip: 160 px
            // right in 5 s, 10 more, a 3 s pause, then back.
            image.addAction(
                    Actions.parallel(Actions.repeat(-1, Actions.sequence(
                            Actions.moveBy(0, +5, 0.5f, Interpolation.sineOut),
                            Actions.moveBy(0, -5, 0.5f, Interpolation.sineOut))),
                            Actions.repeat(-1,
                                    Actions.sequence(
                                            Actions.moveBy(160, 0, 5f),
                                            Actions.moveBy(10, 0, 2f, Interpolation.sineOut),
                                            Actions.delay(3f),
                                            Actions.moveBy(-10, 0, 2f, Interpolation.sineIn),
                                            Actions.moveBy(-160, 0, 10f)))));

            TextureRegion ball = SceneUtils.loadRegion("dialog/xiaodongwu.png");
            List<TextureRegion> roundregion = new ArrayList<TextureRegion>();
            // The sheet is cut into 4 columns of one row. Frames play 0–3, then 3–0, then hold
            // frame 0 ten times: 18 frames at 0.1 s make a 1.8 s loop whose last 1 s is still.
            for (int i = 0; i < 4; i++) {
                roundregion.add(SceneUtils.cropRegion(ball, 4, 1, i, 0));
            }
            for (int i = 0; i < 4; i++) {
                roundregion.add(SceneUtils.cropRegion(ball, 4, 1, 3 - i, 0));
            }
            for (int i = 0; i < 10; i++) {
                roundregion.add(SceneUtils.cropRegion(ball, 4, 1, 0, 0));
            }
            FrameAnimatedActor actor = new FrameAnimatedActor();
            actor.setFrames(roundregion, 0.1f);
            tileLayer.addActor(actor);
            actor.setLooping(true);
            actor.setPosition(32, lastActorY + 1758, Align.center);

            FlyingAnimal animal = new FlyingAnimal();
            tileLayer.addActor(animal);
            animal.setPosition(622, lastActorY + 1141, Align.bottom);

            TextureRegion ch = SceneUtils.loadRegion("dialog/feixingdongwu.png");
            roundregion.clear();
            for (int i = 0; i < 4; i++) {
                roundregion.add(SceneUtils.cropRegion(ch, 4, 1, i, 0));
            }
            FrameAnimatedActor mActor = new FrameAnimatedActor();
            mActor.setFrames(roundregion, 0.1f);
            // Added to content rather than tileLayer, after levelLayer and avatarGroup, so this
            // flyer draws above the cards and the avatar.
            content.addActor(mActor);
            mActor.setLooping(true);
            mActor.setPosition(-100, lastActorY + 4026);
            // Crosses from x -100 to 750 over 15 s; the moveTo with no duration then snaps it back
            // to the start.
            mActor.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.moveTo(-100, lastActorY + 4026),
                            Actions.moveBy(850, 0, 15f))));

            image = SceneUtils.createImage("dialog/qiqiu.png");
            tileLayer.addActor(image);
            image.setPosition(222, lastActorY + 4975, Align.bottom);

            // The balloon swings ±3° about its bottom edge, 1 s each way.
            image.setOrigin(Align.bottom);
            image.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.rotateTo(-3f, 1f, Interpolation.sine),
                            Actions.rotateTo(3f, 1f, Interpolation.sine))));

            image = SceneUtils.createImage("dialog/dongwutwo.png");
            tileLayer.addActor(image);
            image.setPosition(222, lastActorY + 4953, Align.bottom);

            image.setOrigin(Align.bottom);
            image.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.scaleTo(1.05f, 0.95f, 2f),
                            Actions.scaleTo(1f, 1f, 2f))));

            // ---
            ch = SceneUtils.loadRegion("dialog/xiaoyu.png");

            roundregion.clear();
            for (int i = 0; i < 4; i++) {
                roundregion.add(SceneUtils.cropRegion(ch, 4, 1, i, 0));
            }
            mActor = new FrameAnimatedActor();
            mActor.setFrames(roundregion, 0.05f);
            tileLayer.addActor(mActor);
            mActor.setPosition(807, lastActorY + 4832);
            mActor.setLooping(true);

            // Swims 200 px left in 7 s, flips by a negative x scale, swims back in 7 s, then
            // unflips: a 14 s cycle.
            mActor.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.moveBy(-200, 0, 7f, Interpolation.sineOut),
                            Actions.scaleTo(-1, 1),
                            Actions.moveBy(200, 0, 7f, Interpolation.sineIn),
                            Actions.scaleTo(1, 1))));

            mActor = new FrameAnimatedActor();
            mActor.setFrames(roundregion, 0.05f);
            tileLayer.addActor(mActor);
            mActor.setPosition(757, lastActorY + 4800);
            mActor.setLooping(true);

            // A smaller copy at 0.4 scale; flipping uses -0.4 so its size is kept. It moves half
            // the distance in twice the time, a 28 s cycle.
            mActor.setScale(0.4f);
            mActor.addAction(Actions.repeat(-1,
                    Actions.sequence(
                            Actions.moveBy(-100, 0, 14f),
                            Actions.scaleTo(-0.4f, 0.4f),
                            Actions.moveBy(100, 0, 14f),
                            Actions.scaleTo(0.4f, 0.4f))));
            // 设置地图宽度
            if (content.getWidth() < 1) {
                // Width is taken once, from the first section, because content starts with zero
                // width.
                content.setWidth(section.getWidth());
            }

            float sectionY = section.getY();
            // Stops when this section's positions run out or after the last level. currentLevel
            // persists across sections, so ids continue; e.g. with 60 positions, section 2's first
            // card is level 61 at pathPoints[0] and pathPoints[1].
            for (int i = 0; i < pathPoints.length / 2 && currentLevel <= levelCount; currentLevel++, i++) {
                Group level = buildLevelNode(currentLevel);

                levelLayer.addActor(level);
                // Index 0 places each new card beneath the cards added before it, so where cards
                // overlap, lower-numbered cards draw on top.
                level.setZIndex(0);

                // i << 1 equals 2i: that index holds the x value and the next one holds the y
                // value, offset by the section's bottom.
                level.setPosition(pathPoints[i << 1], sectionY + pathPoints[(i << 1) + 1]);

                if (currLevel == currentLevel) {
                    // The avatar is centred over the card, with its bottom 75 px above the card's
                    // y; updateLevelProgress uses the same offset. If the saved id exceeds
                    // levelCount, no card matches and the avatar keeps its default position.
                    avatarGroup.setPosition(pathPoints[i << 1] + level.getWidth() / 2, sectionY + pathPoints[(i << 1) + 1] + 75, Align.bottom);
                }

                levelActors[currentLevel - 1] = level;
            }

            // 最后一部分地图：按最后关卡位置与页尾高度裁剪地图高度
            if (sect == sectionCount) {
                // 最后关卡相对于本部分起始的高度
                lastActorY = levelActors[levelCount - 1].getY() - sectionY + 100 + comingSoon.getHeight();
                // E.g. the last card 2000 px above the section bottom with a 300 px end image
                // gives 2400. A 7500 px section is then cut to 2400 and content grows by 2400
                // rather than 7500.
                if (lastActorY < section.getHeight()) {
                    section.setHeight(lastActorY);
                    content.setHeight(lastActorY + content.getHeight());
                } else {
                    content.setHeight(content.getHeight() + section.getHeight());
                }
            } else {
                content.setHeight(content.getHeight() + section.getHeight());
            }
        }
        // Both layers span the whole scroll area, matching content.
        tileLayer.setSize(content.getWidth(), content.getHeight());
        levelLayer.setSize(content.getWidth(), content.getHeight());
        content.addActor(comingSoon);
        // The end image's top-left corner sits at content's top edge, which fills the margin kept
        // above the last card when the section was trimmed.
        comingSoon.setPosition(0, content.getHeight(), Align.topLeft);

        // 输入坐标测试
        content.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A coordinate printout for the right mouse button only.
                if (button == Buttons.RIGHT)
                    System.out.println("Touch at:" + x + "," + y);
                // InputListener's default returns false, so this listener takes no further events
                // for that touch.
                return super.touchDown(event, x, y, pointer, button);
            }
        });

        scrollPane = new ScrollPane(content);

        // No bounce past either end of the map.
        scrollPane.setOverscroll(false, false);
        scrollPane.setSize(getWidth(), getHeight());
        // layout computes the maximum scroll before setScrollY runs below. setScrollY clamps to
        // that maximum, so without layout it would stay at 0.
        scrollPane.layout();

        addActor(scrollPane);

        Image image;

        // 体力显示
        Image staminaBack = SceneUtils.createImage("dialog/zhanshi-ditiao.png");
        Image staminaIcon = SceneUtils.createImage("dialog/tili-icon.png");

        addActor(staminaBack);
        // The stamina bar's top-left corner sits 30 px in from the layer's top-left.
        staminaBack.setPosition(30, getHeight() - 30, Align.topLeft);

        addActor(staminaIcon);
        staminaIcon.setPosition(staminaBack.getX() + 10, staminaBack.getY() + staminaBack.getHeight() / 2, Align.left);

        staminaNumber = ConfigParser.createHudLabel();
        // The label gets its text before it is positioned.
        showStamina();
        staminaNumber.setAlignment(Align.left);
        staminaNumber.setPosition(staminaIcon.getX() + staminaIcon.getWidth() + 10, staminaBack.getY() + staminaBack.getHeight() / 2 + 5, Align.left);

        addActor(staminaNumber);

        // 返回按钮
        image = SceneUtils.createImage("dialog/fanhui-anniu.png");
        addActor(image);
        image.setPosition(30, 20);
        // Performs the same exit as the back key, but without the hasActions guard.
        image.addListener(new ButtonClickListener(new Callback() {

            @Override
            public void call() {
                // Pops the top listener, which is this layer's eventHandler only if nothing has
                // been pushed after it.
                com.lanrario.g.fp.state.SceneUtils.inputListeners.pop();
                GameData.getInstance().setMapLayerScrollY(MainMapLayer.this.scrollPane.getScrollY());
                System.out.println("RecordMapLayerScrollY:" + GameData.getInstance().getMapLayerScrollY());
                StartMenuLayer menu = new StartMenuLayer();
                SceneUtils.disableTouch(menu);
                SceneUtils.disableTouch(MainMapLayer.this);

                ConfigParser.stage.addActor(menu);
                menu.setOrigin(Align.center);
                menu.setScale(2f);
                menu.getColor().a = 0.0f;
                menu.addAction(Actions.sequence(
                        Actions.parallel(
                                Actions.fadeIn(0.3f),
                                Actions.scaleTo(1f, 1f, 0.3f)),
                        new RemoveAfterFadeAction(MainMapLayer.this)));
            }
        }));

        // 每日任务图标
        image = SceneUtils.createImage("element/texiao-guang.png");
        // Added before the task icon so that it draws behind it.
        glowTop = image;
        addActor(glowTop);

        Image taskIcon = SceneUtils.createImage("dialog/meirirenwu-icon.png");
        addActor(taskIcon);
        // Align.topLeft puts the icon's top edge at height/2 - 40 - iconHeight; e.g. a height of
        // 1280 and a 100 px icon give an icon spanning y 400 to 500.
        taskIcon.setPosition(20, getHeight() / 2 + 20 - taskIcon.getHeight() - 60, Align.topLeft);

        // 点击时显示面板
        taskIcon.addListener(new ButtonClickListener(new Callback() {

            @Override
            public void call() {
                // missionPanel is only assigned further down, but it is read here at tap time,
                // after construction has finished.
                missionPanel.show();
            }
        }));

        glowTop.setPosition(taskIcon.getX() + taskIcon.getWidth() / 2, taskIcon.getY() + taskIcon.getHeight() / 2, Align.center);
        glowTop.setOrigin(Align.center);
        // Scaling makes the glow 90 px wider than the icon; e.g. a 100 px icon and a 380 px glow
        // give scale 0.5, a 190 px glow.
        glowTop.setScale((taskIcon.getWidth() + 90) / glowTop.getWidth());
        // One turn every 2 s.
        glowTop.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2f)));

        // 未读提示
        redDotLeft = SceneUtils.createImage("dialog/hong-di.png");
        SceneUtils.disableTouch(redDotLeft);
        addActor(redDotLeft);
        // The dot's centre sits inward from the icon's top-right corner by a third of the dot's
        // size.
        redDotLeft.setPosition(taskIcon.getX() + taskIcon.getWidth() - redDotLeft.getWidth() / 3, taskIcon.getY() + taskIcon.getHeight() - redDotLeft.getHeight() / 3, Align.center);

        badgeLeft = ConfigParser.createHudLabel();
        // A placeholder; refreshStarBadges sets the real count, or hides the dot, glow and badge
        // when the count is zero.
        badgeLeft.setText("1");
        badgeLeft.setAlignment(Align.center);
        addActor(badgeLeft);
        badgeLeft.setPosition(redDotLeft.getX() + redDotLeft.getWidth() / 2, redDotLeft.getY() + redDotLeft.getHeight() / 2, Align.center);

        glowBottom = SceneUtils.createImage("element/texiao-guang.png");

        addActor(glowBottom);

        Image achieveIcon = SceneUtils.createImage("dialog/chengjiu-icon.png");
        addActor(achieveIcon);
        // The achievement icon hangs 30 px below the task icon, centred on it.
        achieveIcon.setPosition(taskIcon.getX() + taskIcon.getWidth() / 2, taskIcon.getY() - 30,
                Align.top);

        // 成就面板
        achieveIcon.addListener(new ButtonClickListener(new Callback() {

            @Override
            public void call() {
                achievementPanel.show();
            }
        }));

        glowBottom.setPosition(achieveIcon.getX() + achieveIcon.getWidth() / 2, achieveIcon.getY() + achieveIcon.getHeight() / 2, Align.center);
        glowBottom.setOrigin(Align.center);
        glowBottom.setScale((achieveIcon.getWidth() + 90) / glowBottom.getWidth());
        glowBottom.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2f)));
        // Added after the daily-task icon, whose lower half this turning glow reaches over.
        SceneUtils.disableTouch(glowBottom);

        // 未读提示
        redDotRight = SceneUtils.createImage("dialog/hong-di.png");
        SceneUtils.disableTouch(redDotRight);
        addActor(redDotRight);
        redDotRight.setPosition(achieveIcon.getX() + achieveIcon.getWidth() - redDotRight.getWidth() / 3, achieveIcon.getY() + achieveIcon.getHeight() - redDotRight.getHeight() / 3, Align.center);

        badgeRight = ConfigParser.createHudLabel();
        badgeRight.setText("1");
        badgeRight.setAlignment(Align.center);

        addActor(badgeRight);

        badgeRight.setPosition(redDotRight.getX() + redDotRight.getWidth() / 2, redDotRight.getY() + redDotRight.getHeight() / 2, Align.center);

        // 成就
        Image achieveButton = LzmaCodec.achievementButton();
        addActor(achieveButton);
        // The button's right edge sits 10 px in from the layer's right edge, and its top at 130 px
        // below the top.
        achieveButton.setPosition(getWidth() - achieveButton.getWidth() - 10, getHeight() - 130, Align.topLeft);

        Image leaderboardButton = LzmaCodec.leaderboardButton();
        addActor(leaderboardButton);
        // Without an align argument this sets the bottom-left corner, leaving a 20 px gap below
        // the achievement button.
        leaderboardButton.setPosition(achieveButton.getX(), achieveButton.getY() - leaderboardButton.getHeight() - 20);

        // 观看视频奖励体力
        if (AdManager.isAdReady()) {
            image = SceneUtils.createImage("dialog/watch-di.png");

            final Group videoGroup = new Group();
            // The handler holds the group so that the reward callback can remove the button
            // afterwards.
            videoGroup.addListener(new ButtonClickListener(new WatchAdRewardHandler(this, videoGroup)));
            Image img2 = SceneUtils.createImage("element/texiao-guang.png");
            videoGroup.addActor(img2);
            videoGroup.addActor(image);
            // The group takes the backing image's size, so taps anywhere on that image count.
            videoGroup.setSize(image.getWidth(), image.getHeight());
            img2.setPosition(image.getX() + image.getWidth() / 2, image.getY() + image.getHeight() / 2, Align.center);
            img2.setOrigin(Align.center);
            img2.setScale((image.getWidth() + 90) / img2.getWidth());
            img2.addAction(Actions.repeat(-1, Actions.rotateBy(360f, 2f)));
            // The turning glow reaches over the daily-task icon below; only the button takes taps.
            SceneUtils.disableTouch(img2);
            Image img3 = SceneUtils.createImage("dialog/TV.png");
            videoGroup.addActor(img3);
            // The TV icon sits 20 px above the group's centre and pulses between scale 1 and 1.2
            // over 2 s.
            img3.setPosition(videoGroup.getWidth() / 2, videoGroup.getHeight() / 2 + 20, Align.center);
            img3.setOrigin(Align.center);
            img3.addAction(Actions.repeat(-1,
                    Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 1f), Actions.scaleTo(1f, 1f, 1f))));

            addActor(videoGroup);

            // The video button sits 30 px above the task icon, centred on it.
            videoGroup.setPosition(taskIcon.getX() + taskIcon.getWidth() / 2, taskIcon.getY() + taskIcon.getHeight() + 30, Align.bottom);
        }

        // The panels are added after the HUD so they draw above it.
        missionPanel = new RewardPanel();

        addActor(missionPanel);

        achievementPanel = new AchieveDialog();

        addActor(achievementPanel);

        levelStartPanel = new LevelStartPanel();

        addActor(levelStartPanel);

        // Closing the mission panel recounts the left badge; the achievement panel below does the
        // same for the right one.
        missionPanel.setOnClose(new Callback() {

            @Override
            public void call() {
                refreshStarBadges();
            }
        });
        achievementPanel.setOnClose(new Callback() {
            @Override
            public void call() {
                refreshFruitBadges();
            }
        });

        levelStartPanel.setOnStart(new Callback() {

            @Override
            public void call() {

                // startLevel has already set GameState.currentLevel and currentLevelConfig before
                // this panel can be shown.
                com.lanrario.g.fp.state.SceneUtils.switchScene(new GameLayer());
            }
        });

        dailyPanel = new DailyMissionPanel();

        addActor(dailyPanel);

        // Scrolling stays locked until updateLevelProgress runs. Every path through it re-enables
        // scrolling, either directly or through NextLevelAction or AutoNextAction.
        SceneUtils.disableTouch(scrollPane);
        // This work reads panels, badges and levelActors, so it is queued through an actor added
        // to the layer instead of running in the constructor body.
        addActor(com.lanrario.g.fp.state.SceneUtils.createActor(new ActionTask() {
            @Override
            public void run() {
                // 作为活动场景，启用返回键监听
                com.lanrario.g.fp.state.SceneUtils.inputListeners.add(eventHandler);
                SoundManager.getInstance().playMusic("sound/gamebg.mp3");
                updateLevelProgress();

                // Zero means no login time has been stored yet, so only the first one is kept.
                if (GameData.getInstance().getLoginRecordTime() == 0l) {
                    GameData.getInstance().setLoginRecordTime(System.currentTimeMillis());
                }
                // The refreshed daily state is saved right after the panel opens.
                if (DailyMissionPanel.shouldShow()) {
                    dailyPanel.refresh();
                    dailyPanel.show();
                    GameData.save();
                }

            }

        }));

        // scrollY counts from the top. E.g. content 15000 tall, avatar at y 1000 and a 1280
        // viewport give 15000 - 1000 - 640 = 13360, which centres the avatar.
        scrollPane.setScrollY(content.getHeight() - avatarGroup.getY() - scrollPane.getHeight() / 2);
        // Jumps the displayed position immediately instead of letting ScrollPane animate to it.
        scrollPane.updateVisualScroll();

        // An invisible actor that only carries the butterfly timer.
        Actor efx = new Actor();

        addActor(efx);

        // 每隔 1 秒按概率尝试生成蝴蝶
        efx.addAction(Actions.repeat(-1, Actions.sequence(
                Actions.delay(1f), new ActionTask() {
                    @Override
                    public void run() {
                        // Each second a Butterfly is added when MathUtil.randomInt(10) is 8 or
                        // more and the viewport is in quarter 0 or 1; act sends butterflies away
                        // in quarters 2 and 3.
                        if (MathUtil.randomInt(10) >= 8) {
                            if (sectionIndex == 0 || sectionIndex == 1) {
                                addActor(new Butterfly());
                            }
                        }
                    }
                })));

        coinPanel = new MenuPanel();

        // The mask is added before the panel so it lies beneath it.
        addActor(coinPanel.getMask());
        addActor(coinPanel);

        // The panel's top-right corner is inset 30 px from the layer's corner.
        coinPanel.setPosition(getWidth() - 30, getHeight() - 30, Align.topRight);
        coinPanel.collapse();

        // 雪花效果
        snowParticles = ParticleCache.createEmitterActor("shader/snow.pe");
        snowParticles.getEmitter().setSprite(
                new Sprite(SceneUtils.loadRegion("dialog/xue1.png")));
        addActor(snowParticles);
        // The emitter is placed at the layer's top edge.
        snowParticles.setPosition(0, getHeight());
        snowParticles.start(0f);

        AdManager.getAdCallback().preload();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            // The level just played is kept: a won level's continue opens the one after it.
            int level = GameState.currentLevel;
            // checkLevelConfig writes GameState's level fields for each configured level in turn.
            checkLevelConfig();
            GameState.currentLevel = level;
        }
    }

    /** 刷新红点，并根据关卡记录推进角色或自动进入下一关 */
    private void updateLevelProgress() {
        refreshStarBadges();

        refreshFruitBadges();

        int currId = GameData.getInstance().getCurrentLevelId();
        // A record means the current level has been finished. The currId < levelCount test stops
        // at the last level; e.g. with 50 levels and level 50 recorded, control goes to the else
        // branch.
        if (GameData.getInstance().getLevelRecords().get(currId) != null && currId < levelCount) {
            currId++;
            // 逻辑更新
            GameData.getInstance().setCurrentLevelId(currId);

            // currId has already been incremented, so index currId - 1 is the new level's card.
            Actor currentActor = levelActors[currId - 1];
            // 移动到下一关
            avatarGroup.addAction(
                    Actions.sequence(
                            Actions.moveToAligned(currentActor.getX() + currentActor.getWidth() / 2, currentActor.getY() + 75, Align.bottom, 0.3f),
                            new AdvanceLevelAction(this),
                            Actions.delay(0.3f),
                            new AutoNextAction(this)
                    ));
        } else {

            System.out.println(
                    ConfigParser.format("MAP> isAutoNext[%s] isReturnFromGameLayer[%s]",
                            GameState.isLevelWon, GameState.isLevelFailed));

            // Reached when the current level has no record or is the last. A win here opens
            // GameState.currentLevel + 1; e.g. winning a replay of level 4 while level 9 is
            // current opens level 5.
            if (GameState.isLevelWon) {
                GameState.isLevelWon = false;

                if (GameState.currentLevel + 1 <= levelCount) {
                    // Returns without enabling scrolling, because NextLevelAction enables it when
                    // it runs.
                    addActor(com.lanrario.g.fp.state.SceneUtils.createActor(new NextLevelAction(this)));
                    return;
                }

            } else if (GameState.isLevelFailed) {
                // After a loss, restores the offset that startLevel saved before the game began.
                scrollPane.setScrollY(lastScrollY);
                scrollPane.updateVisualScroll();
                GameState.isLevelFailed = false;
            }

            SceneUtils.enableTouch(scrollPane);
        }
    }

    /**
     * A desktop-only check that counts each level's goal elements in its board file and prints
     * whether they match the configured target count.
     */
    private static void checkLevelConfig() {

        System.out.println("\r\n\r\n"
                + "#########################\r\n"
                + "######  关卡配置检测     ######\r\n"
                + "#########################\r\n\r\n");

        Map levelMap = DataLoader.instance().getAll(LevelConfig.class);

        System.out.println("已配置关卡总数::" + levelMap.size());

        System.out.println("\r\n开始测试...");

        int levIndex = 1;

        // Assumes configured ids run from 1 to size with no gaps. A missing id leaves lc null, and
        // the lc.getFruitTypes() call then throws NullPointerException.
        for (; levIndex <= levelMap.size(); levIndex++) {

            StringBuilder strb = new StringBuilder("载入[关卡-" + levIndex);

            LevelConfig lc = (LevelConfig) levelMap.get(levIndex);

            // Overwrites the shared GameState fields for each level, which is why the constructor
            // restores currentLevel afterwards.
            GameState.currentLevel = levIndex;
            GameState.currentLevelConfig = lc;
            GameState.collectedFruits = lc.getFruitTypes();

            strb.append(" | 关卡类型:" + lc.getType() + " 目标数量 :" + lc.getTargetCount() + "] ..");

            if (lc.getType() == LevelType.Fruits)

            { // 无需要检测

                strb.append("跳过 该类型检测.\r\n");

            } else {

                ElementBoard bc = ElementBoard.load(ConfigParser.format("levels/level_%d.tmx", levIndex));
                int targetCount = 0, keyCount = 0;
                BoardCell cell = null;
                ElementBase elementx = null, elementy = null;
                for (int row = 0; row < bc.getRows(); row++) {
                    for (int col = 0; col < bc.getColumns(); col++) {

                        // getCell takes the column first, then the row.
                        cell = bc.getCell(col, row);

                        if (cell == null || cell.isEmpty())
                            continue;

                        // Goal elements are looked for on the Base layer for Collect levels and on
                        // the Land layer for all other types.
                        elementx = cell.getElement(ElementLevel.Base);
                        elementy = cell.getElement(ElementLevel.Land);

                        if (lc.getType() == LevelType.Flower) {
                            if (elementy != null && elementy instanceof FallingItem)
                                targetCount++;
                        } else if (lc.getType() == LevelType.Collect) {
                            if (elementx != null && elementx instanceof LitukuaiElement)
                                targetCount++;
                        } else if (lc.getType() == LevelType.Destroy) {
                            if (elementy != null && elementy instanceof ElementFruit
                                    && elementy.isValid()
                                    && ((ElementFruit) elementy).getCageType() == ElementFruit.CageType.Cover)
                                targetCount++;
                        } else if (lc.getType() == LevelType.Golden) {
                            // Assigned, not added: every non-empty cell sets the same value, and
                            // it stays 0 when the board has no non-empty cells.
                            targetCount = bc.getGoldenAreas().size;
                        } else if (lc.getType() == LevelType.UnLock) {

                            // Keys and caged fruits are counted separately; the target is the
                            // number of cages, and keys are only checked against it.
                            if (elementy != null && elementy instanceof ElementKey) {
                                keyCount++;
                            } else if (elementy != null
                                    && elementy instanceof ElementFruit
                                    && ((ElementFruit) elementy).getCageType() == ElementFruit.CageType.Cage) {
                                targetCount++;
                            }
                        }
                    }
                }

                strb.append(" >地图配置中的数量:" + targetCount);
                if (lc.getType() == LevelType.UnLock) {
                    if (keyCount < targetCount) {
                        strb.append("\r\n[ 钥匙数量 少于 锁数量！]\r\n");
                    }
                }

                // Matches go to standard output and mismatches to standard error.
                if (targetCount == lc.getTargetCount()) {

                    System.out.println(strb.append(" [配置OK]"));

                } else {

                    System.err.println(
                            strb
                            .append(" [数量不匹配！]\r\n")
                            .append("!!地图关卡 " + (levIndex) + " 配置有错误！！"));
                }

            }

        }

    }

    /** 上次记录的滚动百分比 */
    private int lastScrollBucket;

    @Override
    public void act(float delta) {
        super.act(delta);

        // content height minus scrollY is the content y of the viewport's top edge. E.g. content
        // 15000, scrollY 5000 and a section height of 7500 give 10000 % 7500 = 2500, divided by 75
        // this is 33, which is bucket 1.
        int perc = (int) ((content.getHeight() - scrollPane.getScrollY()) % sectionHeight
                / (sectionHeight / 100f));

        int bucket = perc / 25;
        if (bucket != sectionIndex) {
            // On entering quarter 2 or 3, every Butterfly child flies away over 0.5 s.
            if (bucket == 2 || bucket == 3) {
                for (Actor ff : getChildren()) {
                    if (ff instanceof Butterfly) {
                        ((Butterfly) ff).flyAway(0.5f);
                    }
                }
            }
            sectionIndex = bucket;
        }

        if (lastScrollBucket != perc) {
            lastScrollBucket = perc;
        }

        // Snow stops near a section's ends and highMin velocity is set in proportion to the
        // distance: perc 85 gives -1500 × 15/30 = -750, and perc 7 gives -1500 × 7/14 = -750.
        if (perc > 70 || perc < 14) {
            if (snowParticles.isActive()) {
                snowParticles.stop();
            }
            float transform = -1500f;
            if (perc > 70) {
                transform *= (perc - 70f) / 30f;
            } else if (perc < 14) {
                transform *= (14f - perc) / 14f;
            }

            snowParticles.getEmitter().getVelocity().setHighMin(transform);
            // Returning here skips the restart below while perc is outside the 14 to 70 range.
            return;
        }
        if (!snowParticles.isActive()) {
            snowParticles.start(0f);
        }
    }

    /** Shows the stamina that GameData holds. */
    void showStamina() {
        staminaNumber.setText(String.valueOf(GameData.getStamina().getIntValue()));
    }

    private void refreshFruitBadges() {
        // The count is read twice: once for the test and once for the text.
        if (AchieveDialog.countUnlockable() > 0) {
            glowBottom.setVisible(true);
            redDotRight.setVisible(true);
            badgeRight.setVisible(true);
            badgeRight.setText(String.valueOf(AchieveDialog.countUnlockable()));
        } else {
            glowBottom.setVisible(false);
            redDotRight.setVisible(false);
            badgeRight.setVisible(false);
        }
    }

    /**
     * Shows the glow, dot and count for claimable missions, or hides all three when the count is
     * zero.
     */
    private void refreshStarBadges() {
        if (missionPanel.getClaimableCount() > 0) {
            glowTop.setVisible(true);
            redDotLeft.setVisible(true);
            badgeLeft.setVisible(true);
            badgeLeft.setText(String.valueOf(missionPanel.getClaimableCount()));

        } else {
            glowTop.setVisible(false);
            redDotLeft.setVisible(false);
            badgeLeft.setVisible(false);
        }
    }

    /**
     * Builds one card for levId, both during construction and from AdvanceLevelAction. Recorded or
     * current levels get a clickable card, stars for recorded levels, and a number. Other levels
     * get a locked image chosen by levelThresholds and no listener, so they cannot be tapped.
     */
    final Group buildLevelNode(int levId) {

        Group level = new Group();

        Image image;

        Integer r = GameData.getInstance().getLevelRecords().get(levId);
        // A recorded level is one with an entry in getLevelRecords.
        boolean isport = r != null;
        boolean isCurrent = GameData.getInstance().getCurrentLevelId() == levId;
        boolean isFullStar = ImagePaths.paused;
        if (isport || isCurrent) {

            image = SceneUtils.createImage("dialog/guankawancheng.png");

            level.addActor(image);
            level.setSize(image.getWidth(), image.getHeight());
            // A bottom origin makes the tap wobble in LevelClickListener squash the card about its
            // base.
            image.setOrigin(Align.bottom);
            image.addListener(new LevelClickListener(this, levId));

            if (isport) {
                NumberLabel number;

                StarActor star;
                StarActor[] startActors = new StarActor[3];
                for (int i = 0; i < 3; i++) {
                    star = ImagePaths.createStarIcons();
                    startActors[i] = star;
                    star.setName(ConfigParser.format("star_%d", i));
                    SceneUtils.disableTouch(star);
                    level.addActor(star);
                    star.setOrigin(Align.center);
                    star.setScale(0.2f);
                    // The record value is the number of lit stars; e.g. r = 2 checks stars 0 and 1
                    // and leaves star 2 unchecked.
                    if (i < r) {
                        star.setChecked(true);
                    } else {
                        star.setChecked(false);
                    }
                }

                // The middle star is centred at the card's bottom. The side stars sit 35 px to
                // each side and 8 px higher.
                startActors[1].setPosition(level.getWidth() / 2, 5, Align.center);
                startActors[0].setPosition(startActors[1].getX() - 35, startActors[1].getY() + 8);
                startActors[2].setPosition(startActors[1].getX() + 35, startActors[1].getY() + 8);

                number = ConfigParser.createHudLabel();
                number.setText(String.valueOf(levId));
                number.setAlignment(Align.center);

                level.addActor(number);
                // The number is centred 1.5 px left of and 14 px above the card's centre.
                number.setPosition(level.getWidth() / 2 - 1.5f, level.getHeight() / 2 + 14, Align.center);

            } else {
                NumberLabel number = ConfigParser.createHudLabel();
                number.setText(String.valueOf(levId));
                number.setAlignment(Align.center);
                level.addActor(number);
                number.setPosition(level.getWidth() / 2 - 1.5f, level.getHeight() / 2 + 14, Align.center);
            }

        } else {
            // E.g. level 40 gives 40, which is not below 18 or 33 but is below 45, so index
            // becomes 3. Level 50 passes every threshold, so index becomes 0 and image 4 is used.
            int currSec = levId % cycleLength;

            int index = 0;

            // 找到第一个大于 currSec 的分界，图片编号为其序号 + 1，找不到时为 0
            while (true) {
                if (index >= levelThresholds.length) {
                    index = 0;
                    break;
                }
                if (currSec < levelThresholds[index]) {
                    index++;
                    break;
                }
                index++;
            }

            image = SceneUtils.createImage(ConfigParser.format("dialog/guanka-%d.png", (index == 0 ? 4 : index)));

            level.addActor(image);
            level.setSize(image.getWidth(), image.getHeight());
            image.setPosition(0, 0);

            // 关卡数字
            NumberLabel number = ConfigParser.createHudLabel();
            number.setText(String.valueOf(levId));
            number.setAlignment(Align.center);
            level.addActor(number);
            number.setPosition(level.getWidth() / 2 - 1.5f, level.getHeight() / 2 + 14, Align.center);
        }
        final MainMapLayer layer = this;

        // 仅在屏幕范围内显示关卡卡片
        level.addAction(new Action() {
            // A single vector, reset on each frame.
            private Vector2 position = new Vector2();

            public boolean act(float delta) {

                position.set(target.getX(), target.getY());

                // Converts the card's position into stage coordinates before comparing it with the
                // layer's bounds.
                target.getParent()
                        .localToStageCoordinates(position);

                // The card is hidden only when it lies wholly outside the layer's rectangle.
                if (position.x > layer.getWidth()
                        || position.x + target.getWidth() < layer
                                .getX()
                        || position.y > layer.getHeight()
                        || position.y + target.getHeight() < layer
                                .getY()) {
                    target.setVisible(false);
                } else {
                    target.setVisible(true);
                }
                // Returning false keeps this action running on every frame for the card's
                // lifetime.
                return false;
            }
        });

        return level;
    }

    /**
     * 点击关卡后，检查关卡配置并打开开始面板
     */
    protected final void startLevel(int level) {
        // Ignores taps while the start panel is already open, so repeated taps cannot open it
        // twice.
        if (levelStartPanel.isShowing())
            return;

        // Set before the lookup, so a failed lookup leaves currentLevel at the requested id.
        GameState.currentLevel = level;
        GameState.currentLevelConfig = DataLoader.instance().get(LevelConfig.class, GameState.currentLevel);
        if (GameState.currentLevelConfig == null) {

            SceneUtils.showInfo("No LevelConfig of Level-[" + GameState.currentLevel + "] found!");
            return;
        }

        // Saved for updateLevelProgress to restore the view if this level is lost.
        lastScrollY = scrollPane.getScrollY();

        GameData.getInstance().setMapLayerScrollY(scrollPane.getScrollY());

        levelStartPanel.show();
    }

}
