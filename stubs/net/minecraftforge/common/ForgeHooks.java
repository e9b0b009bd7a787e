// Stand-in for Forge's ForgeHooks: the static hooks that post the attack, hurt, damage, death, player-attack and entity-interaction events on the Forge bus.
package net.minecraftforge.common;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ForgeHooks {
   public static boolean onLivingDeath(LivingEntity entity, DamageSource source) {
      return MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(entity, source));
   }

   /**
    * Posts the attack event for players as well, unlike Forge, which returns true for a player
    * here without posting it.
    */
   public static boolean onLivingAttack(LivingEntity entity, DamageSource source, float amount) {
      return !MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(entity, source, amount));
   }

   public static float onLivingHurt(LivingEntity entity, DamageSource source, float amount) {
      LivingHurtEvent event = new LivingHurtEvent(entity, source, amount);
      return MinecraftForge.EVENT_BUS.post(event) ? 0.0F : event.getAmount();
   }

   /**
    * Returns the amount passed in rather than the event's amount, so a listener's change to it is
    * lost, unlike Forge, which returns the event's amount.
    */
   public static float onLivingDamage(LivingEntity entity, DamageSource source, float amount) {
      return MinecraftForge.EVENT_BUS.post(new LivingDamageEvent(entity, source, amount)) ? 0.0F : amount;
   }

   // A right click at a point on an entity: the cancellation result when EntityInteractSpecific is cancelled, else null.
   public static InteractionResult onInteractEntityAt(Player player, Entity entity, Vec3 at, InteractionHand hand) {
      PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, hand);
      return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : null;
   }

   public static boolean onPlayerAttackTarget(Player player, Entity target) {
      return !MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player));
   }
}
