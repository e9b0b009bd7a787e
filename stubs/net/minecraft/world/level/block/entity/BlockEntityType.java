// Stand-in for Minecraft's BlockEntityType: a registered kind of block entity, built from its factory and blocks.
package net.minecraft.world.level.block.entity;

import com.mojang.datafixers.types.Type;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
   public static final BlockEntityType<ChestBlockEntity> f_58918_ = register("chest", Builder.m_155273_(ChestBlockEntity::new, Blocks.f_50087_));

   /**
    * Keeps none of its arguments, unlike Minecraft's, which stores the factory and valid blocks to
    * create and check entities.
    */
   public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, Type<?> dataType) {
   }

   private static <T extends BlockEntity> BlockEntityType<T> register(String name, Builder<T> builder) {
      // The data type is null here, where Minecraft fetches one by name.
      BlockEntityType<T> type = builder.m_58966_(null);
      ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation(name), type);
      return type;
   }

   @FunctionalInterface
   public interface BlockEntitySupplier<T extends BlockEntity> {
      T m_155267_(BlockPos pos, BlockState state);
   }

   public static final class Builder<T extends BlockEntity> {
      private final BlockEntitySupplier<? extends T> factory;
      private final Set<Block> validBlocks;

      private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
         this.factory = factory;
         this.validBlocks = validBlocks;
      }

      public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
         return new Builder<>(factory, Set.of(validBlocks));
      }

      public BlockEntityType<T> m_58966_(Type<?> dataType) {
         return new BlockEntityType<>(factory, validBlocks, dataType);
      }
   }
}
