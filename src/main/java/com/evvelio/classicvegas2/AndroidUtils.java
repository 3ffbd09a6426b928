/*
 * Gives the current Unix time in seconds as a double.
 */
package com.evvelio.classicvegas2;

public class AndroidUtils {

    void log(final String log)
    {
    }

    public double getTimestamp()
    {
        return System.currentTimeMillis() / 1000.0;
    }
}
