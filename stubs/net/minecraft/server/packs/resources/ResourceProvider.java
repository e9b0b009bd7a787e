// Stand-in for Minecraft's ResourceProvider: looks up one resource by id.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public interface ResourceProvider {
   Optional<Resource> m_213713_(ResourceLocation id);

   default InputStream m_215595_(ResourceLocation id) throws IOException {
      return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString())).m_215507_();
   }
}
