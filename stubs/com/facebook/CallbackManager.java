package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Facebook's callback manager: hands an activity result to the callback registered
 * for its request code.
 */
public class CallbackManager {
    public interface Callback {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) { callbacks.put(requestCode, callback); }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.onActivityResult(resultCode, data);
        }
        // This reports the result as handled whenever a callback is registered for the request
        // code. In the Facebook SDK, the value returned is the callback's own result instead.
        return callback != null;
    }

    public static class Factory {
        public static CallbackManager create() { return new CallbackManager(); }
    }
}
