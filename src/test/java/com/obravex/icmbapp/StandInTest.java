package com.obravex.icmbapp;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.BeforeClass;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that talk to the stand-in backend (stubs/). */
public abstract class StandInTest {

    @BeforeClass
    public static void startStandIn() {
        StandInServer.start();
    }

    /** Runs the main looper until the condition holds; Volley delivers replies there. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Lets replies to requests in flight arrive, running the main looper meanwhile. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs a step that leaves a screen, its fragment change at once, then lets replies still in flight arrive. */
    public static void leaveBeforeReply(FragmentActivity activity, Runnable leave) {
        leave.run();
        activity.getSupportFragmentManager().executePendingTransactions();
        settle(1000);
    }

    /** The same address on a port nothing listens on: requests to it fail as when the network is down. */
    public static String offline(String url) {
        return url.replace(".example/", ".example:1/");
    }
}
