/*
 * Callback that hosts implement so fragments can send named actions with JSON data.
 */
package com.ru.olmaths.fragments;

import org.json.JSONObject;

public interface FragmentCommunication {
    public void respond(String action, JSONObject object);
}
