// Stand-in for Minecraft's Level: a block map (absent = air), chunk-held block entities, an entity list,
// game and day time the host advances, rules, difficulty and a seeded random; sounds and particles do nothing.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.ExplosionEvent;

public abstract class Level implements LevelAccessor {
   public static final ResourceKey<Level> f_46428_ = key("overworld"), f_46429_ = key("the_nether"), f_46430_ = key("the_end");
   public final RandomSource f_46441_;
   public final boolean f_46443_;
   // The biome of every cell no chunk has painted (an unnamed one unless the host sets it).
   public Holder<Biome> biome = Holder.m_205709_(new Biome());
   protected final List<Entity> entities = new ArrayList<>();
   private final ResourceKey<Level> dimension;
   private final Map<BlockPos, BlockState> blocks = new HashMap<>();
   private final Map<Long, LevelChunk> chunks = new ConcurrentHashMap<>();
   private final GameRules rules = new GameRules();
   private final WorldBorder border = new WorldBorder();
   private final RegistryAccess registries = new RegistryAccess();
   private final Map<String, MapItemSavedData> maps = new HashMap<>();
   private int nextMapId;
   private DamageSources damageSources;
   private Difficulty difficulty = Difficulty.NORMAL;
   private long gameTime, dayTime;

   protected Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
      this.dimension = dimension;
      this.f_46443_ = clientSide;
      this.f_46441_ = RandomSource.m_216335_(seed);
   }

   private static ResourceKey<Level> key(String name) {
      return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(name));
   }

   // Host: one tick of game and day time.
   public void advanceTime() {
      gameTime++;
      dayTime++;
   }

   // Host: each block entity's ticker for this side, as the level runs them every tick.
   @SuppressWarnings({"unchecked", "rawtypes"})
   public void tickBlockEntities() {
      for (BlockEntity entity : blockEntities()) {
         BlockState state = m_8055_(entity.m_58899_());
         BlockEntityTicker ticker = state.m_60734_() instanceof EntityBlock block ? block.m_142354_(this, state, entity.m_58903_()) : null;
         if (ticker != null) ticker.m_155252_(this, entity.m_58899_(), state, entity);
      }
   }

   // Host: the block entities of the chunks made so far.
   public List<BlockEntity> blockEntities() {
      List<BlockEntity> out = new ArrayList<>();
      for (LevelChunk chunk : List.copyOf(chunks.values())) out.addAll(chunk.m_62954_().values());
      return out;
   }

   // A block event (a chest's opener count): a server level keeps it for the host to send to the clients near it; on a client the
   // block entity there takes it.
   public record BlockEvent(BlockPos pos, Block block, int id, int param) { }
   public final List<BlockEvent> blockEvents = new ArrayList<>();

   public void m_7696_(BlockPos pos, Block block, int id, int param) {
      if (!f_46443_) blockEvents.add(new BlockEvent(pos, block, id, param));
      else if (m_7702_(pos) != null) m_7702_(pos).m_7531_(id, param);
   }

   // Host: drops the entities that were removed, posting EntityLeaveLevelEvent for each.
   public void removeDiscarded() {
      for (Entity e : List.copyOf(entities))
         if (e.m_213877_() && entities.remove(e)) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
   }

   public void setDifficulty(Difficulty difficulty) {
      this.difficulty = difficulty;
   }

   public ResourceKey<Level> m_46472_() {
      return dimension;
   }

   public MinecraftServer m_7654_() {
      return null;
   }

   public RegistryAccess m_9598_() {
      return registries;
   }

   public DamageSources m_269111_() {
      if (damageSources == null) damageSources = new DamageSources(registries);
      return damageSources;
   }

   // Map data lives with the overworld, as in Minecraft, when there is a server.
   private Level mapStore() {
      Level overworld = m_7654_() == null ? null : m_7654_().m_129783_();
      return overworld != null ? overworld : this;
   }

   public int m_7354_() {
      return mapStore().nextMapId++;
   }

   public void m_142325_(String id, MapItemSavedData data) {
      mapStore().maps.put(id, data);
   }

   public MapItemSavedData m_7489_(String id) {
      return mapStore().maps.get(id);
   }

   public GameRules m_46469_() {
      return rules;
   }

   public Difficulty m_46791_() {
      return difficulty;
   }

   public WorldBorder m_6857_() {
      return border;
   }

   public long m_46467_() {
      return gameTime;
   }

   public int m_141937_() {
      return dimension == f_46428_ ? -64 : 0;
   }

   public int m_151558_() {
      return dimension == f_46428_ ? 320 : 256;
   }

   // Host: the ground, a flat layer of one block filling every cell at or below floorY that was never set.
   public BlockState floor;
   public int floorY = Integer.MIN_VALUE;

   public BlockState m_8055_(BlockPos pos) {
      BlockState state = blocks.get(pos);
      return state != null ? state : floor != null && pos.m_123342_() <= floorY ? floor : Blocks.f_50016_.m_49966_();
   }

   // Air clears the cell; a block change tells the old block, then drops its block entity; an entity block gets a new one.
   public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
      if (m_151570_(pos)) return false;
      BlockPos at = pos.m_7949_();
      BlockState old = m_8055_(at);
      if (state.m_60795_() && at.m_123342_() > floorY) blocks.remove(at);
      else blocks.put(at, state);
      LevelChunk chunk = m_6325_(at.m_123341_() >> 4, at.m_123343_() >> 4);
      if (old.m_60734_() != state.m_60734_()) {
         old.m_60734_().m_6810_(old, this, at, state, false);
         chunk.m_8114_(at);
      }
      if (chunk.m_7702_(at) == null && state.m_60734_() instanceof EntityBlock block) {
         BlockEntity entity = block.m_142194_(at, state);
         if (entity != null) {
            entity.m_142339_(this);
            chunk.m_142169_(entity);
         }
      }
      return true;
   }

   // Clears the block to air; asked to drop, the server first drops what the block's loot table (blocks/ and its id) gives.
   public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
      BlockState state = m_8055_(pos);
      if (state.m_60795_()) return false;
      ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
      if (drop && m_7654_() != null) for (ItemStack stack : m_7654_().lootTables.apply(new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_()), f_46441_))
         Block.m_49840_(this, pos, stack);
      return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
   }

   public BlockEntity m_7702_(BlockPos pos) {
      return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_7702_(pos);
   }

   public void m_46747_(BlockPos pos) {
      m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_8114_(pos);
   }

   // A chunk made on first use generates (see generate) once it is in the map, so what it builds may reach other chunks.
   public LevelChunk m_6325_(int x, int z) {
      LevelChunk chunk = chunks.get(ChunkPos.m_45589_(x, z));
      if (chunk != null) return chunk;
      LevelChunk made = new LevelChunk(this, new ChunkPos(x, z));
      chunk = chunks.putIfAbsent(ChunkPos.m_45589_(x, z), made);
      if (chunk != null) return chunk;
      generate(made);
      return made;
   }

   // Host: what a new chunk generates; a plain level generates nothing.
   protected void generate(LevelChunk chunk) {
   }

   public ChunkAccess m_46865_(BlockPos pos) {
      return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
   }

   // Every chunk of the map world exists.
   public boolean m_7232_(int x, int z) {
      return true;
   }

   public boolean m_46749_(BlockPos pos) {
      return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
   }

   public boolean m_46805_(BlockPos pos) {
      return !m_151570_(pos);
   }

   public boolean m_7966_(Player player, BlockPos pos) {
      return border.m_61937_(pos);
   }

   public Holder<Biome> m_204166_(BlockPos pos) {
      return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
   }

   private boolean hasSkyLight() {
      return dimension != f_46429_ && dimension != f_46430_;
   }

   // Open sky: no block above the position up to the build limit.
   public boolean m_45527_(BlockPos pos) {
      if (!hasSkyLight()) return false;
      for (int y = pos.m_123342_() + 1; y < m_151558_(); y++)
         if (blocks.containsKey(new BlockPos(pos.m_123341_(), y, pos.m_123343_()))) return false;
      return true;
   }

   // Sky light is 15 under open sky and 0 elsewhere (no spread); no block emits light.
   public int m_45517_(LightLayer layer, BlockPos pos) {
      return layer == LightLayer.SKY && m_45527_(pos) ? 15 : 0;
   }

   public int m_46803_(BlockPos pos) {
      return Math.max(m_45517_(LightLayer.SKY, pos) - skyDarken(), m_45517_(LightLayer.BLOCK, pos));
   }

   // The dimension's time of day in [0, 1): the nether and the end keep a fixed time.
   protected float timeOfDay() {
      long time = dimension == f_46429_ ? 18000L : dimension == f_46430_ ? 6000L : dayTime;
      double d = time / 24000.0 - 0.25;
      d -= Math.floor(d);
      return (float)(d * 2.0 + (0.5 - Math.cos(d * Math.PI) / 2.0)) / 3.0F;
   }

   private int skyDarken() {
      double light = 0.5 + 2.0 * Mth.m_14008_(Mth.m_14089_(timeOfDay() * ((float)Math.PI * 2F)), -0.25, 0.25);
      return (int)((1.0 - light) * 11.0);
   }

   public boolean m_46462_() {
      return dimension != f_46429_ && dimension != f_46430_ && skyDarken() >= 4;
   }

   public float m_46490_(float partialTick) {
      return timeOfDay() * ((float)Math.PI * 2F);
   }

   public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
   }

   public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
   }

   public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {
   }

   public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
   }

   public void m_7605_(Entity entity, byte event) {
   }

   public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }

   // An explosion at the point: ExplosionEvent.Start (cancelled: nothing happens), then its blast.
   public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
      Explosion explosion = new Explosion(this, source, x, y, z, radius);
      if (!f_46443_ && !MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(explosion))) explosion.m_46061_();
      return explosion;
   }

   // Posts EntityJoinLevelEvent; a cancelled join or an entity already here is not added.
   public boolean m_7967_(Entity entity) {
      if (entities.contains(entity) || MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) return false;
      entities.add(entity);
      return true;
   }

   protected List<Entity> live() {
      List<Entity> out = new ArrayList<>(entities);
      out.removeIf(Entity::m_213877_);
      return out;
   }

   public Entity m_6815_(int id) {
      for (Entity e : live()) if (e.m_19879_() == id) return e;
      return null;
   }

   public abstract List<? extends Player> m_6907_();

   public Player m_46003_(UUID id) {
      for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
      return null;
   }

   // The nearest player within distance (any distance if negative), skipping spectators, and creative players when asked.
   public Player m_45924_(double x, double y, double z, double distance, boolean skipCreative) {
      Player best = null;
      double bestSq = distance < 0 ? Double.MAX_VALUE : distance * distance;
      for (Player p : m_6907_()) {
         double sq = p.m_20275_(x, y, z);
         if (!p.m_213877_() && !p.m_5833_() && !(skipCreative && p.m_7500_()) && sq < bestSq) {
            best = p;
            bestSq = sq;
         }
      }
      return best;
   }

   public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
      return m_6443_(Entity.class, box, e -> e != except && filter.test(e));
   }

   public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
      List<T> out = new ArrayList<>();
      m_260826_(EntityTypeTest.m_156916_(type), box, filter, out, Integer.MAX_VALUE);
      return out;
   }

   public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
      return m_6443_(type, box, e -> !e.m_5833_());
   }

   public <T extends Entity> void m_260826_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int max) {
      m_142646_().m_142137_(test, box, e -> {
         if (filter.test(e)) out.add(e);
         return out.size() >= max ? AbortableIterationConsumer.Continuation.ABORT : AbortableIterationConsumer.Continuation.CONTINUE;
      });
   }

   // The live entities whose box touches the query box, in the order they joined.
   public LevelEntityGetter<Entity> m_142646_() {
      return new LevelEntityGetter<>() {
         public <U extends Entity> void m_142137_(EntityTypeTest<Entity, U> test, AABB box, AbortableIterationConsumer<U> visitor) {
            for (Entity e : live()) {
               U match = e.m_20191_().m_82381_(box) ? test.m_141992_(e) : null;
               if (match != null && visitor.m_261146_(match) == AbortableIterationConsumer.Continuation.ABORT) return;
            }
         }
      };
   }
}
