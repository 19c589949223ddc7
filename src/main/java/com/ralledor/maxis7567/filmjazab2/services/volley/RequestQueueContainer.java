package com.ralledor.maxis7567.filmjazab2.services.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.network.OkHttp3Stack;

import okhttp3.OkHttpClient;

/**
 * Holds the one request queue of the app, built on first use.
 */
public class RequestQueueContainer {
    private static RequestQueue requestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the queue from holding an activity; OkHttp3Stack sends
            // the requests through OkHttp.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new OkHttp3Stack(new OkHttpClient()));
        }
        return requestQueue;
    }

    // Stops the queue so the next request builds a new one.
    public static void reInit() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public static void removeFromQueue(Context context, String tag) {
        // This builds the queue if needed; Volley delivers no callback for a cancelled request.
        getRequestQueue(context).cancelAll(tag);
    }
}
