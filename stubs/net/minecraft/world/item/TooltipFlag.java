// Stand-in for Minecraft's TooltipFlag: whether tooltips are in advanced mode.
package net.minecraft.world.item;

public interface TooltipFlag {
}
