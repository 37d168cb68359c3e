/*
 * Sends analytics events and user properties to Firebase Analytics and keeps the user's MailerLite
 * subscriber record in sync over Volley HTTP requests. All work goes through the single Tracker
 * instance held in tracker. For MailerLite, subscribeUser reads a subscriber id cached in shared
 * preferences. With a cached id it sends a PUT that updates the subscriber. Without one it first
 * searches by email, caches the id it finds and hands that id to UserIdResultHandler, which sends
 * the same update. Each public instance method returns quietly when given a null Context.
 */
package app.firestore;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

import app.model.MailerLiteUser;
import app.model.Session;
import app.model.SessionState;
import app.model.UserProfile;
import app.ui.ContentUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONException;

import si.alvovel.kobi.kobi.data_objects.firestore_db.LicenseUserModel;

public abstract class AnalyticsTracker {

    /**
     * The only Tracker instance, since the private constructor stops callers from making others;
     * logSessionStats also writes its properties through it.
     */
    public static final Tracker tracker = new Tracker();
    // Base address of the MailerLite API; a run or a test may point it at another server.
    public static String mailerLiteBaseUrl = "https://api.mailerlite.com/api/v2/";

    /**
     * Holds no fields of its own: each MailerLite helper builds a fresh request queue from the
     * given Context, and each Firebase method fetches the FirebaseAnalytics instance on every
     * call.
     */
    public static final class Tracker {

        private Tracker() {}

        /**
         * POSTs the user's JSON to the subscriber list of the given group. The result is only
         * logged, so the caller gets no success or failure signal. In this file it is reached only
         * through addToAppGroup.
         */
        private final void addSubscriberToGroup(Context context, MailerLiteUser userData, String groupId) {
            RequestQueue queue = Volley.newRequestQueue(context);
            Intrinsics.checkNotNullExpressionValue(queue, "newRequestQueue(context)");

            final String url = mailerLiteBaseUrl + "groups/" + groupId + "/subscribers";
            Log.d("networking", "Mailerlite url: " + url);
            // Request a string response from the provided URL.
            Response.Listener<String> responseListener = response -> {
                Intrinsics.checkNotNullParameter(response, "response");

                Log.d("networking", "Mailer lite response: OK");
            };

            Response.ErrorListener errorListener = error -> {
                Intrinsics.checkNotNullParameter(error, "error");

                // networkResponse is null when no HTTP response arrived, for example on a timeout
                // or with no connection, so the status code is then logged as null.
                Log.d("networking", "Error sending to mailer lite with response code: "
                        + (error.networkResponse != null ? error.networkResponse.statusCode : null));
            };

            // Add the request to the RequestQueue.
            queue.add(new MailerLitePostRequest(url, userData, responseListener, errorListener));
        }

        /**
         * Looks up a subscriber by email with a GET and expects a JSON array whose first object
         * carries a numeric id. A found id is cached in shared preferences under mailerLiteUserId
         * even when triggerSend is false. onResponse receives the id as a decimal string only when
         * triggerSend is true.
         */
        private final void searchSubscriber(Context context, MailerLiteUser userData, boolean triggerSend, Function1 onResponse) {
            RequestQueue queue = Volley.newRequestQueue(context);
            Intrinsics.checkNotNullExpressionValue(queue, "newRequestQueue(context)");

            final String url = mailerLiteBaseUrl + "subscribers/search?query=" + userData.getEmail();

            // Request a string response from the provided URL.
            Response.Listener<String> responseListener = response -> {
                Intrinsics.checkNotNullParameter(context, "$context");
                Intrinsics.checkNotNullParameter(onResponse, "$onResponse");
                Intrinsics.checkNotNullParameter(response, "response");

                Log.d("networking", "RESPONSE: " + response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // optJSONObject returns null for an empty array or for a first element that is
                    // not an object; id then stays null, so nothing is stored or forwarded.
                    // Example: a reply of [{"id":42}] caches "42" and, with triggerSend, calls
                    // onResponse("42").
                    JSONObject object = jsonArray.optJSONObject(0);
                    Long id = object != null && object.has("id") ? object.getLong("id") : null;

                    if (id != null) {
                        ContentUtils.putStringPref(context, "sharedPrefs", "mailerLiteUserId", id.toString());
                    }

                    if (triggerSend && object != null && id != null)
                        onResponse.invoke(id.toString());
                } catch (JSONException e) {
                    Log.d("networking", "JSON exception: " + e.getMessage());
                }
            };

            Response.ErrorListener errorListener = error -> {
                Intrinsics.checkNotNullParameter(error, "error");

                Log.d("mydebug", "Error sending to mailer lite with response: " + error.networkResponse);
            };

            // Add the request to the RequestQueue.
            queue.add(new MailerLiteSearchRequest(url, responseListener, errorListener));
        }

