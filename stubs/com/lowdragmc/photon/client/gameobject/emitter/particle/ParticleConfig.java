// Stand-in for Photon's ParticleConfig: the settings of a particle emitter (kept, not simulated or drawn).
package com.lowdragmc.photon.client.gameobject.emitter.particle;

import com.lowdragmc.photon.client.gameobject.emitter.data.ColorOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.EmissionSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.LightOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.ShapeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction3;

public class ParticleConfig {
   public enum Space { Local, World }

   public final EmissionSetting emission = new EmissionSetting();
   public final ShapeSetting shape = new ShapeSetting();
   public final MaterialSetting material = new MaterialSetting();
   public final RendererSetting renderer = new RendererSetting();
   public final LightOverLifetimeSetting lights = new LightOverLifetimeSetting();
   public final ColorOverLifetimeSetting colorOverLifetime = new ColorOverLifetimeSetting();
   public int duration, maxParticles;
   public boolean looping;
   public NumberFunction startLifetime, startSpeed, startColor;
   public NumberFunction3 startSize;
   public Space simulationSpace = Space.Local;

   public void setDuration(int duration) {
      this.duration = duration;
   }

   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   public void setMaxParticles(int maxParticles) {
      this.maxParticles = maxParticles;
   }

   public void setStartLifetime(NumberFunction startLifetime) {
      this.startLifetime = startLifetime;
   }

   public void setStartSpeed(NumberFunction startSpeed) {
      this.startSpeed = startSpeed;
   }

   public void setStartSize(NumberFunction3 startSize) {
      this.startSize = startSize;
   }

   public void setStartColor(NumberFunction startColor) {
      this.startColor = startColor;
   }

   public void setSimulationSpace(Space simulationSpace) {
      this.simulationSpace = simulationSpace;
   }
}
