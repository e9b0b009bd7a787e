// Stand-in for Minecraft's BoundingBox: an inclusive integer block box.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.Vec3i;

public class BoundingBox {
   private final int minX, minY, minZ, maxX, maxY, maxZ;

   public BoundingBox(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
      this.minX = Math.min(minX, maxX);
      this.minY = Math.min(minY, maxY);
      this.minZ = Math.min(minZ, maxZ);
      this.maxX = Math.max(minX, maxX);
      this.maxY = Math.max(minY, maxY);
      this.maxZ = Math.max(minZ, maxZ);
   }

   public int m_162395_() {
      return minX;
   }

   public int m_162396_() {
      return minY;
   }

   public int m_162398_() {
      return minZ;
   }

   public int m_162399_() {
      return maxX;
   }

   public int m_162401_() {
      return maxZ;
   }

   public boolean m_71051_(Vec3i p) {
      return p.m_123341_() >= minX && p.m_123341_() <= maxX && p.m_123343_() >= minZ && p.m_123343_() <= maxZ && p.m_123342_() >= minY && p.m_123342_() <= maxY;
   }

   public boolean m_71049_(BoundingBox o) {
      return maxX >= o.minX && minX <= o.maxX && maxZ >= o.minZ && minZ <= o.maxZ && maxY >= o.minY && minY <= o.maxY;
   }

   public BoundingBox encapsulate(BoundingBox o) {
      // Gives a new box and leaves this one as it is; Minecraft's encapsulate widens this box in
      // place and returns it.
      return new BoundingBox(Math.min(minX, o.minX), Math.min(minY, o.minY), Math.min(minZ, o.minZ), Math.max(maxX, o.maxX), Math.max(maxY, o.maxY), Math.max(maxZ, o.maxZ));
   }

   @Override
   public String toString() {
      return "BoundingBox[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + "]";
   }
}
