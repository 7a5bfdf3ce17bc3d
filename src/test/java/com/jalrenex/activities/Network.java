package com.jalrenex.activities;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * The tests' one shared helper: starts the backend replacement and points the app at it, and,
 * since Volley's replies arrive on the main looper, idles it until what a test waits for has
 * happened.
 */
public final class Network {

    private static BackendServer sBackend;

    /** Call from @BeforeClass, before PAApplication runs. */
    public static synchronized BackendServer backend() {
        if (sBackend == null) {
            sBackend = BackendServer.start(0);
            System.setProperty("backend.url", sBackend.url());
        }
        return sBackend;
    }

    private Network() {
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply from the network in 10 s");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
