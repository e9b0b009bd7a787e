// Stand-in for Minecraft's ChestBlockEntity: 27 stacks or a loot table, an opener count, and the lid openness it animates towards.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends RandomizableContainerBlockEntity {
   private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.f_41583_));
   private int openCount;
   private float openness;
   private float oOpenness;

   protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
      super(type, pos, state);
   }

   public ChestBlockEntity(BlockPos pos, BlockState state) {
      this(BlockEntityType.f_58918_, pos, state);
   }

   @Override
   public List<ItemStack> m_7086_() {
      return items;
   }

   @Override
   protected Component m_6820_() {
      return Component.m_237115_("container.chest");
   }

   @Override
   public void m_142466_(CompoundTag tag) {
      super.m_142466_(tag);
      Collections.fill(items, ItemStack.f_41583_);
      if (m_59631_(tag)) return;
      ListTag list = tag.m_128437_("Items", 10);
      for (int i = 0; i < list.size(); i++) {
         CompoundTag entry = list.m_128728_(i);
         int slot = entry.m_128451_("Slot") & 255;
         if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
      }
   }

   @Override
   protected void m_183515_(CompoundTag tag) {
      super.m_183515_(tag);
      if (m_59634_(tag)) return;
      ListTag list = new ListTag();
      for (int slot = 0; slot < items.size(); slot++) {
         if (items.get(slot).m_41619_()) continue;
         CompoundTag entry = new CompoundTag();
         // Slot is written as an int here, while Minecraft's ContainerHelper writes it as a byte.
         entry.m_128405_("Slot", slot);
         list.add(items.get(slot).m_41739_(entry));
      }
      tag.m_128365_("Items", list);
   }

   // An opener counts, and one that closes the chest no longer does; the count goes out as block event 1, which sets it on the
   // clients' copies.
   public void m_5856_(Player player) {
      // Plays no open or close sound and updates no neighbours, unlike Minecraft's opener counter,
      // which also rechecks nearby players.
      if (!player.m_5833_()) f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, ++openCount);
   }

   public void m_5785_(Player player) {
      if (!player.m_5833_()) f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 1, --openCount);
   }

   @Override
   public boolean m_7531_(int id, int param) {
      if (id != 1) return false;
      openCount = param;
      return true;
   }

   public float m_6683_(float partialTick) {
      return oOpenness + partialTick * (openness - oOpenness);
   }

   public static void m_155343_(Level level, BlockPos pos, BlockState state, ChestBlockEntity chest) {
      chest.oOpenness = chest.openness;
      chest.openness = chest.openCount > 0 ? Math.min(chest.openness + 0.1F, 1.0F) : Math.max(chest.openness - 0.1F, 0.0F);
   }
}
