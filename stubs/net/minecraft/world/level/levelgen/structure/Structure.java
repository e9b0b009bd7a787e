// Stand-in for Minecraft's Structure: a structure type's settings, where it starts in a chunk and the pieces it lays out there.
package net.minecraft.world.level.levelgen.structure;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;

public abstract class Structure {
   protected final StructureSettings f_226555_;

   protected Structure(StructureSettings settings) {
      this.f_226555_ = settings;
   }

   public static <S extends Structure> Codec<S> m_226607_(Function<StructureSettings, S> factory) {
      return json -> factory.apply(StructureSettings.decode(json.getAsJsonObject()));
   }

   protected abstract Optional<GenerationStub> m_214086_(GenerationContext context);

   public abstract StructureType<?> m_213658_();

   public boolean allows(Holder<Biome> biome) {
      return f_226555_.contains(biome);
   }

   // As the game: the generation point counts only where the level's biome there is one of the structure's biomes.
   public StructureStart generate(GenerationContext context) {
      List<StructurePiece> pieces = m_214086_(context).filter(stub -> allows(context.level().m_204166_(stub.position())))
            .map(stub -> stub.getPiecesBuilder().pieces()).orElse(List.of());
      // With no valid point this still returns a new start with no pieces, which reports itself
      // invalid, where Minecraft returns its shared invalid start.
      return new StructureStart(this, context.f_226628_(), pieces);
   }

   public record StructureSettings(List<String> biomes, String step, String terrainAdaptation) {
      static StructureSettings decode(JsonObject json) {
         List<String> biomes = new ArrayList<>();
         JsonElement b = json.get("biomes");
         // A missing biomes entry gives an empty list, so the structure fits no biome, and a
         // missing step falls back to a default; Minecraft's codec fails to decode without either.
         if (b != null && b.isJsonArray()) b.getAsJsonArray().forEach(e -> biomes.add(e.getAsString()));
         else if (b != null) biomes.add(b.getAsString());
         return new StructureSettings(biomes, json.has("step") ? json.get("step").getAsString() : "surface_structures",
               json.has("terrain_adaptation") ? json.get("terrain_adaptation").getAsString() : "none");
      }

      // Biome ids, or "#" and a biome tag.
      public boolean contains(Holder<Biome> biome) {
         for (String b : biomes) {
            ResourceLocation id = new ResourceLocation(b.startsWith("#") ? b.substring(1) : b);
            if (b.startsWith("#") ? biome.m_203656_(TagKey.m_203882_(Registries.f_256952_, id)) : biome.m_203543_().filter(k -> k.m_135782_().equals(id)).isPresent()) return true;
         }
         return false;
      }
   }

   public record GenerationContext(long f_226627_, ChunkPos f_226628_, Level level) {
   }

   public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {
      public StructurePiecesBuilder getPiecesBuilder() {
         StructurePiecesBuilder builder = new StructurePiecesBuilder();
         generator.accept(builder);
         return builder;
      }
   }
}
