// Stand-in for Google Play services' PendingResult: the result of a call, handed to the callback
// once it is set (the calls here complete at once).
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // Called at once on the caller's thread, not later as in Play services.
        callback.onResult(mResult);
    }
}
