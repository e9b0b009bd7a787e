// Stand-in for Minecraft's Rarity: the name colour tier of an item.
package net.minecraft.world.item;

public enum Rarity {
   COMMON, UNCOMMON, RARE, EPIC
}
