// Stand-in for Forge's PlayerEvent: an event about a player (login, logout, respawn, clone, dimension change, tracking).
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerEvent extends LivingEvent {
   public PlayerEvent(Player player) {
      super(player);
   }

   @Override
   public Player getEntity() {
      return (Player) super.getEntity();
   }

   public static class Clone extends PlayerEvent {
      private final Player original;
      private final boolean wasDeath;

      public Clone(Player newPlayer, Player oldPlayer, boolean wasDeath) {
         super(newPlayer);
         this.original = oldPlayer;
         this.wasDeath = wasDeath;
      }

      public Player getOriginal() {
         return original;
      }

      public boolean isWasDeath() {
         return wasDeath;
      }
   }

   public static class StartTracking extends PlayerEvent {
      private final Entity target;

      public StartTracking(Player player, Entity target) {
         super(player);
         this.target = target;
      }

      public Entity getTarget() {
         return target;
      }
   }

   public static class PlayerLoggedInEvent extends PlayerEvent {
      public PlayerLoggedInEvent(Player player) {
         super(player);
      }
   }

   public static class PlayerLoggedOutEvent extends PlayerEvent {
      public PlayerLoggedOutEvent(Player player) {
         super(player);
      }
   }

   public static class PlayerRespawnEvent extends PlayerEvent {
      private final boolean endConquered;

      public PlayerRespawnEvent(Player player, boolean endConquered) {
         super(player);
         this.endConquered = endConquered;
      }

      public boolean isEndConquered() {
         return endConquered;
      }
   }

   /**
    * Has no source or destination dimension, whereas Forge's event gives both through getFrom and
    * getTo.
    */
   public static class PlayerChangedDimensionEvent extends PlayerEvent {
      public PlayerChangedDimensionEvent(Player player) {
         super(player);
      }
   }
}
