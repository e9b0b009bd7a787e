// Stand-in for Forge's ScreenEvent: Render.Post fires after the open screen is drawn, with the mouse position.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's events also give the screen, and Render the partial tick; this stub has neither.
 */
public class ScreenEvent extends Event {
   public static class Render extends ScreenEvent {
      private final GuiGraphics guiGraphics;
      private final int mouseX, mouseY;

      public Render(GuiGraphics guiGraphics, int mouseX, int mouseY) {
         this.guiGraphics = guiGraphics;
         this.mouseX = mouseX;
         this.mouseY = mouseY;
      }

      public GuiGraphics getGuiGraphics() {
         return guiGraphics;
      }

      public int getMouseX() {
         return mouseX;
      }

      public int getMouseY() {
         return mouseY;
      }

      public static class Post extends Render {
         public Post(GuiGraphics guiGraphics, int mouseX, int mouseY) {
            super(guiGraphics, mouseX, mouseY);
         }
      }
   }
}
