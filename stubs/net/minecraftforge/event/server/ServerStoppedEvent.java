// Stand-in for Forge's ServerStoppedEvent: fired when the server is stopped.
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
