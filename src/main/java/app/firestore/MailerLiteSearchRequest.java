/*
 * Volley GET request with no body that carries the JSON and API key headers; the search query
 * travels in the URL that the caller builds.
 */
package app.firestore;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class MailerLiteSearchRequest extends StringRequest {
    /**
     * Holds no user data, since everything the search needs is in url.
     */
    MailerLiteSearchRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }

    @Override
    public Map getHeaders() {
        Map hashMap = new HashMap();
        hashMap.put("Content-Type", "application/json");
        hashMap.put("x-mailerlite-apikey", "YOUR_MAILERLITE_API_KEY");
        return hashMap;
    }
}
