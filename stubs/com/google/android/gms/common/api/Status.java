// Stand-in for Google Play services' Status (the classic client is not served here): status code
// 0 is success, any other code a failure.
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        // Negative codes fail here, while the library counts them as success.
        return mStatusCode == 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
