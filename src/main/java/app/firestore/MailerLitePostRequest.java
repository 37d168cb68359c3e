/*
 * Volley string request that POSTs a MailerLiteUser as a UTF-8 JSON body with JSON and API key
 * headers; the server's reply reaches the listener as a string.
 */
package app.firestore;

import kotlin.jvm.internal.Intrinsics;

import app.model.MailerLiteUser;

import kotlin.text.Charsets;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * String request with a custom JSON request body
 */
public final class MailerLitePostRequest extends StringRequest {

    final MailerLiteUser userData;

    MailerLitePostRequest(String url, MailerLiteUser mailerLiteUser, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);

        this.userData = mailerLiteUser;
    }

    @Override
    public Map getHeaders() {
        // Replaces Volley's default headers. HTTP header names are case-insensitive, so this
        // spelling and the lower-case one in the other request classes are equivalent.
        Map hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("X-MailerLite-ApiKey", "YOUR_MAILERLITE_API_KEY");
        return hashMap;
    }

    @Override
    public byte[] getBody() {
        // The body is rebuilt from userData each time Volley asks for it, and it is logged in
        // full.
        String json = this.userData.toJsonString();
        Log.d("networking", "ML Request body: " + json);

        byte[] relevantBytes = json.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(relevantBytes, "getBytes(...)");

        return relevantBytes;
    }
}
