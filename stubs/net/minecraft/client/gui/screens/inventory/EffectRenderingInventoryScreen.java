// Stand-in for Minecraft's EffectRenderingInventoryScreen: a container screen that also lists the player's effects (drawing only).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;

public abstract class EffectRenderingInventoryScreen<T extends AbstractContainerMenu> extends Screen {
   protected EffectRenderingInventoryScreen(Component title) {
      super(title);
   }
}
