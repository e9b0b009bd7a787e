// Stand-in for Minecraft's SoundManager: the playing sound instances (after Forge's PlaySoundEvent), ticked and dropped once stopped; no audio.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

public class SoundManager {
   private final List<SoundInstance> playing = new ArrayList<>();

   /**
    * No resolving happens in this stub, unlike Minecraft, which skips a sound whose event is
    * unknown, or one at zero volume, before playing it.
    */
   public void m_120367_(SoundInstance sound) {
      PlaySoundEvent event = new PlaySoundEvent(sound);
      MinecraftForge.EVENT_BUS.post(event);
      SoundInstance chosen = event.getSound();
      if (chosen != null && !playing.contains(chosen)) playing.add(chosen);
   }

   public boolean m_120403_(SoundInstance sound) {
      return playing.contains(sound);
   }

   public void m_120399_(SoundInstance sound) {
      playing.remove(sound);
   }

   public void m_120389_(boolean paused) {
      if (paused) return;
      for (SoundInstance sound : List.copyOf(playing)) {
         if (sound instanceof TickableSoundInstance tickable && !tickable.m_7801_()) tickable.m_7788_();
         if (sound instanceof TickableSoundInstance tickable && tickable.m_7801_()) playing.remove(sound);
      }
   }

   public List<SoundInstance> playing() {
      return List.copyOf(playing);
   }
}
