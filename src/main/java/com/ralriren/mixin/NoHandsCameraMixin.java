/*
 * Replaces the camera's placement after normal setup whenever NoHandsVisuals.camera returns a pose
 * for the viewed entity and partial tick. The two invokers expose Camera's own setPosition and
 * setRotation so the pose can be applied from this hook.
 */
package com.ralriren.mixin;

import com.ralriren.client.NoHandsVisuals;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({Camera.class})
public abstract class NoHandsCameraMixin {
   @Invoker("setPosition")
   protected abstract void ralriren$position(double x, double y, double z);

   @Invoker("setRotation")
   protected abstract void ralriren$rotation(float yaw, float pitch);

   // TAIL runs after vanilla has placed the camera, so a returned pose overrides it. A null pose
   // leaves the vanilla placement as it is.
   @Inject(
      method = {"setup"},
      at = {@At("TAIL")}
   )
   private void ralriren$recoveringCamera(BlockGetter level, Entity entity, boolean detached, boolean reverse, float partial, CallbackInfo ci) {
      NoHandsVisuals.CameraPose view = NoHandsVisuals.camera(entity, partial);
      if (view != null) {
         // The pose's Vec3 fields f_82479_, f_82480_ and f_82481_ are passed as x, y and z, in
         // that order.
         this.ralriren$position(view.position().f_82479_, view.position().f_82480_, view.position().f_82481_);
         this.ralriren$rotation(view.yaw(), view.pitch());
      }

   }
}
