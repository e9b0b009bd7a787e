// Stand-in for Minecraft's CreativeModeTab: a creative inventory tab, known here only by its registry key.
package net.minecraft.world.item;

public class CreativeModeTab {
}
