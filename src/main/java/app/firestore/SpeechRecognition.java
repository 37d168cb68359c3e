/*
 * Listens to the default microphone through the Cognitive Services speech SDK and checks spoken
 * text against expected words. Words live in two stores: wordsByOffset, filled by addWord, records
 * per offset whether a word was recognized, and pendingWords, filled by listenForWord, lists words
 * waiting for a match. start must run first, since it builds the recognizer and connection and
 * forwards their events to the listener. Each result is normalized, matched to the first equal
 * pending word, marked recognized at that word's offset, removed from the pending list and
 * reported through onWordResult.
 */
package app.firestore;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.util.Log;

import com.microsoft.cognitiveservices.speech.Connection;
import com.microsoft.cognitiveservices.speech.ConnectionEventArgs;
import com.microsoft.cognitiveservices.speech.ConnectionMessageEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandler;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Checks words recognized by the speech SDK against the expected words, stored by offset
 */
public final class SpeechRecognition {

    /**
     * Expected word at an offset with an indicator whether it was recognized
     */
    public static final class RecognitionData {
        private final int offset;
        private final String word;
        /**
         * The only mutable field: markRecognized sets it on entries in wordsByOffset, while
         * pending entries are separate objects that keep false.
         */
        private boolean recognized;

        public RecognitionData(int offset, String word, boolean isRecognized) {
            Intrinsics.checkNotNullParameter(word, "word");

            this.offset = offset;
            this.word = word;
            this.recognized = isRecognized;
        }

        public final int getOffset() {
            return offset;
        }

        public final String getWord() {
            return word;
        }

        public final void setRecognized(boolean recognized) {
            this.recognized = recognized;
        }

        public final boolean isRecognized() {
            return recognized;

        }

        public String toString() {
            return "RecognitionData(offset=" + offset + ", word=" + word + ", recognized=" + recognized + ")";
        }

        /**
         * Combines offset, word and recognized with the multiplier 31; equals compares the same
         * three fields, so the two stay consistent.
         */
        public int hashCode() {
            return (((Integer.hashCode(offset) * 31) + word.hashCode()) * 31) + (recognized ? 1 : 0);
        }

        /**
         * pendingWords.remove relies on this value equality and removes the first entry with the
         * same offset, word and flag.
         */
        public boolean equals(Object obj) {
            if (this == obj)
                return true;

            if (!(obj instanceof RecognitionData))
                return false;
            RecognitionData recognitionData = (RecognitionData) obj;

            if (offset != recognitionData.offset)
                return false;

            if (!Intrinsics.areEqual(word, recognitionData.word))
                return false;

            return recognized == recognitionData.recognized;
        }
    }

    /**
     * RecognitionListener interface handles events from Microsoft recognition service
     */
    public interface RecognitionListener {

        /**
         * Called when the recognizer connects
         * @param connectionEventArgs --args
         */
        void onConnected(ConnectionEventArgs connectionEventArgs);

        /**
         * Called when the recognizer disconnects
         * @param connectionEventArgs --args
         */
        void onDisconnected(ConnectionEventArgs connectionEventArgs);

        /**
         * Called when a connection message is received
         * @param connectionMessageEventArgs --args
         */
        void onMessage(ConnectionMessageEventArgs connectionMessageEventArgs);

        /**
         * When word result is recognized on SDK
         * @param sampleWord -- expected word
         * @param recognizedWord -- recognized word
         */
        void onWordResult(String sampleWord, String recognizedWord);

        /**
         * Default implementations of callbacks
         */
        public static abstract class RecognitionListenerDefaults {

            /**
             * Each default only checks its arguments for null and does nothing else, so a listener
             * can forward to these the callbacks it has no use for.
             */
            public static void defaultOnConnected(RecognitionListener recognitionListener, ConnectionEventArgs connectionEventArgs) {
                Intrinsics.checkNotNullParameter(connectionEventArgs, "args");
            }

            public static void defaultOnDisconnected(RecognitionListener recognitionListener, ConnectionEventArgs connectionEventArgs) {
                Intrinsics.checkNotNullParameter(connectionEventArgs, "args");
            }

            public static void defaultOnMessage(RecognitionListener recognitionListener, ConnectionMessageEventArgs connectionMessageEventArgs) {
                Intrinsics.checkNotNullParameter(connectionMessageEventArgs, "args");
            }

