// Stand-in for Minecraft's Creeper: swells while its target is close and in sight (as its swell goal) or while its swell
// direction says so, and after 30 ticks explodes with radius 3 and is gone.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
   private int swellDir = -1, swell;

   public Creeper(EntityType<? extends Creeper> type, Level level) {
      super(type, level);
   }

   public void m_32283_(int dir) {
      this.swellDir = dir;
   }

   @Override
   public void m_8119_() {
      LivingEntity target = m_5448_();
      if (!m_21525_() && (target != null && m_20280_(target) < 9.0 || swellDir > 0))
         swellDir = target == null || m_20280_(target) > 49.0 || !m_142582_(target) ? -1 : 1;
      if (m_6084_() && (swell = Math.max(0, swell + swellDir)) >= 30 && !m_9236_().f_46443_) {
         m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), 3.0F, Level.ExplosionInteraction.MOB);
         m_146870_();
      }
      super.m_8119_();
   }
}
