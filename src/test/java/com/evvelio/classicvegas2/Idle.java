package com.evvelio.classicvegas2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvelio.classicvegas2.engine.NativeEngine;

import java.util.function.BooleanSupplier;

/** Runs the main looper, where the SDKs' answers arrive, until a condition holds (10 s at most). */
final class Idle {
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the engine stand-in has recorded a callback that starts with prefix, and returns it. */
    static String untilCall(String prefix) throws InterruptedException {
        until(() -> last(prefix) != null);
        return last(prefix);
    }

    static String last(String prefix) {
        synchronized (NativeEngine.CALLS) {
            for (int i = NativeEngine.CALLS.size() - 1; i >= 0; i--) {
                if (NativeEngine.CALLS.get(i).startsWith(prefix)) return NativeEngine.CALLS.get(i);
            }
        }
        return null;
    }
}
