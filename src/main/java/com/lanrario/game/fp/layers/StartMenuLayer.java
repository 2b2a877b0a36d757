/*
 * Builds the animated start screen as a scene2d Group: a background, idle-animated sprites whose
 * shadow images move in step with them, a swinging swing and branch, a looping butterfly, a
 * pulsing start button and two toggle buttons for music and sound. Clicking start puts a
 * MainMapLayer on the stage beneath this layer, then fades, scales and removes this layer. A task
 * actor added in the constructor, when it runs, registers the back-key handler, starts the music
 * and picks which ads to show, guarded by static GameState flags. Each frame, act counts down a
 * timer and spawns a short-lived spinning star.
 */
package com.lanrario.game.fp.layers;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;
import static com.badlogic.gdx.scenes.scene2d.actions.RepeatAction.FOREVER;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.evvebex.ads.AdBanner;
import com.evvebex.ads.ExitAd;
import com.evvebex.ads.HomeAd;
import com.evvebex.ads.AdManager;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.data.OptionListeners;
import com.lanrario.g.fp.state.GameData;
import com.lanrario.g.fp.state.GameState;

import app.core.util.ConfigParser;
import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.StarActor;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;
import p.sunmes.les.listener.ButtonClickListener;
import p.sunmes.les.scene.MathUtil;
import p.sunmes.les.scene.SceneUtils;
import p.sunmes.les.manager.SoundManager;

/**
 * 首页各飞行物的展示、菜单项
 */
public final class StartMenuLayer extends Group {
    /**
     * Seconds left until act spawns the next star; the first star appears half a second after the
     * layer starts acting, after which the timer is reset to a random 0.2 to 2.0 seconds.
     */
    private float sparkleTimer = 0.5F; // 闪光出现的计时器

