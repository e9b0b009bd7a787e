// Stand-in for Forge's ForgeGui: the in-game HUD that Forge overlays are drawn on.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.entity.ItemRenderer;

public class ForgeGui extends Gui {
   public ForgeGui(Minecraft minecraft, ItemRenderer itemRenderer) {
      super(minecraft, itemRenderer);
   }
}
