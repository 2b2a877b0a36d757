/*
 * Runs the game activity under Robolectric and checks its ad hooks. The activity registers itself
 * as AdManager's callback, an interstitial request runs its callback once, and a rewarded-video
 * request passes true to its handler. Each test gets a freshly set-up activity, and work posted to
 * the main looper runs only when that looper is idled.
 */
package com.bellelio.graden.mania.fruits.party;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.evvebex.ads.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import p.sunmes.les.callback.Callback;
import p.sunmes.les.callback.EventHandler;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private ActivityController<GameActivity> controller;

    @Before
    public void setUp() {
        // libGDX's native libraries are not loaded in this JVM test, and the flag must be set
        // before setup() starts the activity.
        GdxNativesLoader.disableNativesLoading = true;
        // setup() drives create, start, postCreate, resume and visible in turn.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        // the stand-in ads finish loading on the main looper
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activityRunsItsLifecycle() {
        assertSame(controller.get(), AdManager.getAdCallback());
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void interstitialClosesAndCallsItsCallback() {
        final int[] calls = new int[1];
        boolean shown = AdManager.getAdCallback().canShowAd(new Callback() {
            @Override
            public void call() {
                calls[0]++;
            }
        });
        // Idling runs any work the request posted before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown);
        assertEquals(1, calls[0]);
    }

    @Test
    public void rewardedVideoHandsTrueToItsHandler() {
        // The video already counts as ready, because the idle in setUp let loading finish.
        assertTrue(AdManager.getAdCallback().isVideoReady());
        final List<Boolean> results = new ArrayList<Boolean>();
        AdManager.checkFlag("MainMapLayer", new EventHandler<Boolean>() {
            @Override
            public void handle(Boolean rewarded) {
                results.add(rewarded);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertTrue(results.get(0));
    }
}
