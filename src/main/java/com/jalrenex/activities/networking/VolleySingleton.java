/*
 * Keeps a single RequestQueue per Application object and sends it through a HurlStack whose
 * rewriter can point backend URLs at another base when a system property is set. getInstance
 * creates the queue lazily and replaces it when the application context changes; getRequestQueue
 * hands it out.
 */
package com.jalrenex.activities.networking;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue the app sends every request through.
 */
public class VolleySingleton {
    /**
     * When this system property is set (e.g. http://127.0.0.1:8080), requests for the backend
     * host and the profile photo host go there instead. Unset, every URL goes out as written.
     */
    public static final String BACKEND_URL_PROPERTY = "backend.url";
    /**
     * Checked in this order and the first match wins; each prefix ends with a slash, which the
     * rewritten URL keeps.
     */
    private static final String[] BACKEND_PREFIXES = {"http://backend.example/", "https://backend.example/",
            "http://api.app.example/"};

    /**
     * Reads the property on every request, so a change applies to the next request. The path and
     * query are kept; HurlStack refuses a null result, so other URLs come back unchanged. The image
     * loader's downloads take it too (PAApplication).
     */
    public static final HurlStack.UrlRewriter URL_REWRITER = new HurlStack.UrlRewriter() {
        @Override
        public String rewriteUrl(String originalUrl) {
            String backendUrl = System.getProperty(BACKEND_URL_PROPERTY);
            if (backendUrl != null) {
                for (String prefix : BACKEND_PREFIXES) {
                    if (originalUrl.startsWith(prefix)) {
                        // Cutting at prefix length minus one keeps the path's leading slash: with
                        // the property set to a base without a trailing slash, a listed prefix
                        // followed by api/x?y=1 becomes the base plus /api/x?y=1. A base ending in
                        // a slash gives a double slash.
                        return backendUrl + originalUrl.substring(prefix.length() - 1);
                    }
                }
            }
            return originalUrl;
        }
    };

    private static VolleySingleton sInstance;

    private final Context mAppContext;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context appContext) {
        mAppContext = appContext;
        mRequestQueue = Volley.newRequestQueue(appContext, new HurlStack(URL_REWRITER));
    }

    /**
     * Only the application context is kept, so callers may pass an Activity, a receiver's context
     * or the Application. A new Application (the app started again in the same process) gets a
     * new queue and the old one is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compares by identity; the same Application object keeps the existing queue.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            if (sInstance != null) {
                sInstance.mRequestQueue.stop();
            }
            sInstance = new VolleySingleton(appContext);
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
