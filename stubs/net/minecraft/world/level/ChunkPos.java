// Stand-in for Minecraft's ChunkPos: a chunk's x/z with long packing.
package net.minecraft.world.level;

public class ChunkPos {
   public final int f_45578_, f_45579_;

   public ChunkPos(int x, int z) {
      f_45578_ = x;
      f_45579_ = z;
   }

   public static long m_45589_(int x, int z) {
      return (long)x & 0xFFFFFFFFL | ((long)z & 0xFFFFFFFFL) << 32;
   }

   public static int m_45592_(long packed) {
      return (int)(packed & 0xFFFFFFFFL);
   }

   public static int m_45602_(long packed) {
      return (int)(packed >>> 32 & 0xFFFFFFFFL);
   }

   public long m_45588_() {
      return m_45589_(f_45578_, f_45579_);
   }

   public int m_151390_() {
      return (f_45578_ << 4) + 8;
   }

   public int m_151393_() {
      return (f_45579_ << 4) + 8;
   }

   @Override
   public boolean equals(Object o) {
      return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
   }

   @Override
   public int hashCode() {
      return 1664525 * f_45578_ + 1013904223 ^ 1664525 * (f_45579_ ^ -559038737) + 1013904223;
   }

   @Override
   public String toString() {
      return "[" + f_45578_ + ", " + f_45579_ + "]";
   }
}
