// Stand-in for Minecraft's Projectile: an entity with an owner (kept by UUID, saved and resolved in the level) and entity-hit hooks.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public abstract class Projectile extends Entity {
   private UUID ownerUUID;
   private Entity cachedOwner;
   private boolean leftOwner;

   protected Projectile(EntityType<? extends Projectile> type, Level level) {
      super(type, level);
   }

   public Entity m_19749_() {
      if (this.cachedOwner != null && !this.cachedOwner.m_213877_()) return this.cachedOwner;
      if (this.ownerUUID != null && this.m_9236_() instanceof ServerLevel level) this.cachedOwner = level.m_8791_(this.ownerUUID);
      return this.cachedOwner;
   }

   public void m_5602_(Entity owner) {
      this.ownerUUID = owner == null ? null : owner.m_20148_();
      this.cachedOwner = owner;
   }

   // Its owner only once it has left the owner's box.
   protected boolean m_5603_(Entity target) {
      // Minecraft, until then, also spares anything riding in the owner's vehicle.
      return target.m_6084_() && target.m_6087_() && (this.leftOwner || target != this.m_19749_());
   }

   @Override
   public void m_8119_() {
      if (!this.leftOwner) this.leftOwner = this.m_19749_() == null || !this.m_19749_().m_20191_().m_82381_(this.m_20191_().m_82369_(this.m_20184_()).m_82400_(1.0));
      super.m_8119_();
   }

   protected void m_5790_(EntityHitResult hit) {
   }

   @Override
   protected void m_8097_() {
   }

   @Override
   protected void m_7380_(CompoundTag tag) {
      // Minecraft also saves the left-owner flag.
      if (this.ownerUUID != null) tag.m_128362_("Owner", this.ownerUUID);
   }

   @Override
   protected void m_7378_(CompoundTag tag) {
      if (tag.m_128403_("Owner")) {
         this.ownerUUID = tag.m_128342_("Owner");
         this.cachedOwner = null;
      }
   }
}
