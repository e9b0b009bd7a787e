/*
 * Gives read and write access to LivingEntity's lastHurt field through two methods, both named
 * spawnLastHurt, on any entity cast to this interface.
 */
package com.ralriren.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin({LivingEntity.class})
public interface RelicHurtAccessor {
   @Accessor("lastHurt")
   float spawnLastHurt();

   @Accessor("lastHurt")
   void spawnLastHurt(float value);
}
