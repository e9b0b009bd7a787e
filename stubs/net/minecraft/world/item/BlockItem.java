// Stand-in for Minecraft's BlockItem: the item form of a block, which places it when used on a block face.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
   private final Block block;

   public BlockItem(Block block, Properties properties) {
      super(properties);
      this.block = block;
      f_41373_.put(block, this);
   }

   // Placing, as BlockItem.place: where the placement context puts it (an air block only), the block's state for placement
   // (getStateForPlacement) is set, and one item is used up (the game mode gives it back in creative).
   @Override
   public InteractionResult m_6225_(UseOnContext context) {
      BlockPlaceContext place = new BlockPlaceContext(context);
      Level level = place.m_43725_();
      BlockState state = level.m_8055_(place.m_8083_()).m_60795_() ? block.m_5573_(place) : null;
      if (state == null || !level.m_7731_(place.m_8083_(), state, 11)) return InteractionResult.FAIL;
      context.m_43722_().m_41774_(1);
      return InteractionResult.m_19078_(level.f_46443_);
   }
}
