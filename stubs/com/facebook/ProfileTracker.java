package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Facebook's profile tracker: told of each profile change from creation to stopTracking. */
public abstract class ProfileTracker {
    static final List<ProfileTracker> TRACKING = new CopyOnWriteArrayList<>();

    public ProfileTracker() { TRACKING.add(this); }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() { TRACKING.remove(this); }
}
