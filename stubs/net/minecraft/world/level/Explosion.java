// Stand-in for Minecraft's Explosion: what caused an explosion, and its blast hurting and pushing the entities within twice
// its radius by distance and by how much of them the centre sees; it destroys no blocks.
package net.minecraft.world.level;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Explosion {
   private final Level level;
   private final Entity source;
   private final Vec3 centre;
   private final float radius;

   public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
      this.level = level;
      this.source = source;
      this.centre = new Vec3(x, y, z);
      this.radius = radius;
   }

   // The living entity responsible: the source itself, or the owner of a projectile source.
   public LivingEntity m_253049_() {
      if (source instanceof LivingEntity living) return living;
      return source instanceof Projectile shot && shot.m_19749_() instanceof LivingEntity owner ? owner : null;
   }

   public void m_46061_() {
      double reach = radius * 2.0;
      for (Entity e : level.m_6249_(source, new AABB(centre, centre).m_82400_(reach + 1.0), x -> true)) {
         double near = 1.0 - Math.sqrt(e.m_20238_(centre)) / reach;
         Vec3 push = new Vec3(e.m_20185_(), e.m_20188_(), e.m_20189_()).m_82546_(centre);
         if (near < 0.0 || push.m_82553_() == 0.0) continue;
         double blast = near * seen(e);
         e.m_6469_(e.m_269291_().explosion(source, m_253049_()), (int)((blast * blast + blast) / 2.0 * 7.0 * reach + 1.0));
         e.m_20256_(e.m_20184_().m_82549_(push.m_82541_().m_82490_(blast)));
      }
   }

   // The share of points on a grid over the entity's box from which the centre is in clear sight.
   private float seen(Entity e) {
      AABB b = e.m_20191_();
      double dx = 1.0 / ((b.f_82291_ - b.f_82288_) * 2.0 + 1.0), dy = 1.0 / ((b.f_82292_ - b.f_82289_) * 2.0 + 1.0), dz = 1.0 / ((b.f_82293_ - b.f_82290_) * 2.0 + 1.0);
      double ox = (1.0 - Math.floor(1.0 / dx) * dx) / 2.0, oz = (1.0 - Math.floor(1.0 / dz) * dz) / 2.0;
      int clear = 0, all = 0;
      for (double x = 0.0; x <= 1.0; x += dx)
         for (double y = 0.0; y <= 1.0; y += dy)
            for (double z = 0.0; z <= 1.0; z += dz, all++) {
               Vec3 from = new Vec3(Mth.m_14139_(x, b.f_82288_, b.f_82291_) + ox, Mth.m_14139_(y, b.f_82289_, b.f_82292_), Mth.m_14139_(z, b.f_82290_, b.f_82293_) + oz);
               if (level.m_45547_(new ClipContext(from, centre, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e)).m_6662_() == HitResult.Type.MISS) clear++;
            }
      return all == 0 ? 0.0F : (float)clear / all;
   }
}
