// Stand-in for Minecraft's EffectRenderingInventoryScreen.
package net.minecraft.client.gui.screens.inventory;

public abstract class EffectRenderingInventoryScreen extends net.minecraft.client.gui.screens.Screen {
}
