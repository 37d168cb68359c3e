// Stand-in for the video stream extractor's result callback.
package video;

public interface FetchCallback {
    void onSuccess(VideoInfo video);

    void onFailure(Throwable throwable);
}
