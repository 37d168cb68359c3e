// Stands in for the Azure Speech SDK's ConnectionEventArgs (a connection to the service).
package com.microsoft.cognitiveservices.speech;

public final class ConnectionEventArgs {
    private ConnectionEventArgs() {}
}
