// Stand-in for Minecraft's PiglinBrute.
package net.minecraft.world.entity.monster.piglin;

public class PiglinBrute extends AbstractPiglin {
}
