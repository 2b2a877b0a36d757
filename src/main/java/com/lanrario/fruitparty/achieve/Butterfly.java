/*
 * Animated butterfly that enters from a random point off screen, wanders with random moves and
 * pauses, and then flies past a screen edge and removes itself. idleTicks starts from
 * MathUtil.random(3, 10) and counts the moves or pauses left: act uses one each time the action
 * queue empties, and flyAway sets it to -1. Tapping it before it leaves makes it flee fast and
 * counts toward a leaderboard. Some taps also add one to GameData.getCoins(), capped at 20 a day
 * and tracked in saved record strings.
 */
package com.lanrario.fruitparty.achieve;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lanrario.g.fp.data.Achieves;
import com.lanrario.g.fp.state.GameData;

import app.core.util.ConfigParser;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.scene.MathUtil;

/**
 * A flying butterfly in the game
 *
 * @see Group
 */
public final class Butterfly extends Group {

    private static final int BEHAVIOR_IDLE = 1;
    private static final int BEHAVIOR_MOVE = 0;

    private boolean leaving;
    /**
     * Weights for weightedIndex: index 0 moves and index 1 pauses, with equal weights.
     */
    private int[] behaviorWeights = new int[]{100, 100};
    private FrameAnimatedActor flutterAnimation;

    int idleTicks;
    private float screenWidth;
    private float screenHeight;

    public Butterfly() {
        flutterAnimation = ConfigParser.createAnimation("dialog/hudie-donghua.png", 4, 1, 0.1f);
        addActor(flutterAnimation);
        setSize(flutterAnimation.getWidth(), flutterAnimation.getHeight());

        screenWidth = ConfigParser.stage.getWidth();
        screenHeight = ConfigParser.stage.getHeight();

        idleTicks = MathUtil.random(3, 10);

        // Align.center is 1, so the scale flips used for facing happen around the middle.
        setOrigin(1);

        final Butterfly self = this;
        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Reacts only until it starts leaving; flyAway sets idleTicks to -1, so later taps
                // return false.
                if (self.idleTicks >= 0) {
                    self.idleTicks = 0;
                    self.clearActions();
                    // A factor of 0.1 makes the exit last 0.5 to 1 seconds instead of 5 to 10.
                    self.flyAway(0.1f);
                    Achieves.Leaderboard_butterfly_toucher.leaderboardIncreaseAndSubmit(1);
                    if (MathUtil.randomInt(100) > 90) {
                        // The timestamp marks the day of the first rewarded tap; on a new day the
                        // counter restarts at 1.
                        if (!ConfigParser.isSameDay(ConfigParser.parseLong(GameData.getInstance().getRecordMsg("butterflyRecordTime"), 0))) {
                            GameData.getInstance().setRecordMsg("butterflyRecordTime", String.valueOf(System.currentTimeMillis()));
                            GameData.getInstance().setRecordMsg("butterflyDiamond", "1");
                        } else {
                            int d = ConfigParser.parseInt(GameData.getInstance().getRecordMsg("butterflyDiamond"), 0);
                            // Once today's count reaches 20 the tap ends here with no reward and
                            // no save, though the exit flight and leaderboard increase have
                            // already happened.
                            if (d >= 20) {
                                return false;
                            }

                            d += 1;
                            GameData.getInstance().setRecordMsg("butterflyDiamond", String.valueOf(d));

                            // The achievement unlocks when the day's count reaches exactly 20.
                            if (d == 20) {
                                Achieves.Achievement_empty_box.unlockAchieve();
                            }
                        }
                        Achieves.Achievement_have_fun.unlockAchieve();
                        Achieves.Achievement_diamond.increaseAchieve(1);
                        RewardFlyEffect.spawnReward(getParent(), self.getX(), self.getY(), 1);
                        GameData.getCoins().increaseValue(1f);
                    }
                    GameData.save();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Picks a point 2 to 5 sprite widths beyond the left or right edge and 2 to 5 heights above or
     * below the screen, each side chosen by a coin flip. With a 50-wide sprite on a 720-wide
     * stage, x falls in -250..-100 or 820..970.
     */
    private float[] randomEdgeTarget() {
        boolean left = MathUtil.randomInt(2) == 1;
        boolean top = MathUtil.randomInt(2) == 1;
        float[] target = new float[]{
                left ? MathUtil.randomFloat(-getWidth() * 5, -getWidth() * 2) : MathUtil.randomFloat(screenWidth + getWidth() * 2, screenWidth + getWidth() * 5),
                top ? MathUtil.randomFloat(screenHeight + getHeight() * 2, screenHeight + getHeight() * 5) : MathUtil.randomFloat(-getHeight() * 5, -getHeight() * 2)
        };
        return target;
    }

    private void faceTowards(float x) {
        // Flips when the target is on the side the sprite isn't facing. At x 100 with scaleX 1 and
        // a target at 300, (100-300)*1 is negative, so scaleX becomes -1; a target at 50 gives a
        // positive product and no flip.
        if ((getX() - x) * getScaleX() < 0) {
            setScaleX(-getScaleX());
        }
    }

    public void flyAway(float speed) {
        // The guard makes repeated calls from the tap and from act harmless.
        if (this.leaving) return;
        this.leaving = true;
        if (idleTicks >= 0) idleTicks = -1;


        final float[] target = randomEdgeTarget();
        faceTowards(target[0]);

        // The flight lasts 5*speed to 10*speed seconds, and the actor removes itself on arrival.
        addAction(Actions.sequence(
                Actions.moveTo(target[0], target[1], MathUtil.randomFloat(5f * speed, 10f * speed)),
                Actions.removeActor()
        ));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // A new behavior is chosen only when the last move or pause has ended; during the exit
        // flight the queue is not empty, so nothing is added.
        if (getActions().size == 0)

        {

            // Example: starting at 3, three behaviors run, and the fourth empty queue takes it to
            // -1 and starts the exit.
            idleTicks -= 1;

            if (idleTicks < 0) {
                flyAway(1.0f);
            } else {

                switch (MathUtil.weightedIndex(behaviorWeights)) {
                    case BEHAVIOR_MOVE:
                        float x = MathUtil.randomFloat(0, screenWidth);
                        float y = MathUtil.randomFloat(0, screenHeight);
                        faceTowards(x);
                        addAction(Actions.moveTo(x, y, MathUtil.randomFloat(5, 10), Interpolation.sine));
                        break;
                    case BEHAVIOR_IDLE:
                        addAction(Actions.delay(MathUtil.randomFloat(3, 5)));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void setParent(Group parent) {
        super.setParent(parent);

        // When added it is placed at an off-screen edge point, so its first move brings it onto
        // the screen; removal passes a null parent and skips this.
        if (parent != null) {
            final float[] target = randomEdgeTarget();
            setPosition(target[0], target[1]);
        }
    }
}
