// Stand-in for Minecraft's TargetGoal: keeps the mob's target while it stays attackable and within follow range.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
   protected final Mob mob;
   protected final boolean mustSee;
   protected LivingEntity targetMob;

   public TargetGoal(Mob mob, boolean mustSee) {
      this.mob = mob;
      this.mustSee = mustSee;
   }

   /**
    * Sight is never checked while running; Minecraft's goal drops a must-see target once it stays
    * unseen for a set number of ticks.
    */
   @Override
   public boolean m_8045_() {
      LivingEntity target = mob.m_5448_() != null ? mob.m_5448_() : targetMob;
      if (!canAttack(target, false)) return false;
      double range = followDistance();
      if (mob.m_20280_(target) > range * range) return false;
      mob.m_6710_(target);
      return true;
   }

   protected double followDistance() { return mob.m_21133_(Attributes.f_22277_); }

   protected boolean canAttack(LivingEntity target, boolean checkSight) {
      return target != null && target != mob && target.m_6084_() && mob.m_6779_(target) && !mob.m_7307_(target)
         && (!checkSight || !mustSee || mob.m_142582_(target));
   }

   @Override
   public void m_8041_() {
      mob.m_6710_(null);
      targetMob = null;
   }
}
