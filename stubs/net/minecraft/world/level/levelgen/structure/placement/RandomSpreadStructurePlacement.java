// Stand-in for Minecraft's RandomSpreadStructurePlacement: one seeded chunk per spacing-sized grid cell, kept separation chunks from the cell's far edge.
package net.minecraft.world.level.levelgen.structure.placement;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import java.util.Locale;
import java.util.Random;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public class RandomSpreadStructurePlacement extends StructurePlacement {
   /**
    * Reads no frequency_reduction_method or exclusion_zone, which Minecraft's codec accepts, and
    * an unknown spread_type makes valueOf throw here rather than giving a codec error.
    */
   public static final Codec<RandomSpreadStructurePlacement> CODEC = json -> {
      JsonObject o = json.getAsJsonObject();
      JsonArray offset = o.has("locate_offset") ? o.getAsJsonArray("locate_offset") : null;
      return new RandomSpreadStructurePlacement(offset == null ? new Vec3i(0, 0, 0) : new Vec3i(offset.get(0).getAsInt(), offset.get(1).getAsInt(), offset.get(2).getAsInt()),
            o.has("frequency") ? o.get("frequency").getAsFloat() : 1.0F, o.get("salt").getAsInt(), o.get("spacing").getAsInt(), o.get("separation").getAsInt(),
            o.has("spread_type") ? RandomSpreadType.valueOf(o.get("spread_type").getAsString().toUpperCase(Locale.ROOT)) : RandomSpreadType.LINEAR);
   };
   private final int spacing;
   private final int separation;
   private final RandomSpreadType spreadType;

   public RandomSpreadStructurePlacement(Vec3i locateOffset, float frequency, int salt, int spacing, int separation, RandomSpreadType spreadType) {
      super(locateOffset, frequency, salt);
      if (separation >= spacing) throw new IllegalArgumentException("Spacing has to be larger than separation");
      this.spacing = spacing;
      this.separation = separation;
      this.spreadType = spreadType;
   }

   public int m_205003_() {
      return spacing;
   }

   public ChunkPos m_227008_(long seed, int x, int z) {
      int cellX = Math.floorDiv(x, spacing), cellZ = Math.floorDiv(z, spacing);
      Random random = seeded(seed, cellX, cellZ, m_227040_());
      int offsetX = spreadType.evaluate(random, spacing - separation);
      int offsetZ = spreadType.evaluate(random, spacing - separation);
      return new ChunkPos(cellX * spacing + offsetX, cellZ * spacing + offsetZ);
   }

   @Override
   protected boolean m_214090_(ChunkGeneratorStructureState state, int x, int z) {
      ChunkPos pos = m_227008_(state.m_254887_(), x, z);
      return pos.f_45578_ == x && pos.f_45579_ == z;
   }
}
