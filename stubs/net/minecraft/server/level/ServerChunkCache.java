// Stand-in for Minecraft's ServerChunkCache: a server level's chunks (all present in the map world),
// its noise state and its structure placement state.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Either;
import java.util.concurrent.CompletableFuture;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

/**
 * Serves chunks straight from the level; each future completes at once with the chunk, ignoring
 * status and the load flag.
 */
public class ServerChunkCache {
   private final ServerLevel level;
   private final RandomState randomState = new RandomState();
   private final ChunkGeneratorStructureState structureState;

   public ServerChunkCache(ServerLevel level, long seed) {
      this.level = level;
      this.structureState = new ChunkGeneratorStructureState(seed);
   }

   public LevelChunk m_7131_(int x, int z) {
      return level.m_6325_(x, z);
   }

   public CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> m_8431_(int x, int z, ChunkStatus status, boolean load) {
      return CompletableFuture.completedFuture(Either.left(level.m_6325_(x, z)));
   }

   public RandomState m_214994_() {
      return randomState;
   }

   public ChunkGeneratorStructureState m_255415_() {
      return structureState;
   }
}
