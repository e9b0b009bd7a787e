// Stand-in for Minecraft's AbstractGlassBlock: the base of glass blocks.
package net.minecraft.world.level.block;

public abstract class AbstractGlassBlock extends Block {
   protected AbstractGlassBlock(Properties properties) {
      super(properties);
   }
}
