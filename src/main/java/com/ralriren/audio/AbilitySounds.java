/*
 * Registers a fixed set of ability sound events and plays them on the server for entities, keeping
 * memory per entity that decides which variant plays next and blocks fast repeats. Callers pass
 * numeric ids, and raw turns each one into an "sfx_NNN" key that event resolves. play, at and
 * personal all go through admit, which shares a timestamp per entity and key. This per-entity
 * state sits in a weak, synchronized map and is wiped when the server stops. A player tick handler
 * checks, every 100 player ticks, whether the player stands inside a DeeperNetherStructure, then
 * plays one arrival cue followed by ambient cues spaced at random.
 */
package com.ralriren.audio;

import com.ralriren.RalriRen;
import com.ralriren.common.Bonding;
import com.ralriren.common.HeavyHitter;
import com.ralriren.common.StreetFight;
import com.ralriren.nether.DeeperNetherStructure;
import com.ralriren.skill.SkillProgress;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = RalriRen.MOD_ID)
public final class AbilitySounds {
   private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "ralriren");
   /**
    * Insertion order is kept, so keys() lists the sounds in the order of the array below.
    */
   private static final Map<String, RegistryObject<SoundEvent>> EVENTS = new LinkedHashMap<>();
   /**
    * Weak keys let an entity's Memory be dropped once nothing else refers to that entity.
    */
   private static final Map<Entity, Memory> MEMORY = Collections.synchronizedMap(new WeakHashMap<>());

   static {
      // Each key is registered as "ability." + key in this namespace. Only ids listed here
      // resolve: raw(35) gives "sfx_035", which is present, while any id that is not listed makes
      // event throw.
      for (String key : new String[]{
         "angel_arrival", "flight_loop", "flurry_loop", "fury_loop", "heal_loop",
         "sfx_006", "sfx_008", "sfx_010", "sfx_013", "sfx_014", "sfx_016",
         "sfx_020", "sfx_021", "sfx_022", "sfx_023", "sfx_025", "sfx_027",
         "sfx_028", "sfx_029", "sfx_031", "sfx_033", "sfx_034", "sfx_035",
         "sfx_038", "sfx_058", "sfx_059", "sfx_066", "sfx_090", "sfx_094",
         "sfx_095", "sfx_096", "sfx_111", "sfx_112", "sfx_118", "sfx_132",
         "sfx_144", "sfx_148", "sfx_153", "sfx_156", "sfx_169", "sfx_178",
         "sfx_180", "sfx_183", "sfx_204", "sfx_206", "sfx_216", "sfx_218",
         "sfx_281", "sfx_282", "shield_sequence"
      }) {
         EVENTS.put(key, SOUNDS.register("ability." + key,
               () -> SoundEvent.m_262824_(new ResourceLocation(RalriRen.MOD_ID, "ability." + key))));
      }
   }

   /**
    * order holds the next cycle index for each family, and played holds the last admitted time for
    * each key. charged is used by the charge methods, while inside, realmLevel and nextAmbient
    * drive the ambience handler.
    */
   private static final class Memory {
      final Random random;
      final Map<String, Integer> order = new HashMap<>();
      final Map<String, Long> played = new HashMap<>();
      boolean charged, inside;
      long nextAmbient;
      Level realmLevel;

      Memory(Entity e) {
         // The seed XORs the two halves of the entity's UUID with a fixed constant, so a recreated
         // Memory for the same entity replays the same sequence of random picks.
         random = new Random(e.m_20148_().getMostSignificantBits() ^ e.m_20148_().getLeastSignificantBits() ^ 0x535041574EL);
      }
   }

   private static Memory memory(Entity e) {
      return MEMORY.computeIfAbsent(e, Memory::new);
   }

   public static void register(IEventBus bus) {
      SOUNDS.register(bus);
   }

   public static Set<String> keys() {
      return Collections.unmodifiableSet(EVENTS.keySet());
   }

   /**
    * ref.get() works only after the sound registry has been filled, so calls made earlier than
    * that fail.
    */
   public static SoundEvent event(String key) {
      RegistryObject<SoundEvent> ref = EVENTS.get(key);
      if (ref == null) {
         throw new IllegalArgumentException("Unknown ability sound: " + key);
      }
      return ref.get();
   }

   /**
    * Ids are zero-padded to three digits: 6 gives "sfx_006" and 132 gives "sfx_132".
    */
   public static String raw(int id) {
      return String.format(Locale.ROOT, "sfx_%03d", id);
   }

   /**
    * Round-robin per family. For choices (10, 31), the first call returns 10 and stores 1; the
    * second returns 31 and stores 0, so the cycle starts over.
    */
   public static int next(Entity e, String family, int... choices) {
      if (choices.length == 0) {
         throw new IllegalArgumentException("No sound choices");
      }
      Memory m = memory(e);
      int index = m.order.getOrDefault(family, 0);
      m.order.put(family, (index + 1) % choices.length);
      return choices[index];
   }

   /**
    * An empty choices array makes nextInt(0) throw.
    */
   public static int pick(Entity e, int... choices) {
      return choices[memory(e).random.nextInt(choices.length)];
   }

   /**
    * Blocks a key when it was last admitted fewer than gap time units ago. With a gap of 2 and a
    * last play at 100, a call at 101 is refused and leaves the stamp alone, while a call at 102 is
    * admitted and stamps 102. A time earlier than the stored one is always admitted.
    */
   private static boolean admit(Entity e, String key, int gap) {
      Memory m = memory(e);
      long now = e.m_9236_().m_46467_();
      Long before = m.played.get(key);
      if (before != null && now >= before && now - before < gap) return false;
      m.played.put(key, now);
      return true;
   }

   public static void play(Entity e, int id, float volume) {
      play(e, raw(id), SoundSource.PLAYERS, volume);
   }

   public static void play(Entity e, String key, SoundSource source, float volume) {
      // Nothing happens while the level's f_46443_ flag is set. The sound is placed 0.6 blocks
      // above the entity's position and passes null as the first argument of m_6263_.
      if (!e.m_9236_().f_46443_ && admit(e, key, 2)) {
         e.m_9236_().m_6263_(null, e.m_20185_(), e.m_20186_() + 0.6D, e.m_20189_(),
               event(key), source, volume, 1.0F);
      }
   }

   public static void at(Entity owner, Vec3 point, int id, float volume) {
      String key = raw(id);
      if (!owner.m_9236_().f_46443_ && admit(owner, key, 2)) {
         owner.m_9236_().m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_,
               event(key), SoundSource.PLAYERS, volume, 1.0F);
      }
   }

   /**
    * Unlike play and at, this skips the f_46443_ check and sounds through the player's own m_6330_
    * instead of through the level.
    */
   public static void personal(ServerPlayer p, int id, float volume) {
      String key = raw(id);
      if (admit(p, key, 2)) p.m_6330_(event(key), SoundSource.PLAYERS, volume, 1.0F);
   }

   public static void alternate(Entity e, String family, float volume, int... ids) { play(e, next(e, family, ids), volume); }
   public static void random(Entity e, float volume, int... ids) { play(e, pick(e, ids), volume); }

   /**
    * The checks run in priority order: street fight, then heavy hitter, then the fist_base skill.
    * The method returns false only when none of them applies, and in that case it plays nothing.
    */
   public static boolean punch(ServerPlayer p) {
      boolean voiced = true;
      if (StreetFight.damaging(p)) alternate(p, "street_punch", 0.72F, 10, 31);
      else if (HeavyHitter.damaging(p)) alternate(p, "heavy_punch", 0.75F, 6, 33);
      else if (SkillProgress.has(p, "fist_base")) alternate(p, "bare_punch", 0.64F, 95, 96);
      else voiced = false;
      return voiced;
   }

   public static void katanaSwing(ServerPlayer p) { alternate(p, "katana_swing", 0.65F, 178, 206); }

   /**
    * Variant 0 plays nothing, yet it is still stored under HealAudioVariant; variant 1 plays
    * sfx_058 and variant 2 plays sfx_112.
    */
   public static void healing(ServerPlayer p) {
      int variant = pick(p, 0, 1, 2);
      Bonding.data(p).m_128405_("HealAudioVariant", variant);
      if (variant != 0) play(p, variant == 1 ? 58 : 112, 0.62F);
   }

   public static void chargeBegin(ServerPlayer p) {
      Memory m = memory(p);
      m.charged = true;
      play(p, 35, 0.55F);
   }

   /**
    * A begin followed by a release plays sfx_035 once. A release with no begin, or one after
    * cancelCharge, plays it here instead, so either way it is heard once.
    */
   public static void chargeRelease(ServerPlayer p) {
      Memory m = memory(p);
      if (!m.charged) play(p, 35, 0.55F);
      m.charged = false;
   }

   public static void cancelCharge(Entity p) { memory(p).charged = false; }

   public static void arrival(ServerPlayer p) {
      Memory m = memory(p);
      m.realmLevel = p.m_9236_();
      m.inside = true;
      // nextInt(161) yields a value from 0 to 160, so the first ambient cue is due 160 to 320 time
      // units after arrival.
      m.nextAmbient = p.m_9236_().m_46467_() + 160L + m.random.nextInt(161);
      personal(p, 132, 0.75F);
   }

   /**
    * Returns false outside the Level.f_46429_ dimension or when m_7131_ returns null for the
    * chunk. It first checks the structure starts held by the player's own chunk, then follows the
    * packed references to starts held in other chunks. >> 4 turns block coordinates into chunk
    * coordinates, so x = -17 maps to chunk -2.
    */
   public static boolean inDeeperNether(ServerPlayer p) {
      if (p.m_9236_().m_46472_() != Level.f_46429_) return false;
      BlockPos at = p.m_20183_();
      ServerChunkCache source = p.m_284548_().m_7726_();
      LevelChunk chunk = source.m_7131_(at.m_123341_() >> 4, at.m_123343_() >> 4);
      if (chunk == null) return false;
      for (Map.Entry<Structure, StructureStart> entry : chunk.m_6633_().entrySet())
         if (entry.getKey() instanceof DeeperNetherStructure && entry.getValue().m_73603_()
               && entry.getValue().m_73601_().m_71051_(at)) return true;
      for (Map.Entry<Structure, LongSet> entry : chunk.m_62769_().entrySet()) {
         if (!(entry.getKey() instanceof DeeperNetherStructure)) continue;
         for (LongIterator it = entry.getValue().iterator(); it.hasNext();) {
            long ref = it.next();
            LevelChunk origin = source.m_7131_(ChunkPos.m_45592_(ref), ChunkPos.m_45602_(ref));
            if (origin == null) continue;
            StructureStart start = origin.m_213652_(entry.getKey());
            if (start != null && start.m_73603_() && start.m_73601_().m_71051_(at)) return true;
         }
      }
      return false;
   }

   @SubscribeEvent
   public static void ambience(TickEvent.PlayerTickEvent e) {
      // Runs only in the END phase, for a ServerPlayer where m_6084_ is true and m_5833_ is false,
      // and only when f_19797_ is a multiple of 100.
      if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)
         || !p.m_6084_() || p.m_5833_() || p.f_19797_ % 100 != 0) return;
      Memory m = memory(p);
      boolean inside = inDeeperNether(p);
      // A change of level clears inside, so coming back into the structure plays arrival again.
      if (m.realmLevel != p.m_9236_()) {
         m.realmLevel = p.m_9236_();
         m.inside = false;
      }
      if (!inside) {
         m.inside = false;
         return;
      }
      // The first tick found inside plays only the arrival cue and returns, leaving ambient cues
      // to wait for the nextAmbient that arrival just set.
      if (!m.inside) {
         arrival(p);
         return;
      }
      long now = p.m_9236_().m_46467_();
      // Because this runs only every 100 ticks, a due cue plays at the first check that falls at
      // or after nextAmbient; later gaps are 240 to 600 time units.
      if (now < m.nextAmbient) return;
      m.nextAmbient = now + 240L + m.random.nextInt(361);
      // The cue is placed at a random angle and a horizontal distance of 10 to 18 blocks, 3 to 7
      // blocks up; for example, angle 0 with distance 10 puts it 10 blocks along +x.
      double angle = m.random.nextDouble() * Math.PI * 2.0D;
      double distance = 10.0D + m.random.nextDouble() * 8.0D;
      Vec3 at = p.m_20182_().m_82520_(Math.cos(angle) * distance,
            3.0D + m.random.nextDouble() * 4.0D, Math.sin(angle) * distance);
      int cue = pick(p, 144, 148);
      // The packet goes straight to this player's connection, so only this player hears it. It
      // bypasses admit and uses a seed from the player's Memory.
      p.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(event(raw(cue))),
            SoundSource.AMBIENT, at.f_82479_, at.f_82480_, at.f_82481_, 0.24F, 1.0F,
            m.random.nextLong()));
   }

   /**
    * Clearing every Memory resets the cycles, throttles, charge flags and ambience state for the
    * next server start.
    */
   @SubscribeEvent
   public static void stop(ServerStoppedEvent e) { MEMORY.clear(); }
}
