package com.chartboost.sdk.Model;

/** Stand-in for Chartboost's errors: the one reason this stand-in fails a load. */
public class CBError {
    public enum CBImpressionError { INVALID_CREDENTIALS }
}
