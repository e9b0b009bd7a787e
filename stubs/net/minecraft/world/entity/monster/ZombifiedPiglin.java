// Stand-in for Minecraft's ZombifiedPiglin.
package net.minecraft.world.entity.monster;

public class ZombifiedPiglin extends Zombie implements net.minecraft.world.entity.NeutralMob {
}
