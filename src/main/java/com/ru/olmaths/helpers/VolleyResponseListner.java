package com.ru.olmaths.helpers;

/**
 * Receives the body of a finished request; a failed request gives the error's body or "".
 */
public interface VolleyResponseListner {
    void onVolleyResponse(String response);
}
