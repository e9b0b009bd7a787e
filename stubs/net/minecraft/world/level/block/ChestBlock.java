// Stand-in for Minecraft's ChestBlock: facing, type and waterlogged state, the chest shape, its block entity, opening on right click,
// spilling its stacks when it goes, and the client lid ticker.
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ChestBlock extends BaseEntityBlock {
   public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_;
   public static final EnumProperty<ChestType> f_51479_ = BlockStateProperties.f_61392_;
   public static final BooleanProperty f_51480_ = BlockStateProperties.f_61362_;
   protected static final VoxelShape f_51485_ = m_49796_(1.0, 0.0, 1.0, 15.0, 14.0, 15.0);
   protected final Supplier<BlockEntityType<? extends ChestBlockEntity>> f_51490_;

   public ChestBlock(Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
      super(properties);
      this.f_51490_ = blockEntityType;
      m_49959_(m_49966_().m_61124_(f_51478_, Direction.NORTH).m_61124_(f_51479_, ChestType.SINGLE).m_61124_(f_51480_, false));
   }

   @Override
   protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
      builder.m_61104_(f_51478_, f_51479_, f_51480_);
   }

   /**
    * Always the single chest's shape, whatever the chest type, while Minecraft's gives each double
    * chest half a shape reaching into its neighbour.
    */
   @Override
   public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
      return f_51485_;
   }

   @Override
   public FluidState m_5888_(BlockState state) {
      return state.m_61143_(f_51480_) ? Fluids.f_76193_.m_76145_() : super.m_5888_(state);
   }

   // Opens the chest's menu on the server, in place of one already open: the loot table unpacks first, then the menu starts the
   // chest open for the player.
   @Override
   public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
      // Opens even under a solid block or a sitting cat and never as a double chest, unlike
      // Minecraft's.
      if (!level.f_46443_ && level.m_7702_(pos) instanceof ChestBlockEntity chest) {
         player.m_6915_();
         chest.m_59640_(player);
         player.f_36096_ = new ChestMenu(player.m_150109_(), chest);
      }
      return InteractionResult.m_19078_(level.f_46443_);
   }

   @Override
   public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
      // Spills the stacks even when the new state is still this chest, unlike Minecraft's, which
      // keeps them if only the state changes.
      if (level.m_7702_(pos) instanceof ChestBlockEntity chest) for (ItemStack stack : chest.m_7086_())
         if (!stack.m_41619_()) m_49840_(level, pos, stack);
   }

   @Override
   public BlockEntity m_142194_(BlockPos pos, BlockState state) {
      return new ChestBlockEntity(pos, state);
   }

   @Override
   public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
      return level.f_46443_ ? m_152132_(type, f_51490_.get(), ChestBlockEntity::m_155343_) : null;
   }
}
