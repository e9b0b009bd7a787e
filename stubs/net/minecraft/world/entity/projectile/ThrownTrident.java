// Stand-in for Minecraft's ThrownTrident: an entity hit deals 8 trident damage, marks damage as dealt (no further hits) and
// bounces the trident back.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class ThrownTrident extends AbstractArrow {
   private boolean f_37556_;

   public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) {
      super(type, level);
   }

   // Once its damage is dealt it hits nothing more.
   @Override
   protected EntityHitResult m_6351_(Vec3 from, Vec3 to) {
      return this.f_37556_ ? null : super.m_6351_(from, to);
   }

   @Override
   protected void m_5790_(EntityHitResult hit) {
      Entity target = hit.m_82443_();
      Entity owner = this.m_19749_();
      this.f_37556_ = true;
      target.m_6469_(this.m_269291_().m_269525_(this, owner == null ? this : owner), 8.0F);
      this.m_20256_(this.m_20184_().m_82542_(-0.01, -0.1, -0.01));
   }
}
