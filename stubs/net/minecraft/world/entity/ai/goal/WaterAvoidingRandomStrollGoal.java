// Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: now and then asks navigation for a random spot within 10 blocks
// (inside the mob's restriction); navigation only stores it, so the stroll lasts until stopped.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
   private final PathfinderMob mob;
   private final double speedModifier;
   private double wantedX, wantedY, wantedZ;

   public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
      this.mob = mob;
      this.speedModifier = speedModifier;
      m_7021_(EnumSet.of(Flag.MOVE));
   }

   @Override
   public boolean m_8036_() {
      if (mob.m_20160_() || mob.m_217043_().m_188503_(120) != 0) return false;
      wantedX = mob.m_20185_() + mob.m_217043_().m_188503_(21) - 10;
      wantedY = mob.m_20186_();
      wantedZ = mob.m_20189_() + mob.m_217043_().m_188503_(21) - 10;
      return mob.m_21444_(BlockPos.m_274561_(wantedX, wantedY, wantedZ));
   }

   @Override
   public boolean m_8045_() { return !mob.m_21573_().m_26571_() && !mob.m_20160_(); }

   @Override
   public void m_8056_() { mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier); }

   @Override
   public void m_8041_() { mob.m_21573_().m_26573_(); }
}
