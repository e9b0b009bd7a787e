// Stand-in for Minecraft's ChunkAccess: a 16x16 column of its level, holding block entities, structure starts
// and references and painted biomes; blocks and heights are read from the level's block map.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.LongSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess {
   protected final Level level;
   protected final ChunkPos pos;
   protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
   private final Map<Structure, StructureStart> starts = new HashMap<>();
   private final Map<Structure, LongSet> references = new HashMap<>();
   private final Map<BlockPos, Holder<Biome>> biomes = new HashMap<>();

   protected ChunkAccess(Level level, ChunkPos pos) {
      this.level = level;
      this.pos = pos;
   }

   public ChunkPos m_7697_() {
      return pos;
   }

   // The y of the column's top block that the height map's kind counts, scanned down from the build limit.
   public int m_5885_(Heightmap.Types type, int x, int z) {
      int wx = (pos.f_45578_ << 4) + (x & 15), wz = (pos.f_45579_ << 4) + (z & 15);
      for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
         BlockState s = level.m_8055_(new BlockPos(wx, y, wz));
         if (!s.m_60795_() && type.m_64299_().test(s)) return y;
      }
      return level.m_141937_() - 1;
   }

   public BlockEntity m_7702_(BlockPos pos) {
      return blockEntities.get(pos);
   }

   public void m_142169_(BlockEntity entity) {
      blockEntities.put(entity.m_58899_().m_7949_(), entity);
   }

   public void m_8114_(BlockPos pos) {
      blockEntities.remove(pos);
   }

   public Set<BlockPos> m_5928_() {
      return Collections.unmodifiableSet(blockEntities.keySet());
   }

   public StructureStart m_213652_(Structure structure) {
      return starts.get(structure);
   }

   public void m_213792_(Structure structure, StructureStart start) {
      starts.put(structure, start);
   }

   public Map<Structure, StructureStart> m_6633_() {
      return Collections.unmodifiableMap(starts);
   }

   public Map<Structure, LongSet> m_62769_() {
      return Collections.unmodifiableMap(references);
   }

   // The biome of a 4x4x4 cell in quart coordinates; the level's default where nothing was painted.
   public Holder<Biome> m_203495_(int x, int y, int z) {
      return biomes.getOrDefault(new BlockPos(x, y, z), level.biome);
   }

   // Repaints every cell of the column with what the resolver returns for it.
   public void m_183442_(BiomeResolver resolver, Climate.Sampler sampler) {
      for (int x = pos.f_45578_ << 2; x < (pos.f_45578_ + 1) << 2; x++)
         for (int z = pos.f_45579_ << 2; z < (pos.f_45579_ + 1) << 2; z++)
            for (int y = level.m_141937_() >> 2; y < level.m_151558_() >> 2; y++) biomes.put(new BlockPos(x, y, z), resolver.m_203407_(x, y, z, sampler));
   }
}
