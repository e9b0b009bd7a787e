// Stand-in for Minecraft's PatrollingMonster.
package net.minecraft.world.entity.monster;

public abstract class PatrollingMonster extends Monster {
}
