/*
 * Cancels every move call on an entity that is Rooted.locked or Fury.held. Before cancelling, it
 * sets the velocity to Vec3.f_82478_.
 */
package com.ralriren.mixin;

import com.ralriren.common.Fury;
import com.ralriren.common.Rooted;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({Entity.class})
public abstract class RootedMovementMixin {
   @Inject(
      method = {"move"},
      at = {@At("HEAD")},
      cancellable = true
   )
   private void ralriren$root(MoverType type, Vec3 movement, CallbackInfo ci) {
      // This covers every MoverType, including pushes from pistons, shulkers and other sources,
      // not only self-driven motion.
      if (Rooted.locked((Entity)(Object)this) || Fury.held((Entity)(Object)this)) {
         ((Entity)(Object)this).m_20256_(Vec3.f_82478_);
         ci.cancel();
      }

   }
}
