// Stand-in for Minecraft's ClientboundSetExperiencePacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetExperiencePacket implements net.minecraft.network.protocol.Packet<ClientGamePacketListener> {
}
