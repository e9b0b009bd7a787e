// Stand-in for Forge's ProjectileImpactEvent: a projectile about to hit something; listeners pick the impact result.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent extends EntityEvent {
   /**
    * Only two results, whereas Forge also offers STOP_AT_CURRENT and STOP_AT_CURRENT_NO_DAMAGE.
    */
   public enum ImpactResult { DEFAULT, SKIP_ENTITY }

   private final HitResult ray;
   private ImpactResult result = ImpactResult.DEFAULT;

   public ProjectileImpactEvent(Projectile projectile, HitResult ray) {
      super(projectile);
      this.ray = ray;
   }

   public HitResult getRayTraceResult() {
      return ray;
   }

   public Projectile getProjectile() {
      return (Projectile) getEntity();
   }

   public ImpactResult getImpactResult() {
      return result;
   }

   public void setImpactResult(ImpactResult result) {
      this.result = result;
   }
}
