// Stands in for the Azure Speech SDK's Connection: the cloud service can't be reached, so its
// connection events never fire.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;

public final class Connection {
    public final EventHandlerImpl<ConnectionEventArgs> connected = new EventHandlerImpl<>();
    public final EventHandlerImpl<ConnectionEventArgs> disconnected = new EventHandlerImpl<>();
    public final EventHandlerImpl<ConnectionMessageEventArgs> messageReceived = new EventHandlerImpl<>();

    private Connection() {}

    public static Connection fromRecognizer(SpeechRecognizer recognizer) {
        return new Connection();
    }

    /** Nothing is connected, so there is nothing to release. */
    public void close() {}
}
