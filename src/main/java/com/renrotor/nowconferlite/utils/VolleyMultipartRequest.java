/*
 * Builds a multipart/form-data request body for Volley. getBody writes a text part for each
 * getParams entry, then a file part for each getByteData entry, then the closing boundary.
 * getBodyContentType announces the same boundary string so the server can split the parts.
 * Subclasses supply the parts by overriding getParams and getByteData. The reply is passed to the
 * listener whole, with cache headers parsed.
 */
package com.renrotor.nowconferlite.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: the text fields from getParams() and the
 * files from getByteData(), each a part under its map key. The reply is handed on as the raw
 * NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * Multipart lines must end in CRLF; a bare newline would not delimit the headers.
     */
    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed per request instance, so the header and the body always use the same string.
     */
    private final String boundary = "boundary-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, by part name. Subclasses override it; by default there are none.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A text part name "user" with value "x" under the default encoding becomes --boundary-N,
        // Content-Disposition: form-data; name="user", Content-Type: text/plain; charset=UTF-8, an
        // empty line, x, each followed by CRLF, and the body closes with --boundary-N--.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                // The value bytes and the declared charset use this encoding, while the part
                // headers are always written as UTF-8.
                String encoding = getParamsEncoding();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    writeText(out, "Content-Type: text/plain; charset=" + encoding + LINE_END);
                    writeText(out, LINE_END);
                    // A null value still produces the part, with an empty body.
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    out.write(value.getBytes(encoding));
                    writeText(out, LINE_END);
                }
            }

            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A null part is left out entirely, headers included.
                    if (part == null) {
                        continue;
                    }
                    writeText(out, TWO_HYPHENS + boundary + LINE_END);
                    writeText(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                            + part.getFileName() + "\"" + LINE_END);
                    writeText(out, "Content-Type: " + part.getType() + LINE_END);
                    writeText(out, LINE_END);
                    // Null content still sends the part with its headers and an empty body.
                    if (part.getContent() != null) {
                        out.write(part.getContent());
                    }
                    writeText(out, LINE_END);
                }
            }

            writeText(out, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
            return out.toByteArray();
        } catch (IOException e) {
            // On failure the trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    private static void writeText(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("UTF-8");
        out.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The result is the raw response itself; only the cache entry is derived from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With no listener the response is dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * One file of the body: its name, its bytes and its content type (taken from the file name's
     * extension, application/octet-stream when unknown).
     */
    public static class DataPart {

        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
            // The type is guessed from the extension: "photo.jpg" gives image/jpeg, while a null
            // or unrecognised name gives application/octet-stream.
            String guessed = fileName == null ? null : URLConnection.guessContentTypeFromName(fileName);
            this.type = guessed == null ? "application/octet-stream" : guessed;
        }

        public String getFileName() {
            return fileName;
        }

        /**
         * Returns the array passed to the constructor, not a copy.
         */
        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
