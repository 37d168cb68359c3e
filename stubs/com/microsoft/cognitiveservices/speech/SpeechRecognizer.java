// Stands in for the Azure Speech SDK's SpeechRecognizer: with no cloud service to ask, it
// recognizes what its audio input hears, word for word, while continuous recognition runs.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;

public final class SpeechRecognizer {
    public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
    private final AudioConfig audioInput;
    private final Consumer<String> hearer = text -> recognized.fireEvent(this, new SpeechRecognitionEventArgs(new SpeechRecognitionResult(text)));

    /**
     * The config is ignored here, unlike the SDK, whose recognizer takes its subscription key and
     * region from it.
     */
    public SpeechRecognizer(SpeechConfig config, AudioConfig audioInput) {
        this.audioInput = audioInput;
    }

    public Future<Void> startContinuousRecognitionAsync() {
        audioInput.listen(hearer);
        return CompletableFuture.completedFuture(null);
    }

    public Future<Void> stopContinuousRecognitionAsync() {
        audioInput.stopListening(hearer);
        return CompletableFuture.completedFuture(null);
    }

    /** A closed recognizer hears its input no more. */
    public void close() {
        audioInput.stopListening(hearer);
    }
}
