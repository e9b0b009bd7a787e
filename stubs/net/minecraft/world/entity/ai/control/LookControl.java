// Stand-in for Minecraft's LookControl: turns the mob's head toward a wanted point, limited per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookControl {
   private final Mob mob;
   private float yMaxRotSpeed, xMaxRotAngle;
   private int lookAtCooldown;
   private double wantedX, wantedY, wantedZ;

   public LookControl(Mob mob) {
      this.mob = mob;
   }

   /**
    * Minecraft takes both limits from the mob; this stub fixes 10 and 40.
    */
   public void m_24946_(double x, double y, double z) { m_24950_(x, y, z, 10.0F, 40.0F); }

   public void m_24960_(Entity entity, float yMax, float xMax) {
      double y = entity instanceof LivingEntity ? entity.m_20188_() : (entity.m_20191_().f_82289_ + entity.m_20191_().f_82292_) / 2.0;
      m_24950_(entity.m_20185_(), y, entity.m_20189_(), yMax, xMax);
   }

   public void m_24950_(double x, double y, double z, float yMax, float xMax) {
      wantedX = x;
      wantedY = y;
      wantedZ = z;
      yMaxRotSpeed = yMax;
      xMaxRotAngle = xMax;
      lookAtCooldown = 2;
   }

   public void m_8128_() {
      // When idle, Minecraft turns the head back toward the body; this stub leaves it.
      if (lookAtCooldown <= 0) return;
      lookAtCooldown--;
      double dx = wantedX - mob.m_20185_(), dy = wantedY - mob.m_20188_(), dz = wantedZ - mob.m_20189_();
      float yaw = (float)(Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F;
      float pitch = (float)(-(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI));
      mob.m_5616_(rotateTowards(mob.m_6080_(), yaw, yMaxRotSpeed));
      mob.m_146926_(rotateTowards(mob.m_146909_(), pitch, xMaxRotAngle));
   }

   private static float rotateTowards(float from, float to, float max) {
      float diff = (to - from) % 360.0F;
      if (diff >= 180.0F) diff -= 360.0F;
      if (diff < -180.0F) diff += 360.0F;
      return from + Math.max(-max, Math.min(max, diff));
   }
}
