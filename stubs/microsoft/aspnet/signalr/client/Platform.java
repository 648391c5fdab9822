// Small working replacement of the SignalR Java client (microsoft.aspnet.signalr.client, not served by
// any registry): reaches the backend hub over plain HTTP polling.
package microsoft.aspnet.signalr.client;

public class Platform {
    static PlatformComponent component;

    public static void loadPlatformComponent(PlatformComponent c) {
        component = c;
    }
}
