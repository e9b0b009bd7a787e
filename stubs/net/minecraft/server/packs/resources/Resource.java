// Stand-in for Minecraft's Resource: one file of a pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Resource {
   private final IoSupplier<InputStream> streamSupplier;

   /**
    * The pack id is dropped, though Minecraft's Resource keeps it.
    */
   public Resource(String packId, IoSupplier<InputStream> streamSupplier) {
      this.streamSupplier = streamSupplier;
   }

   public InputStream m_215507_() throws IOException {
      return streamSupplier.m_247737_();
   }

   public BufferedReader m_215508_() throws IOException {
      return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
   }
}
