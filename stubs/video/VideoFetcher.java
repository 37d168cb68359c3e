// Stand-in for a Vimeo stream extractor: the URL it is given is itself the stream to play.
package video;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public final class VideoFetcher {
    private static final VideoFetcher instance = new VideoFetcher();

    private VideoFetcher() {}

    public static VideoFetcher getInstance() {
        return instance;
    }

    /** Answers on the main looper with the URL as the 720p stream; the referrer is not needed. */
    public void fetch(String url, String referrer, FetchCallback callback) {
        VideoInfo video = new VideoInfo(Collections.singletonMap("720p", url));
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(video));
    }
}
