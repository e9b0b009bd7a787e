// Stand-in for Minecraft's NearestAttackableTargetGoal: targets the nearest attackable entity of a class within follow range,
// scaled by how visible the entity is to the mob (at least 2 blocks).
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
   private final Class<T> targetType;
   private LivingEntity target;

   public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
      super(mob, mustSee);
      this.targetType = targetType;
      m_7021_(EnumSet.of(Flag.TARGET));
   }

   @Override
   public boolean m_8036_() {
      double range = followDistance();
      target = mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0, range),
            e -> mob.m_20280_(e) <= Math.pow(Math.max(range * e.m_20968_(mob), 2.0), 2.0) && canAttack(e, true))
         .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
      return target != null;
   }

   @Override
   public void m_8056_() {
      mob.m_6710_(target);
      targetMob = target;
   }
}
