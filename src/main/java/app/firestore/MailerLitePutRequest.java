/*
 * Sends the same JSON body and headers as the POST request, but with PUT, to update an existing
 * subscriber at a URL that names the subscriber id.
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

public final class MailerLitePutRequest extends StringRequest {

    final MailerLiteUser userData;

    MailerLitePutRequest(String url, MailerLiteUser mailerLiteUser, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.PUT, url, listener, errorListener);

        this.userData = mailerLiteUser;
    }

    @Override
    public Map getHeaders() {
        Map hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        // HTTP treats header names case-insensitively, so this lower-case name works the same as
        // the mixed-case one in the POST request.
        hashMap.put("x-mailerlite-apikey", "YOUR_MAILERLITE_API_KEY");
        return hashMap;
    }

    @Override
    public byte[] getBody() {
        String json = this.userData.toJsonString();
        Log.d("networking", "ML Request body: " + json);

        // UTF-8 encoding turns non-ASCII characters in names into multi-byte sequences rather than
        // dropping them.
        byte[] relevantBytes = json.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(relevantBytes, "getBytes(...)");

        return relevantBytes;
    }
}
