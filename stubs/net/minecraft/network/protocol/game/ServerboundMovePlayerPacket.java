// Stand-in for Minecraft's ServerboundMovePlayerPacket.
package net.minecraft.network.protocol.game;

public class ServerboundMovePlayerPacket {
}
