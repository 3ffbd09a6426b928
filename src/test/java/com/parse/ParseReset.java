package com.parse;

/** Reaches the Parse SDK's package-private resets, so that each test can initialize it anew. */
public final class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }

    /** Retries a failed request after 1 ms instead of a second, so a server that is down fails fast. */
    public static void retryFast() {
        ParseRequest.setDefaultInitialRetryDelay(1L);
    }
}
