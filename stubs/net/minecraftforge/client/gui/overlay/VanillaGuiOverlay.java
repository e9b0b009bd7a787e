// Stand-in for Forge's VanillaGuiOverlay: ids of the vanilla HUD overlays the mod hides.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
   PLAYER_HEALTH("player_health"), ARMOR_LEVEL("armor_level"), EXPERIENCE_BAR("experience_bar");

   private final ResourceLocation id;

   VanillaGuiOverlay(String path) {
      id = new ResourceLocation("minecraft", path);
   }

   public ResourceLocation id() {
      return id;
   }
}
