// Stand-in for Minecraft's ChestMenu: a chest's 27 slots over the player's inventory and hotbar, placed as the chest screen draws
// them; the chest counts the player as an opener while the menu is open.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public class ChestMenu extends AbstractContainerMenu {
   private final ChestBlockEntity container;

   public ChestMenu(Inventory inventory, ChestBlockEntity container) {
      this.container = container;
      for (int i = 0; i < 27; i++) m_38897_(new Slot(container.m_7086_(), i, 8 + i % 9 * 18, 18 + i / 9 * 18));
      for (int i = 0; i < 27; i++) m_38897_(new Slot(inventory.f_35974_, i + 9, 8 + i % 9 * 18, 85 + i / 9 * 18));
      for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory.f_35974_, i, 8 + i * 18, 143));
      container.m_5856_(inventory.f_35978_);
   }

   public ChestBlockEntity m_39261_() {
      return container;
   }

   // A chest stack goes to the inventory (hotbar end first), an inventory stack into the chest.
   @Override
   public ItemStack m_7648_(Player player, int index) {
      Slot slot = m_38853_(index);
      ItemStack stack = slot.m_7993_(), moved = stack.m_41777_();
      if (stack.m_41619_() || !(index < 27 ? m_38903_(stack, 27, f_38839_.size(), true) : m_38903_(stack, 0, 27, false))) return ItemStack.f_41583_;
      if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
      return moved;
   }

   @Override
   public void m_6877_(Player player) {
      super.m_6877_(player);
      container.m_5785_(player);
   }
}
