// Stand-in for Forge's IClientItemExtensions: client hooks of an item; here its custom item renderer (none by default).
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
   default BlockEntityWithoutLevelRenderer getCustomRenderer() {
      return null;
   }
}
