// Stand-in for Minecraft's InventoryMenu: a player's own menu, slots laid out as in Minecraft over the inventory's lists.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class InventoryMenu extends AbstractContainerMenu {
   private final List<ItemStack> craft = new ArrayList<>(Collections.nCopies(5, ItemStack.f_41583_));

   public InventoryMenu(Inventory inventory, boolean active, Player owner) {
      for (int i = 0; i < 5; i++) m_38897_(new Slot(craft, i));
      for (int i = 3; i >= 0; i--) m_38897_(new Slot(inventory.f_35975_, i));
      for (int i = 9; i < 36; i++) m_38897_(new Slot(inventory.f_35974_, i));
      for (int i = 0; i < 9; i++) m_38897_(new Slot(inventory.f_35974_, i));
      m_38897_(new Slot(inventory.f_35976_, 0));
   }
}
