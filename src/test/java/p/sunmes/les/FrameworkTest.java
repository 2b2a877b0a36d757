/*
 * Checks three framework pieces with plain scene2d objects. An ActionTask must run its body once
 * per start, also when wrapped in Actions.repeat. The MathUtil random helpers must stay inside
 * their ranges and reach every value. A FrameAnimatedActor with auto-remove must leave its parent
 * only once a non-looping run has finished. The shared runs counter is reset between the two
 * ActionTask checks.
 */
package p.sunmes.les;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import p.sunmes.les.action.ActionTask;
import p.sunmes.les.actor.anim.FrameAnimatedActor;
import p.sunmes.les.scene.MathUtil;

public class FrameworkTest {
    private int runs;

    @Test
    public void actionTaskRunsOncePerRestart() {
        ActionTask task = new ActionTask() {
            @Override
            public void run() {
                runs++;
            }
        };
        // The first act runs the body and reports the task done; the next act must not run it
        // again, so runs stays 1 until restart.
        assertTrue(task.act(0));
        task.act(0);
        assertEquals(1, runs);
        task.restart();
        task.act(0);
        assertEquals(2, runs);

        runs = 0;
        Actor actor = new Actor();
        // Actions.repeat restarts the task after each completed act, so each tick runs it once
        // until the third run ends the repeat; the last two of the five ticks find no action left,
        // leaving 3.
        actor.addAction(Actions.repeat(3, new ActionTask() {
            @Override
            public void run() {
                runs++;
            }
        }));
        for (int i = 0; i < 5; i++) {
            actor.act(0.1f);
        }
        assertEquals(3, runs);
    }

    @Test
    public void randomRanges() {
        boolean[] seen = new boolean[3];
        boolean low = false, high = false;
        // With 2000 draws, missing one of the three values or one end of the pair is practically
        // impossible, which the final check relies on.
        for (int i = 0; i < 2000; i++) {
            int r = MathUtil.randomInt(3);
            assertTrue(r >= 0 && r < 3);
            seen[r] = true;
            int ab = MathUtil.random(1, 2);
            assertTrue(ab == 1 || ab == 2);
            low |= ab == 1;
            high |= ab == 2;
            float f = MathUtil.randomFloat(0.5f, 1f);
            assertTrue(f >= 0.5f && f < 1f);
            // Only index 1 has a non-zero weight, so it must be picked every time.
            assertEquals(1, MathUtil.weightedIndex(new int[] {0, 5, 0}));
        }
        assertTrue(seen[0] && seen[1] && seen[2] && low && high);
    }

    @Test
    public void finishedAnimationRemovesItselfOnlyWhenAsked() {
        Group parent = new Group();
        List<TextureRegion> frames = new ArrayList<TextureRegion>(Arrays.asList(new TextureRegion(), new TextureRegion()));
        FrameAnimatedActor once = new FrameAnimatedActor();
        once.setFrames(frames, 0.1f);
        // The caller's list is emptied after setFrames; the test expects the actor to animate the
        // same regardless.
        frames.clear();
        once.setLooping(false);
        once.setAutoRemove(true);
        FrameAnimatedActor looping = new FrameAnimatedActor();
        looping.setFrames(Arrays.asList(new TextureRegion(), new TextureRegion()), 0.1f);
        looping.setAutoRemove(true);
        parent.addActor(once);
        parent.addActor(looping);

        // Two frames of 0.1 s last 0.2 s: at 0.15 s the run is unfinished, and at 0.25 s it has
        // ended and auto-remove detaches the actor.
        parent.act(0.15f);
        assertNotNull(once.getParent());
        parent.act(0.1f);
        assertNull(once.getParent());
        // A looping animation never finishes, so auto-remove never fires, even after 10 s.
        parent.act(10f);
        assertNotNull(looping.getParent());
    }
}
