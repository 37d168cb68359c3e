/*
 * Plays short raw sound resources through one shared MediaPlayer held in a static field. playSound
 * checks the remote voiceover flag and the resource id, then schedules a PlayTask on a new Timer.
 * The task creates and starts a player only when none is held, and ReleaseOnCompletion or
 * stopPlayer later releases it and clears the field. A sound requested while a player is held is
 * dropped, so at most one sound plays at a time.
 */
package app.firestore;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;

import si.alvovel.kobi.kobi.R;
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService;

/**
 * Service for playing audio sounds
 */
public abstract class AudioPlayer {

    /**
     * Null means no sound is active, and PlayTask tests exactly that before creating a player.
     */
    private static MediaPlayer player;
    public static final AudioPlayerCompanion companion = new AudioPlayerCompanion();

    public static final MediaPlayer getPlayer() {
        return player;
    }

    public static final void setPlayer(MediaPlayer player) {
        companion.setPlayer(player);
    }

    public static final class AudioPlayerCompanion {

        private AudioPlayerCompanion() {}

        public final MediaPlayer getPlayer() {
            return AudioPlayer.getPlayer();
        }

        /**
         * delay is in milliseconds, as for Timer.schedule, and each call creates its own Timer for
         * a single task.
         */
        public final void playSound(Context context, int id, long delay, boolean loop) {
            Intrinsics.checkNotNullParameter(context, "context");

            boolean areVoiceoversEnabled = RemoteConfigService.INSTANCE.areVoiceoversEnabled();
            if (!areVoiceoversEnabled) {
                Log.d("mydebug", "Audio speech is not enabled in remote config. Returning...");
                return;
            }

            if (id == 0) {
                Log.d("mydebug", "Can't play audio from raw. Resource id is 0");
                return;
            }

            new Timer().schedule(new PlayTask(context, id, loop), delay);
        }

        public final void playSuccessSound(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.playSound(context, R.raw.positive_reinforce1, 0L, false);
        }

        public final void playErrorSound(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.playSound(context, R.raw.error_reinforcement1, 0L, false);
        }

        public final void setPlayer(MediaPlayer mediaPlayer) {
            AudioPlayer.player = mediaPlayer;
        }

        /**
         * Stops and releases the current player, then clears the field so that the next PlayTask
         * can create a new one. This is also the only way to end a looping sound, because a
         * looping MediaPlayer never reports completion.
         */
        public final void stopPlayer() {
            MediaPlayer mediaPlayer = getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }

            MediaPlayer mediaPlayer2 = getPlayer();
            if (mediaPlayer2 != null) {
                mediaPlayer2.release();
            }

            setPlayer(null);
        }
    }
}
