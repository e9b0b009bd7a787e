// Stand-in for Minecraft's ServerboundPickItemPacket: a creative pick-block request for an inventory slot.
package net.minecraft.network.protocol.game;

public record ServerboundPickItemPacket(int slot) {
}
