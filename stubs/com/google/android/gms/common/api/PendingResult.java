// Stand-in for Google Play services' PendingResult (the classic client is not served here): the
// stand-in calls complete at once, so the result is handed over when the callback is set.
package com.google.android.gms.common.api;

public final class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