    /**
     * Every position below relies on getWidth and getHeight, so the screen fitting has to happen
     * first, and actors added earlier draw underneath later ones.
     */
    public StartMenuLayer() {
        // Kept so the anonymous click callback can reach this group, since this inside the
        // callback refers to the callback object.
        final Group layer = this;

        ConfigParser.fitToScreen(this);
        // A centred origin makes the 2x scale in the exit animation grow from the middle of the
        // screen.
        setOrigin(Align.center);

        // Added first so it is drawn behind every other actor.
        addActor(SceneUtils.createImage("dialog/zhujiemian.jpg")); // 背景

        // [ 蓝莓 ]
        Image lanmeiImage =  SceneUtils.createImage("dialog/lanmei.png");
        // A bottom origin keeps the sprite's base fixed while the squash-and-stretch scale changes
        // its height.
        lanmeiImage.setOrigin(Align.bottom);
        lanmeiImage.setPosition(226F, 346F, Align.center);
        // 蓝莓影子
        Image lanmeiYingziImage = SceneUtils.createImage("dialog/touying.png");
        // The shadow is added before its sprite so it draws underneath; with no align argument
        // getX and getY give the sprite's lower-left corner, so x plus half the width is its
        // centre line and y plus 30 sits near its base.
        addActor(lanmeiYingziImage);
        lanmeiYingziImage.setOrigin(Align.center);
        lanmeiYingziImage.setScale(0.6F, 0.3F);
        lanmeiYingziImage.setPosition(lanmeiImage.getX() + lanmeiImage.getWidth() * .5F, lanmeiImage.getY() + 30F, Align.center);
        addActor(lanmeiImage);
        // Alternating 1.02 by 0.98 and 0.98 by 1.02 every 0.6 seconds gives a 1.2 second breathing
        // loop, and the shadow pulses 0.01 around its 0.6 by 0.3 scale on the same timing.
        lanmeiImage.addAction(repeat(FOREVER, sequence(scaleTo(1.02F, 0.98F, 0.6F), scaleTo(0.98F, 1.02F, 0.6F))));
        lanmeiYingziImage.addAction(repeat(FOREVER,
                            sequence(scaleTo(0.6f + 0.01f, 0.3f + 0.01f, 0.6f), scaleTo(0.6F - 0.01F, 0.3F - 0.01F, 0.6f))));
        //

        // [ 橙子 ]
        Image chengziImage =  SceneUtils.createImage("dialog/chengzi.png");
        chengziImage.setOrigin(Align.bottom);
        chengziImage.setPosition(380F, 315F, Align.center);
        // 橙子影子
        Image chengziYingziImage = SceneUtils.createImage("dialog/touying.png");
        addActor(chengziYingziImage);
        chengziYingziImage.setOrigin(Align.center);
        chengziYingziImage.setScale(0.6F, 0.3F);
        chengziYingziImage.setPosition(chengziImage.getX() + (chengziImage.getWidth() * .5F), chengziImage.getY() + 24F, Align.center);
        addActor(chengziImage);
        // Positive rotation in scene2d is counterclockwise, so rotating to 10 degrees tilts the
        // top left; the shadow first moves 10 px left in the same 0.8 seconds, then swings 20 px
        // each way in 0.8 second steps to stay in phase with the tilt.
        chengziImage.addAction(repeat(FOREVER, sequence(rotateTo(10F, 0.8F), rotateTo(-10F, 0.8F))));
        chengziYingziImage.addAction(sequence(
                            sequence(
                                 Actions.moveBy(-10F, 0F, 0.8F),
                                  repeat(FOREVER, sequence(
                                                Actions.moveBy(20F, 0F, 0.8F),
                                                Actions.moveBy(-20F, 0F, 0.8F))
                                 )
                             )
                     ));
        //

        // [ 苹果 ]
        Image pinguo =  SceneUtils.createImage("dialog/pinguo.png");
        pinguo.setOrigin(Align.bottom);
        pinguo.setPosition(459F, 212F, Align.center);
        // 苹果的影子
        final Image over2Img = SceneUtils.createImage("dialog/touying.png");
        addActor(over2Img);
        over2Img.setOrigin(Align.center);
        over2Img.setScale(1F, 1F);
        over2Img.setPosition(pinguo.getX() + (pinguo.getWidth() * .5F), pinguo.getY() + 24F, Align.center);
        addActor(pinguo);
        // When the sequence reaches the first task, the shadow gets its own sequence whose step
        // durations match the jump: 0.1 and 0.03 squash, 0.15 rise, 0.16 hang, 0.15 fall, 0.1 and
        // 0.03 landing, 0.72 seconds in all, so the shadow shrinks to 0.6 and fades to 0.3 alpha
        // while the sprite is 120 px up.
        pinguo.addAction(repeat(FOREVER, sequence(
                                new ActionTask() {
                                    @Override
                                    public void run() {
                                        // 影子随苹果的跳跃缩放、淡出
                                        over2Img.addAction(sequence(scaleTo(1.05F, 1.05F, 0.1F),
                                                scaleTo(0.95F, 0.95F, 0.03F),
                                                parallel(alpha(0.3F, 0.15F, Interpolation.circleOut),
                                                        scaleTo(0.6F, 0.6F, 0.15F, Interpolation.circleOut)),
                                                delay(0.16F),
                                                parallel(fadeIn(0.15F, Interpolation.circleIn),
                                                        scaleTo(1F, 1F, 0.15F, Interpolation.circleIn)),
                                                scaleTo(1.05F, 1.05F, 0.1F), scaleTo(0.95F, 0.95F, 0.03F)));
                                    }
                                },
                                 scaleTo(1.1F, 0.9F, 0.1F), scaleTo(0.96F, 1.04F, 0.03F),
                                Actions.moveBy(0F, 120F, 0.15F, Interpolation.circleOut),
                                 delay(0.16F), Actions.moveBy(0F, -120F, 0.15F, Interpolation.circleIn),
                                 scaleTo(1.1F, 0.9F, 0.1F), scaleTo(1F, 1F, 0.03F),
                                repeat(MathUtil.random(1, 4),
                                    sequence(
                                        new ActionTask() {
                                            // MathUtil.random runs once, while this action tree is
                                            // built, so every pass of the FOREVER loop repeats the
                                            // idle wobble the same number of times, each wobble
                                            // lasting 1 second with the shadow pulsing along.
                                            @Override
                                            public void run() {
                                                over2Img.addAction(sequence(scaleTo(1.05F, 1.05F, 0.5F),
                                                        scaleTo(0.95F, 0.95F, 0.5F)));
                                            }
                                        },
                                     scaleTo(1.025F, 0.9725F, 0.5F), scaleTo(0.9725F, 1.025F, 0.5F))
                                )
        )));
        //

        // [ 影子 ]
        Image woLaiZhaoNiLabel = SceneUtils.createImage("dialog/touying.png");
        addActor(woLaiZhaoNiLabel);
        woLaiZhaoNiLabel.setOrigin(Align.center);
        // Alpha is set on the colour directly, so the image starts at 0.8 without an action.
        woLaiZhaoNiLabel.getColor().a = 0.8F;
        woLaiZhaoNiLabel.setRotation(225F);
        // With no align argument this places the lower-left corner; the image then slides 20 px
        // right and back with sine easing, a 2 second loop.
        woLaiZhaoNiLabel.setPosition(10F, 161F);
        woLaiZhaoNiLabel.addAction(repeat(FOREVER,
                        sequence(Actions.moveBy(20F, 0F, 1F, Interpolation.sine), Actions.moveBy(-20F, 0F, 1F, Interpolation.sine))));
        //

        // [ 秋千 ]
        Image qiuquan = SceneUtils.createImage("dialog/qiuqian.png");
        addActor(qiuquan);
        // Placed by its bottom centre before the origin is moved to the top, so the ±1 degree sine
        // rotation swings it from the top like a hanging object.
        qiuquan.setPosition(76f, 210f, Align.bottom);
        qiuquan.setOrigin(Align.top);
        qiuquan.addAction(repeat(FOREVER, sequence(rotateTo(1F, 1F, Interpolation.sine), rotateTo(-1F, 1F, Interpolation.sine))));
        // 树干的摇晃
        Image gun = SceneUtils.createImage("dialog/shugan.png");
        addActor(gun);
        // A left origin makes the branch pivot around its left end, which sits just off the screen
        // edge at x -10.
        gun.setOrigin(Align.left);
        gun.setPosition(-10F, 708F, Align.left);
        gun.addAction(repeat(FOREVER, sequence(rotateTo(1F, 1F, Interpolation.sine), rotateTo(-1F, 1F, Interpolation.sine))));
        //


        // [ 蝴蝶 ]
        FrameAnimatedActor butterfly =
                ConfigParser.createAnimation("dialog/hudie-donghua.png", 4, 1, 0.02F);
        addActor(butterfly);
        butterfly.setPosition(138, 620);
        butterfly.setLooping(true);
        // The three moves add up to zero, -30+30+0 in x and -10+20-10 in y, so every 10.5 second
        // cycle, including the 3 second pause, ends where it began and the path never drifts.
        butterfly.addAction(repeat(FOREVER, sequence(
             Actions.moveBy(-30F, -10F, 2F),
             Actions.moveBy(30F, 20F, 3F),
             Actions.moveBy(0F, -10F, 2.5F),
                           delay(3F)
        )));
        //


        // [ 开始按钮 ]
        Image desImg = SceneUtils.createImage("dialog/kaishi-anniu1.png");
        // A centred origin makes the 1.1 pulse grow evenly around the middle; one full pulse takes
        // 2 seconds.
        desImg.setOrigin(Align.center);
        desImg.addAction(repeat(FOREVER, sequence(scaleTo(1.1F, 1.1F, 1F), scaleTo(1F, 1F, 1F))));

    addActor(desImg);
        // Centred on the layer, which is valid only because fitToScreen already set the size.
        desImg.setPosition(getWidth() / 2F, getHeight() / 2F, Align.center);
    desImg.addListener(new ButtonClickListener(new Callback() {
        @Override
        public void call() {
            // The map layer goes to index 0 and this layer to 1, so the menu stays drawn on top
            // while it fades and scales to 2x over 0.2 s and then removes itself.
            MainMapLayer bg = new MainMapLayer();
            ConfigParser.stage.addActor(bg);
            bg.setZIndex(0);
            layer.setZIndex(1);
            // Touch is turned off at once so a second click during the fade cannot create another
            // map.
            layer.setTouchable(Touchable.disabled);
            layer.addAction(sequence(parallel(Actions.fadeOut(0.2F), Actions.scaleTo(2F, 2F, 0.2F)), Actions.removeActor()));
        }
    }));
    //

        // [ 音乐开关集合 ]
        // group音乐开关的背景
        final Group group = new Group();
        Image imgBeSelect = SceneUtils.createImage("dialog/yinyue-anniu1.png"); // 开启音乐的背景

        group.addActor(imgBeSelect);
        group.setSize(imgBeSelect.getWidth(), imgBeSelect.getHeight());

        // group 关闭图标
        Image imgSelect = SceneUtils.createImage("dialog/guanbi-icon.png");
        group.addActor(imgSelect);
        // Aligning right and bottom puts the icon's bottom-right corner on the group's
        // bottom-right corner.
        imgSelect.setPosition(group.getWidth(), 0F, Align.right | Align.bottom);

        StarActor musicOpenBtn = new StarActor(SceneUtils.createImage("dialog/yinyue-anniu1.png"), group);
        musicOpenBtn.setOrigin(Align.top | Align.right);
        addActor(musicOpenBtn);
        // Anchored by its top-right corner 10 px in from the layer's top-right corner.
        musicOpenBtn.setPosition(getWidth() - 10F, getHeight() - 10F, Align.top | Align.right);
        musicOpenBtn.setOnListener(OptionListeners.musicOnListener);
        musicOpenBtn.setOffListener(OptionListeners.musicOffListener);

        // group1音效开关的背景
        final Group group1 = new Group();
        Image imgBeSelect2 = SceneUtils.createImage("dialog/yinxiao-anniu1.png");  // 开启音效的背景

        group1.addActor(imgBeSelect2);
        group1.setSize(imgBeSelect2.getWidth(), imgBeSelect2.getHeight());

        // group1 关闭图标
        Image imgSelect2 = SceneUtils.createImage("dialog/guanbi-icon.png");
        group1.addActor(imgSelect2);
        imgSelect2.setPosition(group1.getWidth(), 0F, Align.right | Align.bottom);
        StarActor soundOpenBtn = new StarActor(SceneUtils.createImage("dialog/yinxiao-anniu1.png"), group1);
        addActor(soundOpenBtn);
        soundOpenBtn.setOrigin(Align.top | Align.right);
        // Called without an align argument, so the sound toggle's lower-left corner goes 110 px
        // left of the music toggle's lower-left corner, on the same baseline.
        soundOpenBtn.setPosition(musicOpenBtn.getX() - 110F, musicOpenBtn.getY());
        soundOpenBtn.setOnListener(OptionListeners.soundOnListener);
        soundOpenBtn.setOffListener(OptionListeners.soundOffListener);
        //

        // 初始化音乐勾选状态
        System.out.println(ConfigParser.format("UserData: MusicOn[%s] SoundOn[%s]",
                    new Object[]{GameData.getInstance().isMusicOn(), GameData.getInstance().isSoundEffectOn()}));
        // Both the checked state and the SoundManager switch are read from the saved GameData, so
        // at start the buttons and the audio that actually plays agree.
        boolean isOpenGround = GameData.getInstance().isMusicOn();
        musicOpenBtn.setChecked(isOpenGround);
        SoundManager.getInstance().setMusicEnabled(isOpenGround);
        boolean isOpen = GameData.getInstance().isSoundEffectOn();
        soundOpenBtn.setChecked(isOpen);
        SoundManager.getInstance().setSoundEnabled(isOpen);
        //

        addActor(com.lanrario.g.fp.state.SceneUtils.createActor(new ActionTask() {
            @Override
            public void run() {
                // exitListener is a field initializer, and those run before the constructor body,
                // so it is already set when this task adds it to the shared listener list.
                com.lanrario.g.fp.state.SceneUtils.inputListeners.add(exitListener);
                SoundManager.getInstance().playMusic("sound/gamebg.mp3");
                // The first branch runs at most once per process: it requires a record for level
                // 1, the ad callback reporting disabled and the static isSoundOn still false, and
                // it sets isSoundOn straight away.
                if (!AdManager.getAdCallback().isEnabled() && GameData.getInstance().getLevelRecords().containsKey(1)
                        && !GameState.isSoundOn) {
                    GameState.isSoundOn = true;
                    // getString falls back to "false", so a missing key takes the else branch and
                    // the full ad is shown immediately instead of after the home ad closes.
                    if ("true".equals(Gdx.app.getPreferences("setting").getString("showHomeFullAd", "false"))) {
                        HomeAd bg = new HomeAd("Home");
                        ConfigParser.stage.addActor(bg);
                        bg.setOnClose(new EventHandler() {
                            @Override
                            public void handle(Object data) {
                                // callback when closed
                                if (!GameState.isMusicOn) {
                                    // Every branch checks and sets isMusicOn before showFullAd, so
                                    // across all instances of this layer that call happens at most
                                    // once per process.
                                    GameState.isMusicOn = true;
                                    AdManager.getAdCallback().showFullAd();
                                }
                            }
                        });
                    } else {
                        if (!GameState.isMusicOn) {
                            GameState.isMusicOn = true;
                            AdManager.getAdCallback().showFullAd();
                        }
                    }
                } else {
                    // When the first branch is not taken, the full ad (if not yet shown) and the
                    // banner are shown each time this layer is built.
                    if (!GameState.isMusicOn) {
                        GameState.isMusicOn = true;
                        AdManager.getAdCallback().showFullAd();
                    }
                    AdManager.getAdCallback().showBanner();
                    // 规范连续成就当前步数的记录
                    for (Achieves achieves : Achieves.values()) {
                        if (achieves.getAchievementType() == Achieves.AchievementType.StepAchievement) {
                            AdManager.getAdCallback();
                            achieves.getAchieveIdString();
                            int max = Math.max(ConfigParser.parseInt(GameData.getInstance().getRecordMsg(achieves.getAchieveIdString()), 0), 0);
                            GameData.getInstance().setRecordMsg(achieves.getAchieveIdString(), String.valueOf(max));
                        }
                    }
                }
            }
        }));

        // The store-link image is added only when the app is not running on iOS, anchored by its
        // top-left corner to the layer's top-left corner.
        if (Gdx.app.getType() != Application.ApplicationType.iOS) {
            Image bannerMore = SceneUtils.createImage("ad/more-XC.png");
            addActor(bannerMore);
            bannerMore.setPosition(0F, getHeight(), Align.top | Align.left);
            bannerMore.addListener(new ButtonClickListener(new ActionTask() {
                @Override
                public void run() {
                    AdManager.openStoreLink();
                }
            }));
        }

        // Each of the three images may be null and is skipped on its own; all share a bottom edge
        // 25 px above the layer's bottom.
        if (AdManager.isIconAdEnabled()) {
            AdBanner adBanner = new AdBanner("main");
            Image image = adBanner.getCenterImage();
            if (image != null) {
                image.setOrigin(Align.center);
                image.setScale(1F);
                addActor(image);
                image.setPosition(getWidth() / 2F, 25F, Align.bottom);
            }
            Image leftImage = adBanner.getLeftImage();
            if (leftImage != null) {
                leftImage.setOrigin(Align.center);
                leftImage.setScale(1F);
                addActor(leftImage);
                // With Align.bottom x is the image's bottom centre, so on a 720 px wide layer a
                // 100 px left image is centred at 360 - 100 - 70 = 190 and a 100 px right image at
                // 360 + 100 + 70 = 530, both 170 px from the middle.
                leftImage.setPosition(getWidth() / 2F - leftImage.getWidth() - 70F, 25F, Align.bottom);
            }
            Image rightImage = adBanner.getRightImage();
            if (rightImage != null) {
                rightImage.setOrigin(Align.center);
                rightImage.setScale(1F);
                addActor(rightImage);
                // 与左侧图标对称摆放
                rightImage.setPosition((getWidth() / 2F) + rightImage.getWidth() + 70F, 25F, Align.bottom);
            }
        }

        SoundManager.getInstance().playMusic("sound/gamebg.mp3");
    }

