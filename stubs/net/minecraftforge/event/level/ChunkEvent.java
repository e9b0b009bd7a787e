// Stand-in for Forge's ChunkEvent: a chunk of a level; Load tells whether it was newly generated.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
   private final ChunkAccess chunk;

   public ChunkEvent(ChunkAccess chunk, LevelAccessor level) {
      super(level);
      this.chunk = chunk;
   }

   public ChunkAccess getChunk() {
      return chunk;
   }

   public static class Load extends ChunkEvent {
      private final boolean newChunk;

      public Load(ChunkAccess chunk, LevelAccessor level, boolean newChunk) {
         super(chunk, level);
         this.newChunk = newChunk;
      }

      public boolean isNewChunk() {
         return newChunk;
      }
   }
}
