/*
 * Timer task that creates, configures and starts the shared MediaPlayer for one raw resource,
 * unless a player is already held.
 */
package app.firestore;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.TimerTask;

public final class PlayTask extends TimerTask {

    final Context context;
    final int resourceId;
    final boolean looping;

    public PlayTask(Context context, int resourceId, boolean looping) {
        this.context = context;
        this.resourceId = resourceId;
        this.looping = looping;
    }

    public void run() {
        try {
            AudioPlayer.AudioPlayerCompanion companion = AudioPlayer.companion;

            // A held player means another sound is active, so this request is dropped rather than
            // queued.
            if (companion.getPlayer() != null) return;

            // MediaPlayer.create returns null when the resource can't be prepared, which is why
            // each following step checks for null.
            companion.setPlayer(MediaPlayer.create(this.context, this.resourceId));

            MediaPlayer player = companion.getPlayer();
            if (player != null) {
                player.setLooping(this.looping);
            }

            MediaPlayer player2 = companion.getPlayer();
            if (player2 != null) {
                // When playback ends, the player is released and the field cleared, which frees
                // the slot for the next sound.
                player2.setOnCompletionListener(ReleaseOnCompletion.instance);
            }

            MediaPlayer player3 = companion.getPlayer();
            if (player3 != null) {
                player3.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
