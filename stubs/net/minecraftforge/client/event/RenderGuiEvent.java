// Stand-in for Forge's RenderGuiEvent: the HUD pass; Post fires after the HUD is drawn.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's event, this stub carries no window and has no Pre subclass, only Post.
 */
public class RenderGuiEvent extends Event {
   private final GuiGraphics guiGraphics;
   private final float partialTick;

   public RenderGuiEvent(GuiGraphics guiGraphics, float partialTick) {
      this.guiGraphics = guiGraphics;
      this.partialTick = partialTick;
   }

   public GuiGraphics getGuiGraphics() {
      return guiGraphics;
   }

   public float getPartialTick() {
      return partialTick;
   }

   public static class Post extends RenderGuiEvent {
      public Post(GuiGraphics guiGraphics, float partialTick) {
         super(guiGraphics, partialTick);
      }
   }
}
