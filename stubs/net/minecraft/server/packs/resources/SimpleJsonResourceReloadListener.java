// Stand-in for Minecraft's SimpleJsonResourceReloadListener: parses every .json under a data directory into id -> JSON for apply.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener extends SimplePreparableReloadListener<Map<ResourceLocation, JsonElement>> {
   private static final Logger LOGGER = LoggerFactory.getLogger(SimpleJsonResourceReloadListener.class);
   private final Gson gson;
   private final String directory;

   public SimpleJsonResourceReloadListener(Gson gson, String directory) {
      this.gson = gson;
      this.directory = directory;
   }

   @Override
   protected Map<ResourceLocation, JsonElement> m_5944_(ResourceManager manager, ProfilerFiller profiler) {
      Map<ResourceLocation, JsonElement> out = new HashMap<>();
      String prefix = directory + "/";
      manager.m_214159_(directory, file -> file.m_135815_().endsWith(".json")).forEach((file, resource) -> {
         String path = file.m_135815_();
         ResourceLocation id = new ResourceLocation(file.m_135827_(), path.substring(prefix.length(), path.length() - ".json".length()));
         try (Reader reader = resource.m_215508_()) {
            JsonElement json = gson.fromJson(reader, JsonElement.class);
            // The first file for an id is kept, while Minecraft's put lets the later file replace
            // it.
            if (out.putIfAbsent(id, json) != null) throw new IllegalStateException("Duplicate data file ignored with ID " + id);
         } catch (IllegalArgumentException | IOException | JsonParseException e) {
            LOGGER.error("Couldn't parse data file {} from {}", id, file, e);
         }
      });
      return out;
   }
}
