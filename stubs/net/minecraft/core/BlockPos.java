// Stand-in for Minecraft's BlockPos: block coordinates, neighbours, long packing and box iteration.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
   public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

   public BlockPos(int x, int y, int z) {
      super(x, y, z);
   }

   public static BlockPos m_274561_(double x, double y, double z) {
      return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
   }

   public static BlockPos m_274446_(Vec3 v) {
      return m_274561_(v.f_82479_, v.f_82480_, v.f_82481_);
   }

   public static BlockPos m_122022_(long packed) {
      return new BlockPos((int)(packed >> 38), (int)(packed << 52 >> 52), (int)(packed << 26 >> 38));
   }

   public long m_121878_() {
      return ((long)x & 0x3FFFFFFL) << 38 | ((long)z & 0x3FFFFFFL) << 12 | (long)y & 0xFFFL;
   }

   // Every position in the box spanned by the two corners, x fastest, then y, then z.
   public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
      int x0 = Math.min(a.x, b.x), y0 = Math.min(a.y, b.y), z0 = Math.min(a.z, b.z);
      int x1 = Math.max(a.x, b.x), y1 = Math.max(a.y, b.y), z1 = Math.max(a.z, b.z);
      // Builds every cell up front as a fresh BlockPos in a list; Minecraft's version iterates
      // lazily and hands out one reused mutable position, so callers there must copy it before
      // keeping it.
      List<BlockPos> out = new ArrayList<>();
      for (int z = z0; z <= z1; z++)
         for (int y = y0; y <= y1; y++)
            for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
      return out;
   }

   public BlockPos m_7918_(int dx, int dy, int dz) {
      return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
   }

   public BlockPos m_121945_(Direction d) {
      return m_7918_(d.m_122429_(), d.m_122436_().m_123342_(), d.m_122431_());
   }

   public BlockPos m_7494_() {
      return m_7918_(0, 1, 0);
   }

   public BlockPos m_7495_() {
      return m_7918_(0, -1, 0);
   }

   public BlockPos m_7949_() {
      return this;
   }

   public static class MutableBlockPos extends BlockPos {
      public MutableBlockPos() {
         super(0, 0, 0);
      }

      public MutableBlockPos m_122178_(int x, int y, int z) {
         this.x = x;
         this.y = y;
         this.z = z;
         return this;
      }

      @Override
      public BlockPos m_7918_(int dx, int dy, int dz) {
         return new BlockPos(x + dx, y + dy, z + dz);
      }

      @Override
      public BlockPos m_7949_() {
         return new BlockPos(x, y, z);
      }
   }
}
