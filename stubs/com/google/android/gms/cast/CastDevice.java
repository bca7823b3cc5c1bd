// Stand-in for the Cast client's CastDevice (the classic client is not served here): a Cast
// device as carried in a media route's extras.
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
    private static final String EXTRA_FRIENDLY_NAME = "com.google.android.gms.cast.CastDevice.friendlyName";

    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public static CastDevice getFromBundle(Bundle extras) {
        String name = extras == null ? null : extras.getString(EXTRA_FRIENDLY_NAME);
        return name == null ? null : new CastDevice(name);
    }

    public void putInBundle(Bundle extras) {
        extras.putString(EXTRA_FRIENDLY_NAME, mFriendlyName);
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
