// Stand-in for Minecraft's AbstractSoundInstance: a sound's event, source, volume, pitch, position and playback flags as plain fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
   protected final SoundSource f_119571_;
   protected final ResourceLocation f_119572_;
   protected float f_119573_ = 1.0F;
   protected float f_119574_ = 1.0F;
   protected double f_119575_;
   protected double f_119576_;
   protected double f_119577_;
   protected boolean f_119578_;
   protected int f_119579_;
   protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
   protected boolean f_119582_;

   /**
    * The random source is not kept in this stub, unlike Minecraft, which stores it for picking
    * among the event's sound variants.
    */
   protected AbstractSoundInstance(SoundEvent event, SoundSource source, RandomSource random) {
      this.f_119572_ = event.m_11660_();
      this.f_119571_ = source;
   }

   @Override
   public ResourceLocation m_7904_() {
      return f_119572_;
   }

   @Override
   public SoundSource m_8070_() {
      return f_119571_;
   }
}
