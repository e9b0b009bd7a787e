// Stand-in for Minecraft's Slot: one index of a list of stacks, shown in a menu.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Slot {
   private final List<ItemStack> items;
   private final int slot;

   public Slot(List<ItemStack> items, int slot) {
      this.items = items;
      this.slot = slot;
   }

   public ItemStack m_7993_() {
      return items.get(slot);
   }

   public void m_5852_(ItemStack stack) {
      items.set(slot, stack);
   }
}
