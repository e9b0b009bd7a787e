// Stand-in for Minecraft's PathNavigation: stores where the mob was asked to go; no pathfinding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
   private BlockPos targetPos;

   public PathNavigation(Mob mob) {
   }

   public boolean m_26519_(double x, double y, double z, double speed) {
      targetPos = BlockPos.m_274561_(x, y, z);
      return true;
   }

   public boolean m_5624_(Entity entity, double speed) { return m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed); }
   public void m_26573_() { targetPos = null; }
   public boolean m_26571_() { return targetPos == null; }
}
