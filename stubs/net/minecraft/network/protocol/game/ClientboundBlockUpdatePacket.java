// Stand-in for Minecraft's ClientboundBlockUpdatePacket.
package net.minecraft.network.protocol.game;

public class ClientboundBlockUpdatePacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