            public static void defaultOnWordResult(RecognitionListener recognitionListener, String sampleWord, String recognizedWord) {
                Intrinsics.checkNotNullParameter(sampleWord, "sampleWord");
                Intrinsics.checkNotNullParameter(recognizedWord, "recognizedWord");
            }
        }
    }

    /**
     * Stored by start, but the event handlers use the delegate that was captured when they were
     * registered.
     */
    private RecognitionListener delegate;
    /**
     * Maps each offset to its expected word, filled by addWord; a second addWord at the same
     * offset replaces the earlier entry and its flag.
     */
    private HashMap<Integer, RecognitionData> wordsByOffset = new HashMap();
    /**
     * Holds the words waiting for a spoken match, in the order listenForWord added them.
     */
    private final ArrayList<RecognitionData> pendingWords = new ArrayList();
    private SpeechRecognizer recognizer;
    private Connection connection;
    private AudioConfig audioInput;

    /**
     * Example: " Apple, pie! " becomes "apple pie". \p{Punct} strips ASCII punctuation, then the
     * text is trimmed and lowercased with Locale.ROOT, which does not vary with the device
     * language. Normalizing an already normalized word leaves it unchanged.
     */
    private final String normalizeWord(String word) {
        Regex regex = new Regex("\\p{Punct}");
        String replaced = regex.replace(word, "");
        String trimmed = StringsKt.trim(replaced).toString();
        Locale locale = Locale.ROOT;

        String lowercase = trimmed.toLowerCase(locale);
        Intrinsics.checkNotNullExpressionValue(lowercase, "toLowerCase(...)");
        return lowercase;
    }

    /**
     * A linear scan that returns the earliest pending entry whose word equals the given one
     * exactly, or null; when a word is queued twice, the earlier entry wins.
     */
    private final RecognitionData findWord(String word) {
        for (RecognitionData recognitionData : pendingWords) {
            if (Intrinsics.areEqual(recognitionData.getWord(), word)) {
                return recognitionData;
            }
        }
        return null;
    }

    /**
     * Adds a word to words array
     * @param offset -- offset
     * @param word -- intent word
     * @param recognized -- is successfully recognized
     */
    public final void addWord(int offset, String word, boolean recognized) {
        Intrinsics.checkNotNullParameter(word, "word");
        // A negative offset is rejected with a log line, and no entry is added.
        if (offset < 0) {
            Log.d("tts_module", "Not adding word. Offset is negative: " + offset);
            return;
        }
        String word_ = normalizeWord(word);
        wordsByOffset.put(offset, new RecognitionData(offset, word_, recognized));
    }

    /**
     * Removes all words from offset array
     */
    public final void clearWords() {
        // Only the offset map is cleared; pendingWords is left as it is.
        wordsByOffset.clear();
    }

    /**
     * Get whole offset array for debugging purposes
     * @return words array
     */
    public final HashMap getWordsByOffset() {
        // Returns the live map rather than a copy, so changes the caller makes affect the
        // recognition state.
        return wordsByOffset;
    }

