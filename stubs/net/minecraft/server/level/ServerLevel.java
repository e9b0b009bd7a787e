// Stand-in for Minecraft's ServerLevel: a Level on the server with its players, saved data, chunk cache,
// and a structure index (start position -> structure id) the host fills, which locating and village checks search.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
   public final Map<BlockPos, ResourceLocation> structures = new LinkedHashMap<>();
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

   // The nearest indexed start of a structure in the tag, within radius chunks of pos.
   public BlockPos m_215011_(TagKey<Structure> tag, BlockPos pos, int radius, boolean skipKnown) {
      if (!structureManager.m_220467_()) return null;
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

   // Without villager points of interest: within 64 blocks (horizontally) of an indexed village start.
   public boolean m_8802_(BlockPos pos) {
      for (Map.Entry<BlockPos, ResourceLocation> e : structures.entrySet()) {
         double dx = e.getKey().m_123341_() - pos.m_123341_(), dz = e.getKey().m_123343_() - pos.m_123343_();
         if (e.getValue().m_135815_().startsWith("village") && dx * dx + dz * dz <= 4096.0) return true;
      }
      return false;
   }
}
