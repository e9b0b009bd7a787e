// Stand-in for Minecraft's ToastComponent: keeps the toasts added, each with its start time, and drops each once it reports HIDE.
package net.minecraft.client.gui.components.toasts;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
   private final Minecraft minecraft;
   private final Map<Toast, Long> toasts = new LinkedHashMap<>();

   public ToastComponent(Minecraft minecraft) {
      this.minecraft = minecraft;
   }

   public Minecraft m_94929_() {
      return minecraft;
   }

   public void m_94922_(Toast toast) {
      toasts.put(toast, -1L);
   }

   public Iterable<Toast> toasts() {
      return toasts.keySet();
   }

   public void m_94920_(GuiGraphics graphics) {
      long now = System.currentTimeMillis();
      toasts.replaceAll((toast, start) -> start < 0 ? now : start);
      toasts.entrySet().removeIf(e -> e.getKey().m_7172_(graphics, this, now - e.getValue()) == Toast.Visibility.HIDE);
   }
}
