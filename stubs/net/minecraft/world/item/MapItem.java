// Stand-in for Minecraft's MapItem.
package net.minecraft.world.item;

public class MapItem extends Item {
}
