// Stand-in for Photon's ParticleEmitter: a particle burst source; keeps its config, level and position, draws nothing.
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.Transform;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.level.Level;

public class ParticleEmitter extends Particle implements IFXObject {
   public final ParticleConfig config;
   private final Transform transform = new Transform();
   public Level level;

   public ParticleEmitter() {
      this(new ParticleConfig());
   }

   private ParticleEmitter(ParticleConfig config) {
      super(null, 0, 0, 0);
      this.config = config;
   }

   public ParticleEmitter shallowCopy() {
      ParticleEmitter copy = new ParticleEmitter(config);
      copy.transform.position(transform.position());
      copy.level = level;
      return copy;
   }

   @Override
   public Transform transform() {
      return transform;
   }

   @Override
   public void setLevel(Level level) {
      this.level = level;
   }

   @Override
   public void remove(boolean force) {
      m_107274_();
   }
}
