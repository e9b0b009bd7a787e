// Stand-in for Minecraft's AbstractIllager.
package net.minecraft.world.entity.monster;

public abstract class AbstractIllager extends Raider {
}
