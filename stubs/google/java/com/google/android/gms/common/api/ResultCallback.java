// Stand-in for Google Play services' ResultCallback, written for this app.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
