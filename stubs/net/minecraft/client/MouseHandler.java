// Stand-in for Minecraft's MouseHandler: only whether the mouse is grabbed.
package net.minecraft.client;

public class MouseHandler {
   private boolean mouseGrabbed;

   public boolean m_91600_() {
      return mouseGrabbed;
   }

}
