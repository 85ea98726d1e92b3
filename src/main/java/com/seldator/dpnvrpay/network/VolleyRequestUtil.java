/*
 * Sends GET and POST string requests through one static Volley queue, which VrPayInsideAPI's
 * constructor must create first. Each send first cancels everything queued under the same tag, so
 * only the newest request per tag gets a response.
 */
package com.seldator.dpnvrpay.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyRequestUtil {
    /**
     * Holds only the most recently built request.
     */
    public static StringRequest stringRequest;

    public static Context context;

    public static RequestQueue volleyQueue;

    public static void RequestGet(String url, String tag, VolleyListenerInterface vli) {
        volleyQueue.cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.GET, url, vli.responseListener(), vli.errorListener());
        stringRequest.setTag(tag);
        // Uses a 2000 ms initial timeout with one retry and the default backoff. The POST below
        // keeps Volley's default policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        volleyQueue.add(stringRequest);

    }

    public static void RequestPost(String url, String tag, final Map<String, String> params, VolleyListenerInterface vli) {
        volleyQueue.cancelAll(tag);
        stringRequest = new StringRequest(Request.Method.POST, url, vli.responseListener(), vli.errorListener()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        stringRequest.setTag(tag);
        volleyQueue.add(stringRequest);
    }
}
