package com.evvelio.classicvegas2;

public class AndroidUtils {

    void log(final String log)
    {
    }

    public double getTimestamp()
    {
        double timestamp = System.currentTimeMillis() / 1000.0;
        return timestamp;
    }
}
