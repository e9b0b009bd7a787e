// Stand-in for Minecraft's ShaderInstance: reads shaders/core/<name>.json and checks the vertex and fragment programs it names exist; compiles nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
   /**
    * Only the JSON and the two program files are opened in this stub, and the format argument is
    * unused. Minecraft also compiles and links the programs and sets up samplers and uniforms.
    */
   public ShaderInstance(ResourceProvider provider, ResourceLocation location, VertexFormat format) throws IOException {
      String name = location.toString();
      JsonObject json;
      try (Reader reader = new InputStreamReader(provider.m_215595_(file(location, ".json")), StandardCharsets.UTF_8)) {
         json = JsonParser.parseReader(reader).getAsJsonObject();
      } catch (RuntimeException e) {
         throw new IOException("Invalid shader " + name, e);
      }
      for (String[] program : new String[][]{{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
         if (!json.has(program[0])) throw new IOException("Shader " + name + " names no " + program[0] + " program");
         try (InputStream ignored = provider.m_215595_(file(new ResourceLocation(json.get(program[0]).getAsString()), program[1]))) {
         }
      }
   }

   private static ResourceLocation file(ResourceLocation id, String extension) {
      return new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + extension);
   }
}
