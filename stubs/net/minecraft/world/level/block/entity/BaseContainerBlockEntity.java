// Stand-in for Minecraft's BaseContainerBlockEntity: a container block entity with a default name, which it is shown by.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseContainerBlockEntity extends BlockEntity {
   protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
      super(type, pos, state);
   }

   protected abstract Component m_6820_();

   public Component m_5446_() {
      return m_6820_();
   }
}
