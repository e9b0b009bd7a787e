// Stand-in for Minecraft's Husk.
package net.minecraft.world.entity.monster;

public class Husk extends Zombie {
}
