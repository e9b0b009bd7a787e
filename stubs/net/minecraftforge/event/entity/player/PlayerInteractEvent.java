// Stand-in for Forge's PlayerInteractEvent: a player's click with a hand; the subclasses are cancelable and carry the result to return when canceled.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

public class PlayerInteractEvent extends PlayerEvent {
   private final InteractionHand hand;
   private InteractionResult cancellationResult = InteractionResult.PASS;

   /**
    * Carries no position, face, item stack or level, whereas Forge's PlayerInteractEvent does.
    */
   protected PlayerInteractEvent(Player player, InteractionHand hand) {
      super(player);
      this.hand = hand;
   }

   public InteractionHand getHand() {
      return hand;
   }

   public InteractionResult getCancellationResult() {
      return cancellationResult;
   }

   public void setCancellationResult(InteractionResult result) {
      cancellationResult = result;
   }

   @Cancelable
   public static class EntityInteract extends PlayerInteractEvent {
      private final Entity target;

      public EntityInteract(Player player, InteractionHand hand, Entity target) {
         super(player, hand);
         this.target = target;
      }

      public Entity getTarget() {
         return target;
      }
   }

   @Cancelable
   public static class EntityInteractSpecific extends PlayerInteractEvent {
      /**
       * Has no target entity or local hit position, whereas Forge's EntityInteractSpecific carries
       * both.
       */
      public EntityInteractSpecific(Player player, InteractionHand hand) {
         super(player, hand);
      }
   }

   @Cancelable
   public static class RightClickBlock extends PlayerInteractEvent {
      public RightClickBlock(Player player, InteractionHand hand) {
         super(player, hand);
      }
   }

   @Cancelable
   public static class RightClickItem extends PlayerInteractEvent {
      public RightClickItem(Player player, InteractionHand hand) {
         super(player, hand);
      }
   }

   @Cancelable
   public static class LeftClickBlock extends PlayerInteractEvent {
      public LeftClickBlock(Player player) {
         super(player, InteractionHand.MAIN_HAND);
      }
   }
}
