// Stand-in for Minecraft's AbstractArrow: an arrow's critical flag and pierce level; each tick it hits the entities along its
// motion (nearest first, more only while it pierces; ProjectileImpactEvent may skip one and stop there), then flies on under gravity.
// An entity hit takes ceil(speed x 2) arrow damage (a crit adds up to half again); a piercing arrow skips what it pierced and
// is spent after pierce level + 1 entities, a plain one once its hit lands; a refused hit bounces it back.
package net.minecraft.world.entity.projectile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public abstract class AbstractArrow extends Projectile {
   private boolean critArrow;
   private byte pierceLevel;
   private final java.util.Set<Integer> pierced = new java.util.HashSet<>();

   protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
      super(type, level);
   }

   public void m_36762_(boolean crit) {
      this.critArrow = crit;
   }

   public void m_36767_(byte level) {
      this.pierceLevel = level;
   }

   public byte m_36796_() {
      return this.pierceLevel;
   }

   @Override
   public void m_8119_() {
      super.m_8119_();
      Vec3 from = this.m_20182_(), to = from.m_82549_(this.m_20184_());
      List<Entity> hit = new ArrayList<>();
      for (EntityHitResult next = this.m_6351_(from, to); next != null && !this.m_213877_() && !hit.contains(next.m_82443_());
            next = this.m_36796_() > 0 ? this.m_6351_(from, to) : null) {
         hit.add(next.m_82443_());
         ProjectileImpactEvent impact = new ProjectileImpactEvent(this, next);
         MinecraftForge.EVENT_BUS.post(impact);
         if (impact.getImpactResult() == ProjectileImpactEvent.ImpactResult.SKIP_ENTITY) break;
         this.m_5790_(next);
      }
      this.m_6478_(MoverType.SELF, this.m_20184_());
      this.m_20256_(this.m_20184_().m_82490_(0.99).m_82520_(0.0, this.m_20068_() ? 0.0 : -0.05, 0.0));
   }

   // The nearest entity the segment passes within 0.3 of, that this arrow can hit.
   protected EntityHitResult m_6351_(Vec3 from, Vec3 to) {
      return this.m_9236_().m_6249_(this, this.m_20191_().m_82369_(to.m_82546_(from)).m_82400_(1.0), this::m_5603_).stream()
         .filter(e -> e.m_20191_().m_82400_(0.3).m_82371_(from, to).isPresent()).min(Comparator.comparingDouble(e -> e.m_20238_(from)))
         .map(EntityHitResult::new).orElse(null);
   }

   @Override
   protected void m_5790_(EntityHitResult hit) {
      Entity target = hit.m_82443_(), owner = this.m_19749_();
      int damage = (int)Math.ceil(Math.min(this.m_20184_().m_82553_() * 2.0, Integer.MAX_VALUE));
      if (this.critArrow) damage += this.f_19796_.m_188503_(damage / 2 + 2);
      if (this.pierceLevel > 0) {
         if (this.pierced.size() >= this.pierceLevel + 1) {
            this.m_146870_();
            return;
         }
         this.pierced.add(target.m_19879_());
      }
      if (target.m_6469_(this.m_269291_().m_269418_(this, owner == null ? this : owner), damage)) {
         if (this.pierceLevel <= 0) this.m_146870_();
      } else this.m_20256_(this.m_20184_().m_82490_(-0.1));
   }

   // Declared here, as in Minecraft, so the mod's mixin can target it; what it pierced it hits no more.
   @Override
   protected boolean m_5603_(Entity target) {
      return super.m_5603_(target) && !this.pierced.contains(target.m_19879_());
   }
}
