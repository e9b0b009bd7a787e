// Stand-in for Minecraft's Gui: the in-game HUD owner; vanilla HUD elements draw nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ItemRenderer;

public class Gui {
   public Gui(Minecraft minecraft, ItemRenderer itemRenderer) {
   }
}
