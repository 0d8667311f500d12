/*
 * Routes the screens' string and multipart requests through one lazily created Volley queue that
 * holds the application context. Both request methods pass the success body to the caller's
 * listener and share errorListener, which turns a failure into the error's body text. Callers
 * therefore tell success from failure only by parsing that body, usually its "status" field.
 */
package com.ru.olmaths.helpers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The app's single Volley queue. Every listener is called once, also when the request fails, so
 * the callers' error branches run and their progress dialogs close.
 */
public class AppRequestQueue {

    private static RequestQueue requestQueue;

    private static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context is used so the static queue keeps no reference to whichever
            // activity happened to ask first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * params go as form fields on POST; GET sends none.
     */
    public static void volleyStringRequst(Context context, String url, int method, final Map<String, String> params, final VolleyResponseListner listener) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onVolleyResponse(response);
            }
        }, errorListener(listener)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        getRequestQueue(context).add(request);
    }

    public static void volleyMultipartRequest(Context context, String url, int method, Map<String, String> params, Map<String, String> headers,
                                              Map<String, VolleyMultipartRequest.DataPart> dataParts, final VolleyResponseListner listener) {
        VolleyMultipartRequest request = new VolleyMultipartRequest(method, url, params, headers, dataParts, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onVolleyResponse(response);
            }
        }, errorListener(listener));
        getRequestQueue(context).add(request);
    }

    private static Response.ErrorListener errorListener(final VolleyResponseListner listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // The body starts as "" because a timeout or a no-connection error carries no
                // networkResponse; such a failure reaches the listener as an empty string, which
                // the callers' JSON parsing rejects.
                String body = "";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // An HTTP error status whose body is JSON, such as a 500 with {"status": ...},
                    // is handed on like a success body, so the callers' status check still sees
                    // it.
                    body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                }
                listener.onVolleyResponse(body);
            }
        };
    }
}
