// Stand-in for Minecraft's AbstractButton: a widget that presses on click and draws its label centred.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
   public AbstractButton(int x, int y, int width, int height, Component message) {
      super(x, y, width, height, message);
   }

   public abstract void m_5691_();

   @Override
   public void m_5716_(double mouseX, double mouseY) {
      m_5691_();
   }

   /**
    * Draws only the label; Minecraft's button first draws its textured background.
    */
   @Override
   protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFF : 0xA0A0A0);
   }
}
