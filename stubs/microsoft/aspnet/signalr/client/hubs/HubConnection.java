// Small working replacement of the SignalR Java client (microsoft.aspnet.signalr.client, not served by
// any registry): reaches the backend hub over plain HTTP polling.
package microsoft.aspnet.signalr.client.hubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import microsoft.aspnet.signalr.client.MessageReceivedHandler;
import microsoft.aspnet.signalr.client.SignalRFuture;

public class HubConnection {
    private final String url;
    private final String queryString;
    private volatile String connectionId;
    private volatile MessageReceivedHandler handler;

    public HubConnection(String url, String queryString) {
        this.url = url;
        this.queryString = queryString;
    }

    public HubProxy createHubProxy(String hubName) {
        return new HubProxy(this, hubName);
    }

    public void received(MessageReceivedHandler handler) {
        this.handler = handler;
    }

    /**
     * Negotiation and transport choice are skipped, and the stub posts to connect and long-polls
     * directly; the library negotiates first and picks WebSockets, server-sent events or long
     * polling.
     */
    public SignalRFuture<Void> start() {
        SignalRFuture<Void> future = new SignalRFuture<>();
        new Thread(() -> {
            String id = null;
            try {
                id = JsonParser.parseString(request("connect", null)).getAsJsonObject().get("ConnectionId").getAsString();
                connectionId = id;
                future.setResult(null);
                while (id.equals(connectionId)) {
                    JsonArray frames = JsonParser.parseString(request("poll", null)).getAsJsonArray();
                    for (JsonElement frame : frames) {
                        if (handler != null && id.equals(connectionId)) {
                            handler.onMessageReceived(frame);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure after connecting ends polling with no report and no reconnect; the
                // library tries to reconnect and raises its error and closed events.
                if (id == null) {
                    future.triggerError(e);
                }
            }
        }).start();
        return future;
    }

    public void stop() {
        String id = connectionId;
        connectionId = null;
        if (id != null) {
            new Thread(() -> {
                try {
                    request("abort?connectionId=" + id, null);
                } catch (Exception ignored) {
                }
            }).start();
        }
    }

    SignalRFuture<Void> send(String invocation) {
        SignalRFuture<Void> future = new SignalRFuture<>();
        new Thread(() -> {
            try {
                if (connectionId == null) {
                    throw new IllegalStateException("not connected");
                }
                request("send", invocation);
                future.setResult(null);
            } catch (Exception e) {
                future.triggerError(e);
            }
        }).start();
        return future;
    }

    private String request(String action, String body) throws Exception {
        String target = url + "/signalr/" + action + (action.contains("?") ? "&" : "?") + queryString
                + (connectionId == null || action.contains("?") ? "" : "&connectionId=" + connectionId);
        HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
        c.setReadTimeout(60000);
        c.setRequestMethod(action.equals("poll") ? "GET" : "POST");
        c.setDoOutput(!action.equals("poll"));
        if (c.getDoOutput()) {
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
            }
        }
        if (c.getResponseCode() != 200) {
            throw new IllegalStateException("hub replied " + c.getResponseCode());
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bo);
        }
        return bo.toString("UTF-8");
    }
}
