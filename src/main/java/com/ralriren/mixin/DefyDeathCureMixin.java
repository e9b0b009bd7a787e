/*
 * Lets DefyDeath finish a zombie villager cure on demand and substitute its own prepared mob as
 * the result. ralriren$finishDefyCure first sets the shadowed conversionStarter, then calls
 * vanilla finishConversion through the invoker, so the conversion runs with that starter already
 * set. Inside finishConversion, the convertTo call is redirected: when
 * DefyDeath.preparedConversion supplies a mob, that mob is returned in place of a newly converted
 * one.
 */
package com.ralriren.mixin;

import com.ralriren.common.DefyDeath;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.ZombieVillager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin({ZombieVillager.class})
public abstract class DefyDeathCureMixin implements DefyDeath.VanillaCure {
   // The alias lets the shadow also match the field under the name f_34360_.
   @Shadow(
      aliases = {"f_34360_"}
   )
   private UUID conversionStarter;

   @Invoker("finishConversion")
   public abstract void ralriren$finishConversion(ServerLevel level);

   @Override
   public void ralriren$finishDefyCure(ServerLevel level, UUID starter) {
      this.conversionStarter = starter;
      this.ralriren$finishConversion(level);
   }

   @Redirect(
      method = {"finishConversion"},
      at = @At(
   value = "INVOKE",
   target = "Lnet/minecraft/world/entity/monster/ZombieVillager;convertTo(Lnet/minecraft/world/entity/EntityType;Z)Lnet/minecraft/world/entity/Mob;"
)
   )
   private Mob ralriren$preparedVillager(ZombieVillager source, EntityType<? extends Mob> type, boolean equipment) {
      Mob prepared = DefyDeath.preparedConversion(source);
      if (prepared != null) {
         // On this path convertTo is never called. Instead, m_146870_ is called on the source
         // before the prepared mob is handed back.
         source.m_146870_();
         return prepared;
      } else {
         // With no prepared mob, the original convertTo runs with the same type and equipment
         // flag.
         return source.m_21406_(type, equipment);
      }
   }
}
