// Stands in for the Azure Speech SDK's AudioConfig. There is no microphone here: the default
// microphone input is a stand-in that hears what a test says into it (sayForTests).
package com.microsoft.cognitiveservices.speech.audio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class AudioConfig {
    /**
     * One list shared by every instance, so each recognizer on the default microphone hears every
     * sayForTests call.
     */
    private static final List<Consumer<String>> microphoneListeners = new CopyOnWriteArrayList<>();

    private AudioConfig() {}

    public static AudioConfig fromDefaultMicrophoneInput() {
        return new AudioConfig();
    }

    /** Test hook: the words are spoken into the default microphone. */
    public static void sayForTests(String words) {
        for (Consumer<String> listener : microphoneListeners) listener.accept(words);
    }

    /** A recognizer starts hearing this input. */
    public void listen(Consumer<String> listener) {
        if (!microphoneListeners.contains(listener)) microphoneListeners.add(listener);
    }

    /** A recognizer stops hearing this input. */
    public void stopListening(Consumer<String> listener) {
        microphoneListeners.remove(listener);
    }

    /** The stand-in microphone holds no device; its recognizers stop hearing it as they close. */
    public void close() {}
}
