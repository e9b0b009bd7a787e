/*
 * Skips a living entity's whole travel step while any one of four conditions holds: a positive
 * SpawnSawTicks value in its persistent data, TightGrip.controlledMovement, Hostage.held, or
 * Ambush.carrying. Cancelling at the head drops that tick's travel input entirely.
 */
package com.ralriren.mixin;

import com.ralriren.common.Ambush;
import com.ralriren.common.Hostage;
import com.ralriren.common.TightGrip;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({LivingEntity.class})
public abstract class GripTravelMixin {
   @Inject(
      method = {"travel"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$held(Vec3 travel, CallbackInfo ci) {
      LivingEntity mob = (LivingEntity)(Object)this;
      if (mob.getPersistentData().m_128451_("SpawnSawTicks") > 0 || TightGrip.controlledMovement(mob) || Hostage.held(mob) || Ambush.carrying(mob)) {
         ci.cancel();
      }
   }
}
