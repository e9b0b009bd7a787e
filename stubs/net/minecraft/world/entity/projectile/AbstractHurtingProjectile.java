// Stand-in for Minecraft's AbstractHurtingProjectile: a fireball-like projectile with its per-tick acceleration (power) fields; no physics.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractHurtingProjectile extends Projectile {
   public double f_36813_;
   public double f_36814_;
   public double f_36815_;

   protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) {
      super(type, level);
   }
}
