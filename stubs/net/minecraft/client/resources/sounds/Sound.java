// Stand-in for Minecraft's Sound: one sound file entry of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
   private final ResourceLocation location;

   public Sound(ResourceLocation location) {
      this.location = location;
   }

   public ResourceLocation m_119790_() {
      return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg");
   }
}
