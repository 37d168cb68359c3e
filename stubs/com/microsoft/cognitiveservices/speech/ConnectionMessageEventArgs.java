// Stands in for the Azure Speech SDK's ConnectionMessageEventArgs (a message from the service).
package com.microsoft.cognitiveservices.speech;

public final class ConnectionMessageEventArgs {
    private ConnectionMessageEventArgs() {}
}
