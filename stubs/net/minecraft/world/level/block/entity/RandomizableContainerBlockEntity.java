// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container that may hold a loot table (and seed) instead of its items.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
   protected ResourceLocation f_59605_;
   protected long f_59606_;

   protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
      super(type, pos, state);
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
