// Stand-in for Minecraft's Slot: one index of a list of stacks, shown in a menu at its place in the screen.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.world.item.ItemStack;

public class Slot {
   private final List<ItemStack> items;
   private final int slot;
   public final int f_40220_, f_40221_;

   public Slot(List<ItemStack> items, int slot) {
      this(items, slot, 0, 0);
   }

   public Slot(List<ItemStack> items, int slot, int x, int y) {
      this.items = items;
      this.slot = slot;
      this.f_40220_ = x;
      this.f_40221_ = y;
   }

   public ItemStack m_7993_() {
      return items.get(slot);
   }

   public void m_5852_(ItemStack stack) {
      items.set(slot, stack);
   }
}
