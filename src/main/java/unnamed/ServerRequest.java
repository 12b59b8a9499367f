package unnamed;

/**
 * A call to the app's server, queued on {@link ServerRequestQueue}. Requests that need a session
 * are encrypted with the session keys and wait until this device is registered; requests without
 * a session go out in plain params.
 */
public abstract class ServerRequest extends ServerRequestBase {

    public ServerRequest(String action) {
        super(action);
    }

    /**
     * @return does this request need a registered session? Default true
     */
    protected boolean requiresSession() {
        return true;
    }

    /**
     * Encryption follows requiresSession. A request that needs no session therefore goes out
     * unencrypted and is never held by the queue.
     */
    @Override
    protected boolean isEncrypted() {
        return requiresSession();
    }
}
