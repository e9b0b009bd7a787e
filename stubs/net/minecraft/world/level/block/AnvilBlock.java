// Stand-in for Minecraft's AnvilBlock: a block facing one of the four horizontal directions.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Unlike Minecraft's anvil, it does not fall and sets no default facing.
 */
public class AnvilBlock extends Block {
   public static final DirectionProperty f_48764_ = BlockStateProperties.f_61374_;

   public AnvilBlock(Properties properties) {
      super(properties);
   }

   @Override
   protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      builder.m_61104_(f_48764_);
   }
}
