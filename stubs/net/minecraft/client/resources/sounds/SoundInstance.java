// Stand-in for Minecraft's SoundInstance (with Forge's getStream): what a playing sound reports about itself.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
   ResourceLocation m_7904_();

   SoundSource m_8070_();

   default boolean m_7784_() {
      return false;
   }

   default CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean looping) {
      return buffers.m_120204_(sound.m_119790_(), looping);
   }

   enum Attenuation {
      NONE, LINEAR
   }
}
