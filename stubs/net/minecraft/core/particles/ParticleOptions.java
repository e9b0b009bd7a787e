// Stand-in for Minecraft's ParticleOptions: a particle kind with its settings; particles show nothing here.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
