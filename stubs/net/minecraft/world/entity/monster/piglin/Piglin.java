// Stand-in for Minecraft's Piglin.
package net.minecraft.world.entity.monster.piglin;

public class Piglin extends AbstractPiglin {
}
