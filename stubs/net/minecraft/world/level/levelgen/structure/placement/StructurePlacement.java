// Stand-in for Minecraft's StructurePlacement: which chunks may start a structure (with the legacy frequency roll) and where it is located in one.
package net.minecraft.world.level.levelgen.structure.placement;

import java.util.Random;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
   private final Vec3i locateOffset;
   private final float frequency;
   private final int salt;

   protected StructurePlacement(Vec3i locateOffset, float frequency, int salt) {
      this.locateOffset = locateOffset;
      this.frequency = frequency;
      this.salt = salt;
   }

   protected int m_227040_() {
      return salt;
   }

   public boolean m_255071_(ChunkGeneratorStructureState state, int x, int z) {
      return m_214090_(state, x, z) && (frequency >= 1.0F || seeded(state.m_254887_(), salt, x, z).nextFloat() < frequency);
   }

   protected abstract boolean m_214090_(ChunkGeneratorStructureState state, int x, int z);

   public BlockPos m_227039_(ChunkPos chunk) {
      return new BlockPos((chunk.f_45578_ << 4) + locateOffset.m_123341_(), locateOffset.m_123342_(), (chunk.f_45579_ << 4) + locateOffset.m_123343_());
   }

   // Minecraft's WorldgenRandom over a LegacyRandomSource, seeded as setLargeFeatureWithSalt does (java.util.Random is the same LCG).
   static Random seeded(long seed, int x, int z, int salt) {
      return new Random((long)x * 341873128712L + (long)z * 132897987541L + seed + (long)salt);
   }
}
