/*
 * Lets a trident thrown by a WeaponMaster-enabled player keep flying through its targets. Before
 * onHitEntity, the target's UUID is added to SpawnPiercedEntities and the current velocity is
 * saved in ralriren$incoming. After onHitEntity, any saved velocity is restored and dealtDamage is
 * set back to false. The two hooks share ralriren$incoming, which is cleared at the start of each
 * hit and again once it has been used.
 */
package com.ralriren.mixin;

import com.ralriren.common.WeaponMaster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({ThrownTrident.class})
public abstract class WeaponMasterTridentMixin {
   @Shadow(
      aliases = {"f_37556_"}
   )
   private boolean dealtDamage;
   @Unique
   private Vec3 ralriren$incoming;

   @Inject(
      method = {"onHitEntity"},
      at = {@At("HEAD")}
   )
   private void ralriren$before(EntityHitResult hit, CallbackInfo ci) {
      ThrownTrident self = (ThrownTrident)(Object)this;
      this.ralriren$incoming = null;
      // m_36796_ must be at least 6 and the owner must be a player with WeaponMaster.enabled.
      // Otherwise ralriren$incoming stays null and the hit is left entirely to vanilla.
      if (self.m_36796_() >= 6 && self.m_19749_() instanceof Player p && WeaponMaster.enabled(p)) {
         CompoundTag data = self.getPersistentData();
         ListTag hits = data.m_128437_("SpawnPiercedEntities", 8);
         // Caps the list at 7 entries. With 6 already stored, the 7th target is recorded but no
         // velocity is saved, so that hit ends the pierce run. Once the list is full, later hits
         // are neither recorded nor continued.
         if (hits.size() < 7) {
            hits.add(StringTag.m_129297_(hit.m_82443_().m_20148_().toString()));
            data.m_128365_("SpawnPiercedEntities", hits);
            if (hits.size() < 7) {
               this.ralriren$incoming = self.m_20184_();
            }
         }
      }
   }

   @Inject(
      method = {"onHitEntity"},
      at = {@At("RETURN")}
   )
   private void ralriren$after(EntityHitResult hit, CallbackInfo ci) {
      // A null value means the head hook chose not to continue, so vanilla's dealtDamage and
      // velocity are left alone.
      if (this.ralriren$incoming != null) {
         this.dealtDamage = false;
         ((ThrownTrident)(Object)this).m_20256_(this.ralriren$incoming);
         this.ralriren$incoming = null;
      }
   }
}
