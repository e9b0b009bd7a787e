// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots and the carried stack; clicks pick up, swap or quick-move, syncing
// is a no-op (one JVM).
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
      } else if (type == ClickType.QUICK_MOVE) m_7648_(player, index);
   }

   // Shift-click: the menu moves the slot's stack elsewhere (nowhere by default) and returns what it moved.
   public ItemStack m_7648_(Player player, int index) {
      return ItemStack.f_41583_;
   }

   // Moves a stack into the slots from start to end (from the end when reversed): onto the same items first, then into an empty
   // slot; true when any of it moved.
   protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
      int before = stack.m_41613_();
      for (int pass = 0; pass < 2; pass++)
         for (int i = 0; i < end - start && !stack.m_41619_(); i++) {
            Slot slot = m_38853_(reverse ? end - 1 - i : start + i);
            ItemStack here = slot.m_7993_();
            if (pass == 0 && !here.m_41619_() && ItemStack.m_150942_(here, stack)) {
               int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
               here.m_41769_(moved);
               stack.m_41774_(moved);
            } else if (pass == 1 && here.m_41619_()) {
               slot.m_5852_(stack.m_41777_());
               stack.m_41764_(0);
            }
         }
      return stack.m_41613_() < before;
   }

   // The menu closes: a stack still carried goes back into the player's inventory.
   public void m_6877_(Player player) {
      player.m_150109_().m_36054_(carried);
      carried = ItemStack.f_41583_;
   }

   public void m_38946_() {
   }

   public void m_150429_() {
   }
}
