// Stands in for the Azure Speech SDK's SpeechConfig: the cloud speech service can't be had here,
// so the subscription is not checked.
package com.microsoft.cognitiveservices.speech;

public final class SpeechConfig {
    private SpeechConfig() {}

    public static SpeechConfig fromSubscription(String subscriptionKey, String region) {
        return new SpeechConfig();
    }
}
