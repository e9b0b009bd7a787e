// Stand-in for Minecraft's ContainerScreen: a chest menu drawn 176 by 168 in the middle of the screen, its title and the slots'
// stacks; a click on a slot clicks it in the menu (quick move with Shift down), and Esc or the inventory key closes the menu.
// One JVM: the menu is the server's, and its clicks and closing reach the server player whose inventory it shows.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public class ContainerScreen extends Screen {
   private final ChestMenu menu;
   private final Inventory inventory;
   protected int f_97735_, f_97736_;

   public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
      super(title);
      this.menu = menu;
      this.inventory = inventory;
   }

   public ChestMenu m_6262_() {
      return menu;
   }

   @Override
   protected void m_7856_() {
      f_97735_ = (f_96543_ - 176) / 2;
      f_97736_ = (f_96544_ - 168) / 2;
   }

   @Override
   public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
      graphics.m_280056_(f_96547_, f_96539_.getString(), f_97735_ + 8, f_97736_ + 6, 4210752, false);
      for (Slot slot : menu.f_38839_) graphics.m_280480_(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
   }

   @Override
   public boolean m_6375_(double mouseX, double mouseY, int button) {
      for (int i = 0; i < menu.f_38839_.size(); i++) {
         double x = mouseX - f_97735_ - menu.m_38853_(i).f_40220_, y = mouseY - f_97736_ - menu.m_38853_(i).f_40221_;
         if (x < -1 || x >= 17 || y < -1 || y >= 17) continue;
         menu.m_150399_(i, button, m_96638_() ? ClickType.QUICK_MOVE : ClickType.PICKUP, inventory.f_35978_);
         return true;
      }
      return false;
   }

   @Override
   public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
      if (!f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) return super.m_7933_(keyCode, scanCode, modifiers);
      m_7379_();
      return true;
   }

   @Override
   public boolean m_7043_() {
      return false;
   }

   @Override
   public void m_7379_() {
      inventory.f_35978_.m_6915_();
      super.m_7379_();
   }
}
