// Stand-in for Minecraft's FloatGoal: while in water or lava the mob asks to jump.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
   private final Mob mob;

   public FloatGoal(Mob mob) {
      this.mob = mob;
      m_7021_(EnumSet.of(Flag.JUMP));
   }

   @Override
   public boolean m_8036_() { return mob.m_20072_() || mob.m_20077_(); }

   @Override
   public void m_8037_() { mob.m_6862_(true); }
}
