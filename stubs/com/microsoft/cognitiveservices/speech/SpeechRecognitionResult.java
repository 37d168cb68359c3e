// Stands in for the Azure Speech SDK's SpeechRecognitionResult: the recognized text.
package com.microsoft.cognitiveservices.speech;

public final class SpeechRecognitionResult {
    private final String text;

    SpeechRecognitionResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