        /**
         * PUTs the user's JSON to the subscriber named by userID, and the outcome is only logged.
         * subscribeUser calls it directly when an id is cached, and callUpdateSubscriber calls it
         * after a successful search.
         */
        private final void updateSubscriber(Context context, MailerLiteUser userData, String userID) {
            RequestQueue queue = Volley.newRequestQueue(context);
            Intrinsics.checkNotNullExpressionValue(queue, "newRequestQueue(context)");

            final String url = mailerLiteBaseUrl + "subscribers/" + userID;
            // Request a string response from the provided URL.
            Response.Listener<String> responseListener = response -> {
                Intrinsics.checkNotNullParameter(response, "response");

                Log.d("networking", "Mailer lite response: OK");
            };

            Response.ErrorListener errorListener = error -> {
                Intrinsics.checkNotNullParameter(error, "error");

                Log.d("networking", "Error sending to mailer lite with response: " + error.networkResponse);
            };

            // Add the request to the RequestQueue.
            queue.add(new MailerLitePutRequest(url, userData, responseListener, errorListener));
        }

        /**
         * Add subscriber to the main application group
         */
        public final void addToAppGroup(Context context, MailerLiteUser userData) {
            Intrinsics.checkNotNullParameter(userData, "userData");

            if (context == null) return;
            // The id held by MailerLiteGroup.APP becomes the group path segment of the URL.
            this.addSubscriberToGroup(context, userData, MailerLiteGroup.APP.getAppId());
        };

        /**
         * Clear the specified property of user
         */
        public final void clearUserProperty(Context context, String userPropertyKey) {
            Intrinsics.checkNotNullParameter(userPropertyKey, "userPropertyKey");

            if (context == null) return;

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // In Firebase Analytics a null value removes the user property rather than storing an
            // empty value.
            firebaseAnalytics.setUserProperty(userPropertyKey, null);
        };

        /**
         * Logs an event with a Bundle of parameters built by the caller; the bundle is passed
         * through without any check.
         */
        public final void logEvent2(Context context, String event, Bundle bundle) {
            Intrinsics.checkNotNullParameter(event, "event");

            if (context == null) return;

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(event, bundle);
        };

        /**
         * Wraps a single int parameter in a new Bundle and logs it with the category as the event
         * name; logStringEvent does the same for a String value.
         */
        public final void logIntEvent(Context context, String category, String key, int value) {
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(key, "key");

            if (context == null) return;

            Bundle bundle = new Bundle();
            bundle.putInt(key, value);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(category, bundle);
        }

        public final void logStringEvent(Context context, String category, String key, String value) {
            Intrinsics.checkNotNullParameter(category, "category");
            Intrinsics.checkNotNullParameter(key, "key");

            if (context == null) return;

            Bundle bundle = new Bundle();
            bundle.putString(key, value);

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.logEvent(category, bundle);
        }

