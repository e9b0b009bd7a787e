// Stand-in for Minecraft's ServerboundSetCreativeModeSlotPacket: a creative client setting an inventory-menu slot to a stack.
package net.minecraft.network.protocol.game;

import net.minecraft.world.item.ItemStack;

public record ServerboundSetCreativeModeSlotPacket(int slotNum, ItemStack itemStack) {
   public int m_134561_() {
      return slotNum;
   }

   public ItemStack m_134564_() {
      return itemStack;
   }
}
