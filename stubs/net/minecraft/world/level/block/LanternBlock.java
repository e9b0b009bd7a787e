// Stand-in for Minecraft's LanternBlock: standing or hanging, and waterlogged or not.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

/**
 * Placement always gives the default state here, so never a hanging one, and there is no survival
 * check, unlike Minecraft's.
 */
public class LanternBlock extends Block {
   public static final BooleanProperty f_153459_ = BlockStateProperties.f_61435_;
   public static final BooleanProperty f_153460_ = BlockStateProperties.f_61362_;

   public LanternBlock(Properties properties) {
      super(properties);
      m_49959_(m_49966_().m_61124_(f_153459_, false).m_61124_(f_153460_, false));
   }

   @Override
   protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      builder.m_61104_(f_153459_, f_153460_);
   }

   @Override
   public FluidState m_5888_(BlockState state) {
      return state.m_61143_(f_153460_) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state);
   }
}
