// Stand-in for Minecraft's BlastFurnaceBlock: the blast furnace as a furnace-shaped block.
package net.minecraft.world.level.block;

public class BlastFurnaceBlock extends AbstractFurnaceBlock {
   public BlastFurnaceBlock(Properties properties) {
      super(properties);
   }
}
