/*
 * Makes a thrown trident refuse to hit any entity whose UUID string is already in its
 * SpawnPiercedEntities list. WeaponMasterTridentMixin fills that list.
 */
package com.ralriren.mixin;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({AbstractArrow.class})
public abstract class WeaponMasterArrowMixin {
   @Inject(
      method = {"canHitEntity"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$skipPierced(Entity entity, CallbackInfoReturnable<Boolean> ci) {
      // Arrows that are not tridents are never checked and keep the vanilla result.
      if ((AbstractArrow)(Object)this instanceof ThrownTrident trident) {
         ListTag hits = trident.getPersistentData().m_128437_("SpawnPiercedEntities", 8);

         for(Tag id : hits) {
            // Compares each stored tag's m_7916_ text with the target's m_20148_ as a string. The
            // first match answers false and ends the scan.
            if (id.m_7916_().equals(entity.m_20148_().toString())) {
               ci.setReturnValue(false);
               return;
            }
         }

      }
   }
}
