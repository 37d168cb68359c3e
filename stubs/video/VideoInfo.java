// Stand-in for the video stream extractor's result: the playable streams of a video, by quality.
package video;

import java.util.Map;

public final class VideoInfo {
    private final Map<String, String> streams;

    VideoInfo(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
