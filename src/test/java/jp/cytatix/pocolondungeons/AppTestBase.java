/*
 * Base class for the Robolectric tests. Before each test the engine's call record and the store
 * are reset, start launches MainActivity with a link, and after each test the activity is wound
 * down. engine and awaitEngine read the calls the engine has received, after running the work
 * queued on the main looper.
 */
package jp.cytatix.pocolondungeons;

import com.android.billingclient.api.PlayStore;

import org.cocos2dx.host.Start;
import org.cocos2dx.lib.NativeEngine;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** Starts MainActivity as the start does, with the stand-ins reset, and closes it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void resetStandIns() {
        NativeEngine.reset();
        PlayStore.reset();
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            // Walks the lifecycle down to destroyed so no activity outlives its test; the
            // controller is null when a test never started one.
            controller.pause().stop().destroy();
        }
    }

    protected MainActivity start(String link) {
        controller = Start.launch(link);
        activity = controller.get();
        return activity;
    }

    protected static List<String> engine() {
        // Runs work posted to the main thread first, so the calls it makes are in the list that is
        // read.
        ShadowLooper.idleMainLooper();
        return NativeEngine.calls();
    }

    /** Idles until the engine has received the call, which may come from another thread. */
    protected static void awaitEngine(String call) throws InterruptedException {
        // Up to 1000 tries of 10 ms each, about 10 seconds, before the final assert fails with the
        // call as its message.
        for (int i = 0; i < 1000 && !engine().contains(call); i++) {
            Thread.sleep(10);
        }
        assertTrue(call, engine().contains(call));
    }
}
