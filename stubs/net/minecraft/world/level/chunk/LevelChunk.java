// Stand-in for Minecraft's LevelChunk: a chunk of a live level.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
   public LevelChunk(Level level, ChunkPos pos) {
      super(level, pos);
   }

   public Map<BlockPos, BlockEntity> m_62954_() {
      // A read-only view, where Minecraft hands out its mutable map.
      return Collections.unmodifiableMap(blockEntities);
   }
}