    public final void  start(RecognitionListener delegate) {
        Intrinsics.checkNotNullParameter(delegate, "delegate");

        this.delegate = delegate;
        // Resets every recognition flag so that a new run starts with no offset marked.
        this.clearWords();

        String subscriptionKey = "YOUR_SPEECH_SUBSCRIPTION_KEY";
        String serviceRegion = "northeurope";
        SpeechConfig config = SpeechConfig.fromSubscription(subscriptionKey, serviceRegion);
        // Closes the previous connection, then the recognizer, then the audio input, so that each
        // start replaces the earlier session.
        if (connection != null) {
            connection.close();
        }
        if (recognizer != null) {
            recognizer.close();
        }
        if (audioInput != null) {
            audioInput.close();
        }
        audioInput = AudioConfig.fromDefaultMicrophoneInput();

        recognizer = new SpeechRecognizer(config, audioInput);
        connection = Connection.fromRecognizer(recognizer);

        // Connection events go unchanged to the delegate passed to this call.
        connection.connected.addEventListener((o, connectionEventArgs) -> {
            Intrinsics.checkNotNullParameter(delegate, "$delegate");
            Intrinsics.checkNotNullExpressionValue(connectionEventArgs, "connectionEventArgs");
            delegate.onConnected(connectionEventArgs);
        });

        connection.disconnected.addEventListener((o, connectionEventArgs) -> {
            Intrinsics.checkNotNullParameter(delegate, "$delegate");
            Intrinsics.checkNotNullExpressionValue(connectionEventArgs, "connectionEventArgs");
            delegate.onDisconnected(connectionEventArgs);
        });

        connection.messageReceived.addEventListener((o, connectionMessageEventArgs) -> {
            Intrinsics.checkNotNullParameter(delegate, "$delegate");
            Intrinsics.checkNotNullExpressionValue(connectionMessageEventArgs, "connectionMessageEventArgs");
            delegate.onMessage(connectionMessageEventArgs);
        });

        if (recognizer != null) {
            EventHandlerImpl recognized = recognizer.recognized;
            if (recognized != null) {
                // The result text can be a whole phrase, so it matches only when it normalizes to
                // exactly one pending word. Example: an expected "Apple." is queued as "apple"; a
                // result of "Apple." matches it, while "an apple" finds no pending word.
                recognized.addEventListener((EventHandler<SpeechRecognitionEventArgs>) (o, speechRecognitionEventArgs) -> {
                    Intrinsics.checkNotNullParameter(this, "this$0");
                    Intrinsics.checkNotNullParameter(delegate, "$delegate");

                    String recognizedWord_ = speechRecognitionEventArgs.getResult().getText();
                    Intrinsics.checkNotNullExpressionValue(recognizedWord_, "speechRecognitionEventArgs.result.text");
                    String recognizedWord = this.normalizeWord(recognizedWord_);

                    // Get next available (unrecognized) word
                    RecognitionData nextPendingWord = this.findWord(recognizedWord);
                    // With no match the sample word is empty, and the delegate is still told about
                    // the result.
                    final String sampleWord_ = nextPendingWord != null ? nextPendingWord.getWord() : "";
                    final String sampleWord = this.normalizeWord(sampleWord_);

                    RecognitionData data;
                    if (nextPendingWord != null) {
                        Log.d("tts_module", "Comparing word (" + sampleWord + ") with result (" + recognizedWord + ")");

                        if (Intrinsics.areEqual(sampleWord, recognizedWord)) {
                            // Marking takes effect only if addWord registered this offset; a
                            // pending word with no map entry is still consumed below.
                            this.markRecognized(nextPendingWord.getOffset());
                            data = this.wordsByOffset.get(nextPendingWord.getOffset());
                        } else {
                            data = this.wordsByOffset.get(nextPendingWord.getOffset());
                        }

                        // Removing the matched entry means each listenForWord call is satisfied by
                        // one result, so a second matching utterance needs another pending entry.
                        this.pendingWords.remove(nextPendingWord);
                    } else {
                        Log.d("tts_module", "No word found in recognition array");
                    }

                    delegate.onWordResult(sampleWord, recognizedWord);
                });
            }
        }
    }

    /**
     * Determine if word at offset is recognized and stored in offsets store
     */
    public final boolean isRecognized(int offset_) {
        // An offset that was never added, or was added with recognized false, reports false.
        boolean containsKey = wordsByOffset.containsKey(offset_);
        boolean recognized = false;

        if (containsKey) {
            RecognitionData recognitionData = this.wordsByOffset.get(offset_);

            if (recognitionData != null) {
                recognized = recognitionData.isRecognized();
            }
        }

        return recognized;
    }

    /**
     * If recognition map is already filled, you can mark word as recognized
     */
    public final void markRecognized(int offset) {
        // An offset missing from the map is ignored without any log line.
        RecognitionData recognitionData = wordsByOffset.get(offset);

        if (recognitionData != null) {
            recognitionData.setRecognized(true);
        }
    }

    /**
     * Skips a word whose offset is already marked; otherwise it queues the normalized word and
     * starts continuous recognition. Before start has run, the word is still queued, but no
     * recognition begins.
     */
    public final void listenForWord(int offset, String word) {
        Intrinsics.checkNotNullParameter(word, "word");
        if (this.isRecognized(offset)) {
            Log.d("tts_module", "Word " + word + " at this offset already recognized");
            return;
        }

        String normalizedWord = this.normalizeWord(word);
        this.pendingWords.add(new RecognitionData(offset, normalizedWord, false));
        if (recognizer != null) {
            // Called for every queued word, including while recognition is already running.
            recognizer.startContinuousRecognitionAsync();
        }
    }

    /**
     * Stops listening but keeps the recognizer, the connection and both word stores, so a later
     * listenForWord resumes recognition.
     */
    public final void stop() {
        if (recognizer != null) {
            recognizer.stopContinuousRecognitionAsync();
        }
    }
}