    @Override
    public void act(float delta) {
        // super.act runs first so child actions, including the removal of expired stars, advance
        // before a new star is added.
        super.act(delta);
        // star
        sparkleTimer -= delta;
        // The timer is reset after each spawn, so at most one star is added per frame even when a
        // long frame pushes the timer well below zero.
        if (sparkleTimer <= 0F) {
            Image star = SceneUtils.createImage("dialog/guangxiao-xinxin.png");
            addActor(star);
            // x is random between 75 and 660 and y between 380 and 100 px below the top, with the
            // star's centre on that point.
            star.setPosition(MathUtil.randomFloat(75F, 660F), MathUtil.randomFloat(getHeight() - 380F, getHeight() - 100F), Align.center);
            star.setOrigin(Align.center);
            star.setScale(MathUtil.randomFloat(0.3F, 1.5F));
            // The rotation repeats forever, but the sibling sequence removes the star after 0.4
            // seconds of fades plus a random 0.5 to 2.0 second hold, which ends the spin too.
            star.addAction(parallel(repeat(FOREVER, Actions.rotateBy(-360F, MathUtil.randomFloat(1F, 4.0F))),
                           sequence(fadeIn(0.2F), delay(MathUtil.randomFloat(0.5F, 2.0F)), fadeOut(0.2F), Actions.removeActor())));
            sparkleTimer = MathUtil.randomFloat(0.2F, 2.0F);
        }
    }

    EventHandler<InputEvent> exitListener = com.lanrario.g.fp.state.SceneUtils.createBackKeyListener(new Callback() {
        @Override
        public void call() {
            // hasActions is true only while an action sits on this group itself, such as the
            // fade-out after start is clicked, so the exit dialog cannot open during that
            // transition; the looping animations are on child actors and do not block it.
            if (!hasActions()) {
                ExitAd dialog = new ExitAd("ExitGame");
                ConfigParser.stage.addActor(dialog);
            }
        }
    });
}
