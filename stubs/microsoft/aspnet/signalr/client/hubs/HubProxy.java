// Small working replacement of the SignalR Java client (microsoft.aspnet.signalr.client, not served by
// any registry): reaches the backend hub over plain HTTP polling.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubProxy {
    private final HubConnection connection;
    private final String hubName;
    private int callId;

    HubProxy(HubConnection connection, String hubName) {
        this.connection = connection;
        this.hubName = hubName;
    }

    public SignalRFuture<Void> invoke(String method, Object... args) {
        Gson gson = new Gson();
        JsonObject invocation = new JsonObject();
        invocation.addProperty("H", hubName);
        invocation.addProperty("M", method);
        invocation.add("A", gson.toJsonTree(args));
        invocation.addProperty("I", String.valueOf(callId++));
        // Unlike SignalR, completes once posted, not on hub reply.
        return connection.send(invocation.toString());
    }
}
