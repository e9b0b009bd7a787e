/*
 * Forces an outline on client entities that the darkness, bounty or life visual helpers select,
 * and picks the outline colour from the same helpers.
 */
package com.ralriren.mixin;

import com.ralriren.client.BountyVisuals;
import com.ralriren.client.DarknessVisuals;
import com.ralriren.client.LifeVisuals;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin({Entity.class})
public abstract class LifeGlowMixin {
   @Inject(
      method = {"isCurrentlyGlowing"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void spawnLifeGlow(CallbackInfoReturnable<Boolean> ci) {
      // Glowing is forced when any helper matches. Otherwise the vanilla answer stands, so these
      // highlights add to normal glowing rather than replacing it.
      if (DarknessVisuals.highlight((Entity)(Object)this) || BountyVisuals.highlight((Entity)(Object)this) || LifeVisuals.highlight((Entity)(Object)this)) {
         ci.setReturnValue(true);
      }

   }

   @Inject(
      method = {"getTeamColor"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void spawnLifeColor(CallbackInfoReturnable<Integer> ci) {
      Entity entity = (Entity)(Object)this;
      // The helpers are checked in a fixed order: darkness, then bounty, then life. An entity
      // matched by several helpers takes the first colour. With no match, the team colour comes
      // from vanilla.
      if (DarknessVisuals.highlight(entity)) {
         ci.setReturnValue(16777215);
      } else if (BountyVisuals.highlight(entity)) {
         ci.setReturnValue(16724045);
      } else if (LifeVisuals.highlight(entity)) {
         ci.setReturnValue(6487936);
      }

   }
}
