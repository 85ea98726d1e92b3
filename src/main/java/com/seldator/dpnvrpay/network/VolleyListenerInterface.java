/*
 * Adapts Volley's two callback types to onMySuccess and onMyError. responseListener() and
 * errorListener() each build a fresh wrapper that forwards to the subclass. A null success body is
 * dropped, so no callback runs at all.
 */
package com.seldator.dpnvrpay.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class VolleyListenerInterface {
    /**
     * These fields are static, so all instances share one pair. The constructor sets them, and
     * each factory call then overwrites them, so they hold only the most recently built listeners.
     */
    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;
    int retStatus;

    public VolleyListenerInterface(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.mErrorListener = errorListener;
        this.mListener = listener;
    }

    public Response.Listener<String> responseListener() {
        mListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (null == s) {
                    return;
                }
                onMySuccess(s);
            }
        };
        return mListener;
    }

    public Response.ErrorListener errorListener() {
        mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onMyError(volleyError);
            }
        };
        return mErrorListener;
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);
}
