package com.applovin.sdk;

/** Stand-in for an AppLovin ad (an ad service that can't be reached here); it has no content. */
public class AppLovinAd {
}
