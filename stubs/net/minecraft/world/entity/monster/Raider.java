// Stand-in for Minecraft's Raider.
package net.minecraft.world.entity.monster;

public abstract class Raider extends PatrollingMonster {
}
