// Stand-in for Minecraft's ChunkStatus: how far a chunk is generated (only FULL is named).
package net.minecraft.world.level.chunk;

public class ChunkStatus {
   public static final ChunkStatus f_62315_ = new ChunkStatus();
}
