// Stand-in for Minecraft's ChunkHolder: only the failure type of a chunk load.
package net.minecraft.server.level;

public class ChunkHolder {
   public interface ChunkLoadingFailure {
   }
}
