// Stand-in for Minecraft's Blocks: the vanilla blocks the mod names, registered under their ids with their hardness and collision.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
   public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().m_60910_().m_280170_()));
   public static final Block f_50627_ = register("cave_air", new Block(Properties.m_284310_().m_60910_().m_280170_()));
   public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.f_76195_, Properties.m_284310_().m_60910_().m_60978_(100.0F)));
   public static final Block f_50087_ = register("chest", new ChestBlock(Properties.m_284310_().m_60978_(2.5F), () -> BlockEntityType.f_58918_));
   /**
    * Wither rose, fire and soul fire are plain blocks here, so touching them does nothing, unlike
    * Minecraft's wither rose and fire blocks.
    */
   public static final Block f_50070_ = register("wither_rose", new Block(Properties.m_284310_().m_60910_()));
   public static final Block f_50083_ = register("fire", new Block(Properties.m_284310_().m_60910_()));
   public static final Block f_50084_ = register("soul_fire", new Block(Properties.m_284310_().m_60910_()));
   /**
    * A plain block, so it deals no contact damage, unlike Minecraft's CactusBlock.
    */
   public static final Block f_50128_ = register("cactus", new Block(Properties.m_284310_().m_60978_(0.4F)));
   public static final Block f_50069_ = register("stone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
   public static final Block f_50134_ = register("netherrack", new Block(Properties.m_284310_().m_60978_(0.4F)));
   public static final Block f_50136_ = register("soul_soil", new Block(Properties.m_284310_().m_60978_(0.5F)));
   public static final Block f_50137_ = register("basalt", new Block(Properties.m_284310_().m_60913_(1.25F, 4.2F)));
   public static final Block f_50183_ = register("iron_bars", new Block(Properties.m_284310_().m_60913_(5.0F, 6.0F)));
   public static final Block f_50185_ = register("glass_pane", new Block(Properties.m_284310_().m_60978_(0.3F)));
   public static final Block f_50322_ = register("anvil", new AnvilBlock(Properties.m_284310_().m_60913_(5.0F, 1200.0F)));
   /**
    * A plain block, so it does not hurt what stands on it, as Minecraft's MagmaBlock does.
    */
   public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60978_(0.5F)));
   public static final Block f_50620_ = register("blast_furnace", new BlastFurnaceBlock(Properties.m_284310_().m_60978_(3.5F)));
   public static final Block f_50625_ = register("smithing_table", new Block(Properties.m_284310_().m_60978_(2.5F)));
   public static final Block f_50682_ = register("soul_lantern", new LanternBlock(Properties.m_284310_().m_60978_(3.5F)));
   public static final Block f_50684_ = register("soul_campfire", new Block(Properties.m_284310_().m_60978_(2.0F)));
   public static final Block f_50708_ = register("warped_planks", new Block(Properties.m_284310_().m_60913_(2.0F, 3.0F)));
   public static final Block f_50730_ = register("blackstone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
   /**
    * It has no half or waterlogged states here, unlike Minecraft's SlabBlock.
    */
   public static final Block f_50733_ = register("blackstone_slab", new Block(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
   public static final Block f_50735_ = register("polished_blackstone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
   public static final Block f_50736_ = register("cracked_polished_blackstone_bricks", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
   public static final Block f_50737_ = register("chiseled_polished_blackstone", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));
   public static final Block f_50740_ = register("polished_blackstone_brick_wall", new Block(Properties.m_284310_().m_60913_(1.5F, 6.0F)));

   private static Block register(String path, Block block) {
      BuiltInRegistries.f_256975_.register(new ResourceLocation(path), block);
      return block;
   }
}
