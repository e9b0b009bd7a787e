// Stand-in for Forge's WandererTradesEvent: the wandering trader's rare trades, editable.
package net.minecraftforge.event.village;

import java.util.List;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.eventbus.api.Event;

public class WandererTradesEvent extends Event {
   private final List<VillagerTrades.ItemListing> rareTrades;

   /**
    * Holds only the rare list, whereas Forge's event also gives the generic trades.
    */
   public WandererTradesEvent(List<VillagerTrades.ItemListing> rareTrades) {
      this.rareTrades = rareTrades;
   }

   public List<VillagerTrades.ItemListing> getRareTrades() {
      return rareTrades;
   }
}
