// Stand-in for Minecraft's Overlay: a full-window overlay such as the loading screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Renderable;

public abstract class Overlay implements Renderable {
}
