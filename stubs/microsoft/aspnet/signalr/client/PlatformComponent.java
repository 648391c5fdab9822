// Small working replacement of the SignalR Java client (microsoft.aspnet.signalr.client, not served by
// any registry): reaches the backend hub over plain HTTP polling.
package microsoft.aspnet.signalr.client;

public interface PlatformComponent {
}
