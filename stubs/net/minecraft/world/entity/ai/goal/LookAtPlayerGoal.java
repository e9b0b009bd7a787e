// Stand-in for Minecraft's LookAtPlayerGoal: looks at the target, or the nearest entity of a class in range, for 40 ticks.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
   private final Mob mob;
   private LivingEntity lookAt;
   private final float lookDistance;
   private final Class<? extends LivingEntity> lookAtType;
   private int lookTime;

   public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
      this.mob = mob;
      this.lookAtType = lookAtType;
      this.lookDistance = lookDistance;
      m_7021_(EnumSet.of(Flag.LOOK));
   }

   /**
    * Usable whenever someone is found, and the look lasts a fixed 40 ticks; Minecraft's goal first
    * passes a 2% random check and lasts 40 to 79 ticks.
    */
   @Override
   public boolean m_8036_() {
      lookAt = mob.m_5448_() != null ? mob.m_5448_() : mob.m_9236_()
         .m_6443_(lookAtType, mob.m_20191_().m_82377_(lookDistance, 3.0, lookDistance), e -> e != mob && e.m_6084_() && mob.m_20280_(e) <= lookDistance * lookDistance)
         .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
      return lookAt != null;
   }

   @Override
   public boolean m_8045_() {
      return lookAt.m_6084_() && mob.m_20280_(lookAt) <= lookDistance * lookDistance && lookTime > 0;
   }

   @Override
   public void m_8056_() { lookTime = 40; }

   @Override
   public void m_8041_() { lookAt = null; }

   @Override
   public void m_8037_() {
      if (!lookAt.m_6084_()) return;
      mob.m_21563_().m_24946_(lookAt.m_20185_(), lookAt.m_20188_(), lookAt.m_20189_());
      lookTime--;
   }
}
