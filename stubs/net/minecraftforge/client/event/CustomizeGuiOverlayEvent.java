// Stand-in for Forge's CustomizeGuiOverlayEvent: BossEventProgress draws one boss bar, whose vertical step listeners may change; cancelable.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Unlike Forge's version, this stub carries no window or partial tick, and BossEventProgress gives
 * no x position, only y.
 */
public class CustomizeGuiOverlayEvent extends Event {
   private final GuiGraphics guiGraphics;

   public CustomizeGuiOverlayEvent(GuiGraphics guiGraphics) {
      this.guiGraphics = guiGraphics;
   }

   public GuiGraphics getGuiGraphics() {
      return guiGraphics;
   }

   @Cancelable
   public static class BossEventProgress extends CustomizeGuiOverlayEvent {
      private final LerpingBossEvent bossEvent;
      private final int y;
      private int increment;

      public BossEventProgress(GuiGraphics guiGraphics, LerpingBossEvent bossEvent, int y, int increment) {
         super(guiGraphics);
         this.bossEvent = bossEvent;
         this.y = y;
         this.increment = increment;
      }

      public LerpingBossEvent getBossEvent() {
         return bossEvent;
      }

      public int getY() {
         return y;
      }

      public int getIncrement() {
         return increment;
      }

      public void setIncrement(int increment) {
         this.increment = increment;
      }
   }
}
