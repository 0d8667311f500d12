/*
 * Builds a multipart/form-data body in memory: the text fields first, then each file part with its
 * bytes, then the closing boundary. The caller's headers map is used both as the request headers
 * and as the source of the Content-Type and boundary, which are read once in the constructor. The
 * response bytes are decoded as UTF-8 and passed to the given listener, and failures go to
 * Volley's error listener.
 */
package com.ru.olmaths.helpers;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request of text fields and file parts. The boundary is the one given in
 * the caller's Content-Type header.
 */
public class VolleyMultipartRequest extends Request<String> {

    private final Map<String, String> params;
    private final Map<String, String> headers;
    private final Map<String, DataPart> dataParts;
    private final Response.Listener<String> listener;
    private final String contentType;
    private final String boundary;

    public VolleyMultipartRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                                  Map<String, DataPart> dataParts, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.headers = headers;
        this.dataParts = dataParts;
        this.listener = listener;
        // headers must contain "Content-Type"; without it contentType is null and the next line
        // throws a NullPointerException.
        this.contentType = headers.get("Content-Type");
        // Everything after "boundary=" is taken; for example "multipart/form-data; boundary=abc"
        // gives "abc", and any parameter that followed the boundary would become part of it.
        this.boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return contentType;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // With boundary abc, the field memberId=1 is written as "--abc\r\nContent-Disposition:
            // form-data; name=\"memberId\"\r\n\r\n1\r\n".
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n" + param.getValue() + "\r\n");
        }
        for (Map.Entry<String, DataPart> part : dataParts.entrySet()) {
            write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\""
                    + part.getValue().fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            body.write(part.getValue().content, 0, part.getValue().content.length);
            write(body, "\r\n");
        }
        // The final delimiter ends in "--" and is written even when both maps are empty, giving a
        // body of just "--abc--\r\n".
        write(body, "--" + boundary + "--\r\n");
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The body is always decoded as UTF-8, whatever charset the response declares; the parsed
        // cache headers let Volley follow the server's caching rules.
        return Response.success(new String(response.data, StandardCharsets.UTF_8), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    public static class DataPart {
        private final String fileName;
        private final byte[] content;

        public DataPart(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }
}
