package com.ixlenor.caladbolgii.canondemo.Network;

import android.content.Context;

/**
 * Hands a screen its RequestProxy. One proxy (and so one Volley queue) is made per manager, on first use.
 */
public class RequestManager {

    private Context context;
    private RequestProxy requestProxy;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestProxy doRequest() {
        if (requestProxy == null) {
            requestProxy = new RequestProxy(context);
        }
        return requestProxy;
    }
}
