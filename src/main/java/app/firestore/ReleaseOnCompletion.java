/*
 * Completion listener shared by every player: it releases the current shared player and clears the
 * field so that the next PlayTask may start.
 */
package app.firestore;

import android.media.MediaPlayer;

final class ReleaseOnCompletion implements MediaPlayer.OnCompletionListener {

    public static final ReleaseOnCompletion instance = new ReleaseOnCompletion();

    public final void onCompletion(MediaPlayer mediaPlayer) {
        AudioPlayer.AudioPlayerCompanion companion = AudioPlayer.companion;

        // Releases whichever player the shared field holds at this moment, rather than the
        // mediaPlayer argument.
        MediaPlayer player = companion.getPlayer();
        if (player != null) {
            player.release();
        }

        companion.setPlayer(null);
    }
}
