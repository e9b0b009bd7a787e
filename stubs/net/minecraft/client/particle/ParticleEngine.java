// Stand-in for Minecraft's ParticleEngine: keeps the particles added until they are removed; nothing ticks or draws them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngine {
   private final List<Particle> particles = new ArrayList<>();

   public void m_107344_(Particle particle) {
      particles.add(particle);
   }

   public List<Particle> particles() {
      particles.removeIf(p -> !p.m_107276_());
      return List.copyOf(particles);
   }
}
