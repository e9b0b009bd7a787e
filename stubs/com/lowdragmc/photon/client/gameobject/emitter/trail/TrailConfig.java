// Stand-in for Photon's TrailConfig: the settings of a trail emitter (kept, not drawn).
package com.lowdragmc.photon.client.gameobject.emitter.trail;

import com.lowdragmc.photon.client.gameobject.emitter.data.LightOverLifetimeSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.MaterialSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.RendererSetting;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction;
import com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient;

public class TrailConfig {
   public final MaterialSetting material = new MaterialSetting();
   public final RendererSetting renderer = new RendererSetting();
   public final LightOverLifetimeSetting lights = new LightOverLifetimeSetting();
   public int duration, time;
   public boolean looping;
   public float minVertexDistance;
   public NumberFunction widthOverTrail;
   public Gradient colorOverTrail;

   public void setDuration(int duration) {
      this.duration = duration;
   }

   public void setLooping(boolean looping) {
      this.looping = looping;
   }

   public void setTime(int time) {
      this.time = time;
   }

   public void setMinVertexDistance(float minVertexDistance) {
      this.minVertexDistance = minVertexDistance;
   }

   public void setWidthOverTrail(NumberFunction widthOverTrail) {
      this.widthOverTrail = widthOverTrail;
   }

   public void setColorOverTrail(Gradient colorOverTrail) {
      this.colorOverTrail = colorOverTrail;
   }
}
