/*
 * A client call that passes sendMessage and start unchanged to whatever call the subclass's
 * delegate() returns. All other behaviour comes from AbstractClientCall.
 */
package app.rpc;

public abstract class ForwardingClientCall extends AbstractClientCall {
    @Override
    protected abstract ClientCall delegate();

    @Override
    public void sendMessage(Object message) {
        delegate().sendMessage(message);
    }

    @Override
    public void start(ClientCall.Listener responseListener, io.grpc.r_2 headers) {
        delegate().start(responseListener, headers);
    }
}
