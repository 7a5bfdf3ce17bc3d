/*
 * Builds the whole multipart body in memory on each getBody call: one text part per params key,
 * then a single file part, then the closing boundary. The boundary is fixed per request from the
 * creation time, and getBodyContentType announces that same value, so both must come from
 * mBoundary. Replies are decoded to a String in parseNetworkResponse and handed to the listener in
 * deliverResponse.
 */
package com.jalrenex.activities.networking;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * POSTs one JPEG file plus text fields as multipart/form-data and hands the reply body to the
 * listener as a String.
 */
public class MultipartRequest extends Request<String> {
    private static final String CRLF = "\r\n";
    /**
     * Field name of the file part.
     */
    private static final String FILE_PART_NAME = "file";

    private final Response.Listener<String> mListener;
    private final File mFile;
    private final JSONObject mParams;
    /**
     * Set once per instance so the Content-Type header and every delimiter in the body use the
     * same string.
     */
    private final String mBoundary = "----MultipartBoundary" + System.currentTimeMillis();

    /**
     * Each key of params becomes one text part holding the value's string form.
     */
    public MultipartRequest(String url, File file, JSONObject params, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        mFile = file;
        mParams = params;
        mListener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + mBoundary;
    }

    /**
     * The file is read here, on Volley's network thread. If it cannot be read, the request fails
     * and the error listener is called (Volley lets getBody throw only AuthFailureError).
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Keys are written in JSONObject's iteration order, and each value goes through
            // optString, so numbers and booleans are sent as their text.
            Iterator<String> keys = mParams.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                writeText(body, "--" + mBoundary + CRLF);
                writeText(body, "Content-Disposition: form-data; name=\"" + key + "\"" + CRLF + CRLF);
                writeText(body, mParams.optString(key) + CRLF);
            }

            writeText(body, "--" + mBoundary + CRLF);
            writeText(body, "Content-Disposition: form-data; name=\"" + FILE_PART_NAME + "\"; filename=\""
                    + mFile.getName() + "\"" + CRLF);
            // The part is always labelled image/jpeg, whatever the file holds; the blank line
            // after it starts the raw bytes.
            writeText(body, "Content-Type: image/jpeg" + CRLF + CRLF);
            InputStream in = new FileInputStream(mFile);
            try {
                // Copies the file in 8 KB chunks; read returns -1 only at end of file, and the
                // stream is closed even when a read fails.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file bytes; the boundary with two trailing dashes marks the last
            // part.
            writeText(body, CRLF + "--" + mBoundary + "--" + CRLF);
        } catch (IOException e) {
            throw new AuthFailureError("Cannot read " + mFile.getPath(), e);
        }
        return body.toByteArray();
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    /**
     * The body is decoded with the charset the reply names, ISO-8859-1 when it names none.
     */
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset when the named one is not supported.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Volley calls this on the main thread, so the listener may touch views.
        mListener.onResponse(response);
    }
}
