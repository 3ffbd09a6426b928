/*
 * Wraps an IabResult in a checked exception whose message is the result's message, so a billing
 * failure can be thrown and its full result read back through getResult.
 */
package com.evvelio.classicvegas2.IabHelper;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult result) {
        this(result, null);
    }

    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }

    /**
     * Every other constructor ends here, so r must not be null, because its message is read before
     * it is stored.
     */
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IABResult (result) associated with this exception. */
    public IabResult getResult() { return mResult; }
}
