// Stand-in for Minecraft's ItemUtils.
package net.minecraft.world.item;

public class ItemUtils {
}
