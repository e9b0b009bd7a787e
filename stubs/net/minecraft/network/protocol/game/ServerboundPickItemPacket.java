// Stand-in for Minecraft's ServerboundPickItemPacket.
package net.minecraft.network.protocol.game;

public class ServerboundPickItemPacket {
}
