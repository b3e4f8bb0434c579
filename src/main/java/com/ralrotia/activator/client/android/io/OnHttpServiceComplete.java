/*
 * Single-method callback interface that hands a JSONObject to its implementer.
 */
package com.ralrotia.activator.client.android.io;

import org.json.JSONObject;

public interface OnHttpServiceComplete {
    public void onHttpServiceComplete(JSONObject q);
}
