// Stand-in for Minecraft's GameRenderer: the main camera and the item-activation request; no shaders are loaded, so its shader getters return null.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.world.item.ItemStack;

public class GameRenderer {
   private final Camera mainCamera = new Camera();
   private ItemStack itemActivationItem;

   public static ShaderInstance m_172811_() {
      return null;
   }

   public static ShaderInstance m_172814_() {
      return null;
   }

   public Camera m_109153_() {
      return mainCamera;
   }

   public void m_109113_(ItemStack stack) {
      itemActivationItem = stack;
   }

   public ItemStack itemActivationItem() {
      return itemActivationItem;
   }
}
