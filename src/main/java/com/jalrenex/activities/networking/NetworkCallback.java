package com.jalrenex.activities.networking;

import org.json.JSONObject;

/**
 * Result of one NetworkHelper request, delivered on the main thread.
 */
public interface NetworkCallback {

    /**
     * Receives the JSON reply as it came. XML replies arrive as the JSON form of their content
     * element, and some paths (a failed XML conversion, a finished upload) pass null.
     */
    void successResponseReceived(JSONObject response);

    /**
     * The request failed: no reply, an HTTP error, or a body that could not be read.
     */
    void errorResponseReceived();
}
