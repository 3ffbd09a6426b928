package com.evvelio.classicvegas2;

public class AndroidUtils {

    void log(final String log)
    {
    }

    public double getTimestamp()
    {
        // Long division drops the milliseconds first, so 1500 ms yields 1.0, not 1.5.
        double timestamp = System.currentTimeMillis() / 1000L;
        return timestamp;
    }
}
