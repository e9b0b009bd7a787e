// Stand-in for Minecraft's Screen: its title and size, widgets, init on open, input routed to the widgets, Esc closing it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
   private final List<GuiEventListener> f_96540_ = new ArrayList<>();
   private final List<Renderable> f_169369_ = new ArrayList<>();
   protected final Component f_96539_;
   protected Minecraft f_96541_;
   protected Font f_96547_;
   public int f_96543_;
   public int f_96544_;

   protected Screen(Component title) {
      this.f_96539_ = title;
   }

   public static boolean m_96638_() {
      return InputConstants.m_84830_(0L, 340) || InputConstants.m_84830_(0L, 344);
   }

   public List<? extends GuiEventListener> m_6702_() {
      return f_96540_;
   }

   public final void m_6575_(Minecraft minecraft, int width, int height) {
      this.f_96541_ = minecraft;
      this.f_96547_ = minecraft.f_91062_;
      this.f_96543_ = width;
      this.f_96544_ = height;
      m_169413_();
      m_7856_();
   }

   protected void m_7856_() {
   }

   protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
      f_169369_.add(widget);
      f_96540_.add(widget);
      return widget;
   }

   protected void m_169413_() {
      f_169369_.clear();
      f_96540_.clear();
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      for (Renderable renderable : List.copyOf(f_169369_)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
   }

   @Override
   public boolean m_6375_(double mouseX, double mouseY, int button) {
      // Stops at the first child that takes the click; unlike the client, no child gets focus.
      for (GuiEventListener child : List.copyOf(f_96540_)) if (child.m_6375_(mouseX, mouseY, button)) return true;
      return false;
   }

   @Override
   public boolean m_6050_(double mouseX, double mouseY, double delta) {
      for (GuiEventListener child : List.copyOf(f_96540_)) if (child.m_6050_(mouseX, mouseY, delta)) return true;
      return false;
   }

   @Override
   public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
      if (keyCode == 256 && m_6913_()) {
         m_7379_();
         return true;
      }
      // Keys go to every child until one takes them; the client sends them only to the focused
      // child.
      for (GuiEventListener child : List.copyOf(f_96540_)) if (child.m_7933_(keyCode, scanCode, modifiers)) return true;
      return false;
   }

   public boolean m_6913_() {
      return true;
   }

   public boolean m_7043_() {
      return true;
   }

   public void m_86600_() {
   }

   public void m_7861_() {
   }

   public void m_7379_() {
      f_96541_.m_91152_(null);
   }
}
