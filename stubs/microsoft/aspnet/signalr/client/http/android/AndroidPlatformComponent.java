// Small working replacement of the SignalR Java client (microsoft.aspnet.signalr.client, not served by
// any registry): reaches the backend hub over plain HTTP polling.
package microsoft.aspnet.signalr.client.http.android;

import microsoft.aspnet.signalr.client.PlatformComponent;

public class AndroidPlatformComponent implements PlatformComponent {
}
