/*
 * Creates a notification builder tied to the given channel id, using the channel-aware
 * constructor.
 */
package app.oblanex;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }
}
