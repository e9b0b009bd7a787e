// Stand-in for Minecraft's LevelReader: chunks, biomes, registries, the border and block collision queries.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface LevelReader extends BlockAndTintGetter {
   ChunkAccess m_6325_(int x, int z);

   Holder<Biome> m_204166_(BlockPos pos);

   RegistryAccess m_9598_();

   WorldBorder m_6857_();

   default boolean m_46859_(BlockPos pos) {
      return m_8055_(pos).m_60795_();
   }

   // The collision shapes, in world coordinates, of the blocks the box touches.
   default Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
      List<VoxelShape> out = new ArrayList<>();
      for (BlockPos p : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_ - 1.0E-7, box.f_82289_ - 1.0E-7, box.f_82290_ - 1.0E-7),
            BlockPos.m_274561_(box.f_82291_ + 1.0E-7, box.f_82292_ + 1.0E-7, box.f_82293_ + 1.0E-7))) {
         // The entity argument is ignored, so shapes come without its collision context, which
         // Minecraft's block collisions pass to each state.
         VoxelShape shape = m_8055_(p).m_60812_(this, p).m_83216_(p.m_123341_(), p.m_123342_(), p.m_123343_());
         if (shape.m_83299_().stream().anyMatch(b -> b.m_82381_(box))) out.add(shape);
      }
      return out;
   }

   /**
    * Only block shapes count here, while Minecraft's also checks entity collisions and the world
    * border.
    */
   default boolean m_45756_(Entity entity, AABB box) {
      return !m_186434_(entity, box).iterator().hasNext();
   }

   default boolean m_45786_(Entity entity) {
      return m_45756_(entity, entity.m_20191_());
   }

   default boolean m_46855_(AABB box) {
      for (int x = Mth.m_14107_(box.f_82288_); x < Math.ceil(box.f_82291_); x++)
         for (int y = Mth.m_14107_(box.f_82289_); y < Math.ceil(box.f_82292_); y++)
            for (int z = Mth.m_14107_(box.f_82290_); z < Math.ceil(box.f_82293_); z++)
               if (!m_6425_(new BlockPos(x, y, z)).m_76178_()) return true;
      return false;
   }
}
