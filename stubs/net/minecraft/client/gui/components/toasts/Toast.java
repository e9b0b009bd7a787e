// Stand-in for Minecraft's Toast: a popup drawn by the toast component until it reports HIDE.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
   Visibility m_7172_(GuiGraphics graphics, ToastComponent component, long elapsed);

   enum Visibility {
      SHOW, HIDE
   }
}
