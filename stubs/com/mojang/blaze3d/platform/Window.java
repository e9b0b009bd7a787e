// Stand-in for Minecraft's Window: no native window, only its handle, fullscreen flag and GUI-scaled size as stored values.
package com.mojang.blaze3d.platform;

public final class Window {
   private final long handle;
   private final boolean fullscreen;
   private int guiScaledWidth;
   private int guiScaledHeight;

   public Window(long handle, boolean fullscreen, int guiScaledWidth, int guiScaledHeight) {
      this.handle = handle;
      this.fullscreen = fullscreen;
      this.guiScaledWidth = guiScaledWidth;
      this.guiScaledHeight = guiScaledHeight;
   }

   public long m_85439_() {
      return handle;
   }

   public boolean m_85440_() {
      return fullscreen;
   }

   public int m_85445_() {
      return guiScaledWidth;
   }

   public int m_85446_() {
      return guiScaledHeight;
   }
}
