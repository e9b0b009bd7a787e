// Stand-in for Minecraft's InventoryScreen: the player inventory screen; its entity preview draws nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class InventoryScreen extends EffectRenderingInventoryScreen<AbstractContainerMenu> {
   public InventoryScreen(Player player) {
      super(Component.m_237115_("container.crafting"));
   }

   /**
    * Empty: no entity is drawn, unlike the client's inventory preview.
    */
   public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
   }
}
