// Stand-in for Minecraft's Explosion: what caused an explosion; it destroys nothing.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public class Explosion {
   private final Entity source;

   public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
      this.source = source;
   }

   // The living entity responsible: the source itself, or the owner of a projectile source.
   public LivingEntity m_253049_() {
      if (source instanceof LivingEntity living) return living;
      return source instanceof Projectile shot && shot.m_19749_() instanceof LivingEntity owner ? owner : null;
   }
}
