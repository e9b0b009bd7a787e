// Stand-in for Minecraft's ZombieHorse.
package net.minecraft.world.entity.animal.horse;

public class ZombieHorse extends AbstractHorse {
}
