// Stand-in for Forge's ClientPlayerNetworkEvent: LoggingOut fires when the client leaves its world.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
   public static class LoggingOut extends ClientPlayerNetworkEvent {
   }
}
