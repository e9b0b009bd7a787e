// Stand-in for Minecraft's Inventory: 36 item slots, 4 armour slots and the offhand, with the selected hotbar slot; each tick its
// stacks' items tick.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
   public final List<ItemStack> f_35974_ = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));
   public final List<ItemStack> f_35975_ = new ArrayList<>(Collections.nCopies(4, ItemStack.f_41583_));
   public final List<ItemStack> f_35976_ = new ArrayList<>(Collections.nCopies(1, ItemStack.f_41583_));
   private final List<List<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
   public int f_35977_;
   public final Player f_35978_;

   public Inventory(Player player) {
      this.f_35978_ = player;
   }

   public ItemStack m_36056_() { return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_; }
   public int m_6643_() { return 41; }

   public ItemStack m_8020_(int slot) {
      for (List<ItemStack> list : compartments) {
         if (slot < list.size()) return list.get(slot);
         slot -= list.size();
      }
      return ItemStack.f_41583_;
   }

   public void m_6836_(int slot, ItemStack stack) {
      for (List<ItemStack> list : compartments) {
         if (slot < list.size()) {
            list.set(slot, stack);
            return;
         }
         slot -= list.size();
      }
   }

   /**
    * Fills matching main slots in order, then the first empty one; Minecraft tries the selected
    * slot and offhand first, and in creative mode empties an unplaced stack and returns true.
    */
   public boolean m_36054_(ItemStack stack) {
      if (stack.m_41619_()) return false;
      int before = stack.m_41613_();
      for (ItemStack here : f_35974_) {
         if (stack.m_41619_()) break;
         if (!here.m_41619_() && ItemStack.m_150942_(here, stack) && here.m_41613_() < here.m_41741_()) {
            int moved = Math.min(stack.m_41613_(), here.m_41741_() - here.m_41613_());
            here.m_41769_(moved);
            stack.m_41774_(moved);
         }
      }
      for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
         if (f_35974_.get(i).m_41619_()) {
            f_35974_.set(i, stack.m_41777_());
            stack.m_41764_(0);
         }
      }
      return stack.m_41613_() < before;
   }

   public int m_18947_(Item item) {
      int count = 0;
      for (List<ItemStack> list : compartments) for (ItemStack stack : list) if (stack.m_150930_(item)) count += stack.m_41613_();
      return count;
   }

   public void m_36038_(int slot) {
      if (slot < 0 || slot >= f_35974_.size() || f_35977_ < 0 || f_35977_ >= 9) return;
      ItemStack held = f_35974_.get(f_35977_);
      f_35974_.set(f_35977_, f_35974_.get(slot));
      f_35974_.set(slot, held);
   }

   /**
    * Does nothing; Minecraft's counts each change.
    */
   public void m_6596_() { }

   // Each stack's inventory tick, as the player's aiStep runs it: its item's tick with the slot and whether it is the selected one.
   public void tick() {
      for (List<ItemStack> list : compartments)
         for (int i = 0; i < list.size(); i++)
            if (!list.get(i).m_41619_()) list.get(i).m_41720_().m_6883_(list.get(i), f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
   }
}
