// Stands in for the Azure Speech SDK's SpeechRecognitionEventArgs: the result of one recognition.
package com.microsoft.cognitiveservices.speech;

public final class SpeechRecognitionEventArgs {
    private final SpeechRecognitionResult result;

    SpeechRecognitionEventArgs(SpeechRecognitionResult result) {
        this.result = result;
    }

    public SpeechRecognitionResult getResult() {
        return result;
    }
}
