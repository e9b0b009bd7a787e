// Stand-in for Minecraft's Pillager.
package net.minecraft.world.entity.monster;

public class Pillager extends AbstractIllager {
}
