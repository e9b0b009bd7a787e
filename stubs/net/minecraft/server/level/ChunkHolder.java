// Stand-in for Minecraft's ChunkHolder.
package net.minecraft.server.level;

public class ChunkHolder {
}
