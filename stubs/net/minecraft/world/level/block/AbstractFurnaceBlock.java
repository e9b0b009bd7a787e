// Stand-in for Minecraft's AbstractFurnaceBlock: a horizontally facing block that is lit or not (no smelting).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Extends Block, so it makes no furnace block entity, unlike Minecraft's, which is a
 * BaseEntityBlock.
 */
public abstract class AbstractFurnaceBlock extends Block {
   public static final DirectionProperty f_48683_ = BlockStateProperties.f_61374_;
   public static final BooleanProperty f_48684_ = BlockStateProperties.f_61443_;

   protected AbstractFurnaceBlock(Properties properties) {
      super(properties);
      m_49959_(m_49966_().m_61124_(f_48683_, Direction.NORTH).m_61124_(f_48684_, false));
   }

   @Override
   protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      builder.m_61104_(f_48683_, f_48684_);
   }
}
