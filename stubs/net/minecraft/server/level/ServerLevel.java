// Stand-in for Minecraft's ServerLevel: a Level on the server with its players, saved data, chunk cache,
// a structure index (start position -> structure id) that generating chunks (and the host) fill, which locating and village
// checks search, and the structure starts of new chunks.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
   public final Map<BlockPos, ResourceLocation> structures = new LinkedHashMap<>();
   private static final ChunkGenerator GENERATOR = new ChunkGenerator() { };
   private final MinecraftServer server;
   private final ServerChunkCache chunkSource;
   private final StructureManager structureManager = new StructureManager(true);
   private final DimensionDataStorage dataStorage = new DimensionDataStorage();
   private BlockPos spawn = new BlockPos(0, 64, 0);

   public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed) {
      super(dimension, false, seed);
      this.server = server;
      this.chunkSource = new ServerChunkCache(this, seed);
   }

   @Override
   public MinecraftServer m_7654_() {
      return server;
   }

   public ServerLevel m_6018_() {
      return this;
   }

   public ServerChunkCache m_7726_() {
      return chunkSource;
   }

   public StructureManager m_215010_() {
      return structureManager;
   }

   public DimensionDataStorage m_8895_() {
      return dataStorage;
   }

   public BlockPos m_220360_() {
      return spawn;
   }

   public void m_8733_(BlockPos pos, float angle) {
      spawn = pos.m_7949_();
   }

   @Override
   public List<ServerPlayer> m_6907_() {
      return live().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
   }

   public Iterable<Entity> m_8583_() {
      return live();
   }

   public Entity m_8791_(UUID id) {
      for (Entity e : live()) if (e.m_20148_().equals(id)) return e;
      return null;
   }

   // Shows nothing; answers how many players would receive the particles (those within 32 blocks).
   public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
      int players = 0;
      for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 1024.0) players++;
      return players;
   }

   // The nearest start of a structure in the tag. For the random-spread sets holding one, as the game: the candidate chunk
   // of each grid cell in square rings of up to radius cells around pos generates, and the nearest start of the first ring
   // with any wins. Otherwise the nearest indexed start within radius chunks.
   public BlockPos m_215011_(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnown) {
      if (!structureManager.m_220467_()) return null;
      ChunkGeneratorStructureState state = chunkSource.m_255415_();
      List<RandomSpreadStructurePlacement> spreads = new ArrayList<>();
      for (Holder<StructureSet> set : state.m_255252_())
         if (set.m_203334_().f_210004_() instanceof RandomSpreadStructurePlacement spread
               && set.m_203334_().f_210003_().stream().anyMatch(e -> e.f_210026_().m_203656_(tag))) spreads.add(spread);
      for (int r = 0; r <= radius && !spreads.isEmpty(); r++) {
         BlockPos found = null;
         for (RandomSpreadStructurePlacement spread : spreads) for (int i = -r; i <= r; i++) for (int j = -r; j <= r; j++) {
            if (Math.abs(i) != r && Math.abs(j) != r) continue;
            ChunkPos c = spread.m_227008_(state.m_254887_(), (pos.m_123341_() >> 4) + spread.m_205003_() * i, (pos.m_123343_() >> 4) + spread.m_205003_() * j);
            if (!spread.m_255071_(state, c.f_45578_, c.f_45579_)) continue;
            BlockPos at = spread.m_227039_(c);
            boolean started = m_6325_(c.f_45578_, c.f_45579_).m_6633_().entrySet().stream()
                  .anyMatch(e -> e.getValue().m_73603_() && tag.contains(Registry.byKey(Registries.f_256944_, null).m_7981_(e.getKey())));
            if (started && (found == null || at.m_123331_(pos) < found.m_123331_(pos))) found = at;
         }
         if (found != null) return found;
      }
      if (!spreads.isEmpty()) return null;
      BlockPos best = null;
      double bestSq = Double.MAX_VALUE;
      for (Map.Entry<BlockPos, ResourceLocation> e : structures.entrySet()) {
         BlockPos at = e.getKey();
         double dx = at.m_123341_() - pos.m_123341_(), dz = at.m_123343_() - pos.m_123343_();
         if (!tag.contains(e.getValue()) || Math.abs((at.m_123341_() >> 4) - (pos.m_123341_() >> 4)) > radius
               || Math.abs((at.m_123343_() >> 4) - (pos.m_123343_() >> 4)) > radius || dx * dx + dz * dz >= bestSq) continue;
         best = at;
         bestSq = dx * dx + dz * dz;
      }
      return best;
   }

   // Host: a new chunk generates as the game's structure steps: each structure set whose placement picks the chunk starts
   // there the first of its structures that fits, indexed for locating, and the start's pieces are built into every chunk
   // they cover at once (the game builds each chunk's part as that chunk generates).
   @Override
   protected void generate(LevelChunk chunk) {
      ChunkGeneratorStructureState state = chunkSource.m_255415_();
      ChunkPos pos = chunk.m_7697_();
      for (Holder<StructureSet> set : state.m_255252_()) {
         if (!set.m_203334_().f_210004_().m_255071_(state, pos.f_45578_, pos.f_45579_)) continue;
         for (StructureSet.StructureSelectionEntry entry : set.m_203334_().f_210003_()) {
            Structure structure = entry.f_210026_().m_203334_();
            StructureStart start = structure.generate(new Structure.GenerationContext(state.m_254887_(), pos, this));
            if (!start.m_73603_()) continue;
            chunk.m_213792_(structure, start);
            structures.put(set.m_203334_().f_210004_().m_227039_(pos), Registry.byKey(Registries.f_256944_, null).m_7981_(structure));
            BoundingBox box = start.m_73601_();
            BlockPos pivot = new BlockPos((box.m_162395_() + box.m_162399_()) / 2, box.m_162396_(), (box.m_162398_() + box.m_162401_()) / 2);
            for (int x = box.m_162395_() >> 4; x <= box.m_162399_() >> 4; x++) for (int z = box.m_162398_() >> 4; z <= box.m_162401_() >> 4; z++) {
               BoundingBox clip = new BoundingBox(x << 4, m_141937_(), z << 4, (x << 4) + 15, m_151558_() - 1, (z << 4) + 15);
               for (StructurePiece piece : start.getPieces())
                  if (piece.m_73547_().m_71049_(clip)) piece.m_213694_(this, structureManager, GENERATOR, f_46441_, clip, new ChunkPos(x, z), pivot);
            }
            break;
         }
      }
   }

   // Without villager points of interest: within 64 blocks (horizontally) of an indexed village start.
   public boolean m_8802_(BlockPos pos) {
      for (Map.Entry<BlockPos, ResourceLocation> e : structures.entrySet()) {
         double dx = e.getKey().m_123341_() - pos.m_123341_(), dz = e.getKey().m_123343_() - pos.m_123343_();
         if (e.getValue().m_135815_().startsWith("village") && dx * dx + dz * dz <= 4096.0) return true;
      }
      return false;
   }
}
