// Stand-in for Minecraft's StainedGlassPaneBlock: a stained glass pane.
package net.minecraft.world.level.block;

public class StainedGlassPaneBlock extends Block {
   public StainedGlassPaneBlock(Properties properties) {
      super(properties);
   }
}
