/*
 * Holds one SignalR connection and its ChatHub proxy for the whole process. connect stops the
 * current connection, builds a new pair for the url and token, and starts it. References fetched
 * before connect still point at the stopped pair.
 */
package com.dortatia.ren.connection;

import microsoft.aspnet.signalr.client.SignalRFuture;
import microsoft.aspnet.signalr.client.hubs.HubConnection;
import microsoft.aspnet.signalr.client.hubs.HubProxy;

/**
 * 共享的实时连接（一个连接，一个 ChatHub）
 */
public class HubConnectionFactory {
    private static HubConnectionFactory instance = new HubConnectionFactory();

    /**
     * Created at class load, so the getters and disconnect have an object before connect is
     * called.
     */
    private HubConnection hubConnection = new HubConnection("", "");

    private HubProxy chatHub = hubConnection.createHubProxy("ChatHub");

    public static HubConnectionFactory getInstance() {
        return instance;
    }

    public SignalRFuture<Void> connect(String url, String accessToken) {
        disconnect();
        hubConnection = new HubConnection(url, "access_token=" + accessToken);
        chatHub = hubConnection.createHubProxy("ChatHub");
        return hubConnection.start();
    }

    public HubConnection getHubConnection() {
        return hubConnection;
    }

    public HubProxy getChatHub() {
        return chatHub;
    }

    public void disconnect() {
        hubConnection.stop();
    }
}
