// Stand-in for Forge's AttackEntityEvent: a player about to attack an entity; cancelable.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class AttackEntityEvent extends PlayerEvent {
   public AttackEntityEvent(Player player) {
      super(player);
   }
}
