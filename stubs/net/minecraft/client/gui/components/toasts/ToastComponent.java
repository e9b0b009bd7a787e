// Stand-in for Minecraft's ToastComponent: keeps the toasts added; none is drawn.
package net.minecraft.client.gui.components.toasts;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.Minecraft;

public class ToastComponent {
   private final Minecraft minecraft;
   private final Set<Toast> toasts = new LinkedHashSet<>();

   public ToastComponent(Minecraft minecraft) {
      this.minecraft = minecraft;
   }

   public Minecraft m_94929_() {
      return minecraft;
   }

   /**
    * Toasts are only collected: none is shown, timed or removed.
    */
   public void m_94922_(Toast toast) {
      toasts.add(toast);
   }

   public Iterable<Toast> toasts() {
      return toasts;
   }
}
