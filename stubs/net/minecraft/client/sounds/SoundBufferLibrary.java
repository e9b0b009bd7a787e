// Stand-in for Minecraft's SoundBufferLibrary: the stand-in has no audio decoder, so every stream request fails.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
   public CompletableFuture<AudioStream> m_120204_(ResourceLocation location, boolean looping) {
      return CompletableFuture.failedFuture(new IOException("No audio decoder in the stand-in for " + location));
   }
}
