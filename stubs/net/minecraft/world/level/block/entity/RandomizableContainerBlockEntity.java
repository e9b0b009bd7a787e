// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container that may hold a loot table (and seed) instead of its items,
// until it is unpacked.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
   protected ResourceLocation f_59605_;
   protected long f_59606_;

   protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
      super(type, pos, state);
   }

   protected abstract List<ItemStack> m_7086_();

   // The loot table, once, on the server: its stacks (rolled with the seed, or the level's random for none) each go into a random
   // empty slot.
   public void m_59640_(Player player) {
      if (f_59605_ == null || f_58857_.m_7654_() == null) return;
      RandomSource random = f_59606_ == 0L ? f_58857_.f_46441_ : RandomSource.m_216335_(f_59606_);
      List<ItemStack> loot = f_58857_.m_7654_().lootTables.apply(f_59605_, random), items = m_7086_();
      f_59605_ = null;
      List<Integer> empty = new ArrayList<>();
      for (int i = 0; i < items.size(); i++) if (items.get(i).m_41619_()) empty.add(i);
      for (ItemStack stack : loot) if (!empty.isEmpty()) items.set(empty.remove(random.m_188503_(empty.size())), stack);
      m_6596_();
   }

   public void m_59626_(ResourceLocation lootTable, long seed) {
      this.f_59605_ = lootTable;
      this.f_59606_ = seed;
   }

   protected boolean m_59631_(CompoundTag tag) {
      if (!tag.m_128425_("LootTable", 8)) return false;
      f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
      f_59606_ = tag.m_128454_("LootTableSeed");
      return true;
   }

   protected boolean m_59634_(CompoundTag tag) {
      if (f_59605_ == null) return false;
      tag.m_128359_("LootTable", f_59605_.toString());
      if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
      return true;
   }
}
