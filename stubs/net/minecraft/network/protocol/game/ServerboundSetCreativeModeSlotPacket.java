// Stand-in for Minecraft's ServerboundSetCreativeModeSlotPacket.
package net.minecraft.network.protocol.game;

public class ServerboundSetCreativeModeSlotPacket {
}
