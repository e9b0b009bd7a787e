// Stand-in for Forge's ForgeHooks: the static hooks that post the death and player-attack events on the Forge bus.
package net.minecraftforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public class ForgeHooks {
   public static boolean onLivingDeath(LivingEntity entity, DamageSource source) {
      return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, source));
   }

   public static boolean onPlayerAttackTarget(Player player, Entity target) {
      return !MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player));
   }
}
