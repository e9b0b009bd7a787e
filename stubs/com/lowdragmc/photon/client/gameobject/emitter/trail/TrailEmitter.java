// Stand-in for Photon's TrailEmitter: a trail following its transform; keeps its config, level and position, draws nothing.
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import com.lowdragmc.photon.client.gameobject.Transform;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.level.Level;

public class TrailEmitter extends Particle implements IFXObject {
   private final TrailConfig config;
   private final Transform transform = new Transform();
   public Level level;

   public TrailEmitter(TrailConfig config) {
      super(null, 0, 0, 0);
      this.config = config;
   }

   public TrailEmitter shallowCopy() {
      TrailEmitter copy = new TrailEmitter(config);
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
