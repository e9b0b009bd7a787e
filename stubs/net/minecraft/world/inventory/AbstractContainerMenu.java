// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and the carried stack; clicks pick up/swap, syncing is a no-op (one JVM).
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
   public final List<Slot> f_38839_ = new ArrayList<>();
   private ItemStack carried = ItemStack.f_41583_;

   protected Slot m_38897_(Slot slot) {
      f_38839_.add(slot);
      return slot;
   }

   public Slot m_38853_(int index) {
      return f_38839_.get(index);
   }

   public ItemStack m_142621_() {
      return carried;
   }

   public void m_142503_(ItemStack stack) {
      carried = stack;
   }

   public void m_150399_(int index, int button, ClickType type, Player player) {
      if (index < 0 || index >= f_38839_.size()) return;
      Slot slot = m_38853_(index);
      ItemStack held = slot.m_7993_();
      if (type == ClickType.PICKUP) {
         slot.m_5852_(carried);
         carried = held;
      } else if (type == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)) {
         slot.m_5852_(player.m_150109_().m_8020_(button));
         player.m_150109_().m_6836_(button, held);
      }
   }

   public void m_38946_() {
   }

   public void m_150429_() {
   }
}