        /**
         * Sums up the selected user's sessions from the last seven days in three Firebase user
         * properties: the summed session lengths divided by 60, the session count as
         * activity_level, and the mean per session.
         */
        public final void logSessionStats(Context context) {
            if (context == null) return;

            LicenseUserModel licenseUser = SessionState.instance.getLicenseUser();
            // Without a license user or a selected user nothing is written, so any earlier
            // property values stay as they were.
            if (licenseUser == null || licenseUser.getSelectedUser() == null) return;

            UserProfile selectedUser = licenseUser.getSelectedUser();
            ArrayList<Session> allSessions = selectedUser != null ? selectedUser.getSessions() : null;
            // A missing session list is treated as empty, which gives a count of 0 and, below, an
            // average of 0.
            if (allSessions == null) {
                allSessions = new ArrayList<>();
            }

            ArrayList<Session> last7DaysSessions = new ArrayList<>();
            for (Session session : allSessions) {
                if (session.isWithinLast7Days()) {
                    last7DaysSessions.add(session);
                }
            }

            int totalMinutes = 0;
            for (Session session : last7DaysSessions) {
                totalMinutes += session.getSessionLength();
            }

            // Example: two sessions in the window with lengths 300 and 600 give 900 / 60 = 15.0,
            // and an average of 15.0 / 2 = 7.5.
            float last7DaysTotalMinutes = totalMinutes / 60f;
            float last7DaysSessionsAverage = last7DaysTotalMinutes / last7DaysSessions.size();
            // With no sessions the average is 0.0f / 0, which float arithmetic turns into NaN, so
            // that case is sent as 0.0 instead.
            float last7DaysSessionsAverageLogged = Float.isNaN(last7DaysSessionsAverage) ? 0.0f : last7DaysSessionsAverage;

            // Values go through String.valueOf, so they arrive as text such as "15.0" and "2".
            tracker.setUserProperty2(context, "session_len_sum_7_days", String.valueOf(last7DaysTotalMinutes));
            tracker.setUserProperty2(context, "activity_level", String.valueOf(last7DaysSessions.size()));
            tracker.setUserProperty2(context, "session_len_avg_7_days", String.valueOf(last7DaysSessionsAverageLogged));
        }

        public final void setUserProperty2(Context context, String userPropertyKey, String userPropertyValue) {
            Intrinsics.checkNotNullParameter(userPropertyKey, "userPropertyKey");
            Intrinsics.checkNotNullParameter(userPropertyValue, "userPropertyValue");

            if (context == null) return;

            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setUserProperty(userPropertyKey, userPropertyValue);
        }

        /**
         * Update the MailerLite subscriber; when no subscriber id is stored yet,
         * it is looked up by email first
         */
        public final void subscribeUser(Context context, MailerLiteUser userData) {
            Intrinsics.checkNotNullParameter(userData, "userData");

            if (context == null) return;

            String userID = ContentUtils.getStringPref(context, "sharedPrefs", "mailerLiteUserId");
            if (Intrinsics.areEqual(userID, "")) {
                // The search runs with triggerSend true so that the id it finds reaches
                // UserIdResultHandler; a search that finds nothing ends without any update.
                this.searchSubscriber(context, userData, true, new UserIdResultHandler(context, userData));
            }
            else {
                Intrinsics.checkNotNullExpressionValue(userID, "userID");
                this.updateSubscriber(context, userData, userID);
            }
        }

        /**
         * Static bridge to the private updateSubscriber, needed because UserIdResultHandler is a
         * separate top-level class and cannot reach Tracker's private members. Unlike the public
         * instance methods, it does not check context for null.
         */
        public static final void callUpdateSubscriber(Tracker tracker, Context context, MailerLiteUser mailerLiteUser, String userID) {
            tracker.updateSubscriber(context, mailerLiteUser, userID);
        }
    }

    /**
     * Each constant carries a MailerLite group id that is used as a URL path segment; only APP is
     * read in this file.
     */
    public enum MailerLiteGroup {
        ENGLISH("102825056"),
        SLOVENE("102825054"),
        DUTCH("102825062"),
        SPANISH("102825058"),
        APP("103420223");

        /**
         * An empty holder whose private constructor allows only this instance; it exposes no
         * members.
         */
        public static final MailerLiteGroupCompanion companion = new MailerLiteGroupCompanion();
        private final String appId;

        private MailerLiteGroup(String appId) {
            this.appId = appId;
        }

        public final String getAppId() {
            return appId;
        }

        public static final class MailerLiteGroupCompanion {
            private MailerLiteGroupCompanion() {}
        }
    }
}
