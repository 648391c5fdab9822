// Small working replacement of the SignalR Java client (microsoft.aspnet.signalr.client, not served by
// any registry): reaches the backend hub over plain HTTP polling.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no blocking get() and no cancel(); the library's SignalRFuture implements
 * java.util.concurrent.Future and has both.
 */
public class SignalRFuture<V> {
    private boolean done;
    private V result;
    private Throwable error;
    private final List<Action<V>> actions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();

    public void setResult(V v) {
        List<Action<V>> run;
        synchronized (this) {
            done = true;
            result = v;
            run = new ArrayList<>(actions);
        }
        for (Action<V> a : run) {
            runAction(a);
        }
    }

    public void triggerError(Throwable t) {
        List<ErrorCallback> run;
        synchronized (this) {
            error = t;
            run = new ArrayList<>(errorCallbacks);
        }
        for (ErrorCallback c : run) {
            c.onError(t);
        }
    }

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (!done) {
                actions.add(action);
                return this;
            }
        }
        runAction(action);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (error == null) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        callback.onError(error);
        return this;
    }

    private void runAction(Action<V> a) {
        try {
            a.run(result);
        } catch (Exception e) {
            triggerError(e);
        }
    }
}
