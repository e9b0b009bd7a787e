// Stand-in for Minecraft's Packet: a message for a listener; stand-in packets carry their data as fields, read by the host.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
