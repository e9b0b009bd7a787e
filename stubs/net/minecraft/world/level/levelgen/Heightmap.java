// Stand-in for Minecraft's Heightmap: the kinds of height map, each with the blocks it counts as solid.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
   public enum Types {
      MOTION_BLOCKING_NO_LEAVES(s -> (!s.m_60812_(null, null).m_83281_() || !s.m_60819_().m_76178_()) && !s.m_204336_(BlockTags.f_13035_));

      private final Predicate<BlockState> isOpaque;

      Types(Predicate<BlockState> isOpaque) {
         this.isOpaque = isOpaque;
      }

      public Predicate<BlockState> m_64299_() {
         return isOpaque;
      }
   }
}
