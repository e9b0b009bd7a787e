/*
 * Produces a structure map for a player from an eligible mob, using a search spread across server
 * ticks. requestMap queues one Job per player. tick enumerates the spacing-grid cells of each
 * tagged structure set around the mob and keeps in-range cells as candidates, nearest first. It
 * then asks for one candidate chunk at a time on a background thread. resolveFlight inspects that
 * chunk's structure starts on a later tick and passes a map from createMap, or an empty stack, to
 * the job's completion. All state is static, the default completion parks results in READY for
 * map, and everything is reset on server stop.
 */
package com.ralriren.common;

import com.mojang.datafixers.util.Either;
import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.saveddata.maps.MapDecoration;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class InterrogationRewards {
    /**
     * Radius in blocks around the job origin. It bounds both the cells each Plan walks and the
     * squared-distance test in enumerate.
     */
    public static final int SEARCH_RADIUS = 1024;
    /**
     * Caps concurrent jobs in JOBS and, through the default completion, stored results in READY.
     */
    public static final int MAX_JOBS = 16;
    /**
     * Counted on the static ticks clock. Once it passes, tick or resolveFlight finishes the job
     * with an empty stack.
     */
    public static final int DEADLINE_TICKS = 200;
    /**
     * Per job, this is both the largest number of matching structures one set may contribute and
     * the number of chunk requests made before giving up.
     */
    public static final int MAX_VERIFIED = 64;
    /**
     * Total enumerate calls per tick, shared round-robin by all queued jobs rather than granted to
     * each job.
     */
    public static final int ENUMERATION_PER_TICK = 256;
    public static final int MAX_ENUMERATED = 32_768;
    public static final int MAX_CANDIDATES = 4_096;
    public static final TagKey<EntityType<?>> INTERROGATABLE = TagKey.m_203882_(Registries.f_256939_,
            id("interrogatable"));
    public static final TagKey<Structure> VILLAGES = structureTag("interrogation_villages");
    public static final TagKey<Structure> OVERWORLD = structureTag("interrogation_overworld");
    public static final TagKey<Structure> NETHER = structureTag("interrogation_nether");
    public static final TagKey<Structure> END = structureTag("interrogation_end");
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pending searches keyed by player UUID. Insertion order fixes the order in which tick visits
     * jobs.
     */
    private static final LinkedHashMap<UUID, Job> JOBS = new LinkedHashMap<>();
    /**
     * Unclaimed results keyed by player UUID. Insertion order lets the oldest entry be evicted
     * first.
     */
    private static final LinkedHashMap<UUID, Ready> READY = new LinkedHashMap<>();
    private static ExecutorService dispatcher;
    /**
     * The single outstanding chunk request across all jobs. No new request starts while it is set.
     */
    private static Flight flight;
    /**
     * Counts tick calls since the last server stop and serves as the clock for job deadlines.
     */
    private static long ticks;

    private InterrogationRewards() {
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("ralriren", path);
    }

    private static TagKey<Structure> structureTag(String path) {
        return TagKey.m_203882_(Registries.f_256944_, id(path));
    }

    /**
     * The class checks come first. Only mobs outside those families fall back to the
     * INTERROGATABLE entity-type tag.
     */
    public static boolean eligible(Mob target) {
        return target instanceof AbstractVillager ||
                target instanceof AbstractIllager ||
                target instanceof Witch ||
                piglin(target) ||
                target.m_6095_().m_204039_(INTERROGATABLE);
    }

    private static boolean piglin(Mob target) {
        return target instanceof AbstractPiglin || target instanceof ZombifiedPiglin;
    }

    /**
     * Returns the empty stack for ineligible mobs. Villagers and piglins get their own items. Any
     * other eligible mob gets one of four stacks chosen by m_188503_(4), where any value other
     * than 0, 1 or 2 falls to the default item.
     */
    public static ItemStack relatedItem(Mob target, RandomSource random) {
        if (!eligible(target))
            return ItemStack.f_41583_;
        if (target instanceof Villager)
            return new ItemStack(Items.f_42616_, 1 + random.m_188503_(3));
        if (piglin(target))
            return random.m_188499_() ? new ItemStack(Items.f_42417_, 1 + random.m_188503_(2))
                    : new ItemStack(Items.f_42585_);
        return switch (random.m_188503_(4)) {
            case 0 -> new ItemStack(Items.f_42406_);
            case 1 -> new ItemStack(Items.f_42749_, 1 + random.m_188503_(3));
            case 2 -> new ItemStack(Items.f_42412_, 1 + random.m_188503_(3));
            default -> new ItemStack(Items.f_42454_);
        };
    }

    /**
     * Picks the tag by mob family and the player's dimension key. A null result leaves the Job
     * without plans, so the next tick finishes it with an empty stack.
     */
    private static TagKey<Structure> category(ServerPlayer p, Mob target) {
        ResourceKey<Level> dimension = p.m_284548_().m_46472_();
        if (target instanceof Villager)
            return dimension.equals(Level.f_46428_) ? VILLAGES : null;
        if (piglin(target))
            return dimension.equals(Level.f_46429_) ? NETHER : null;
        // Other eligible mobs map each of the three dimension keys to its own tag. Any other
        // dimension yields null.
        return dimension.equals(Level.f_46428_) ? OVERWORLD
                : dimension.equals(Level.f_46429_) ? NETHER : dimension.equals(Level.f_46430_) ? END : null;
    }

    /**
     * A search is accepted only if all of these hold: a completion is given, the m_18695_ check on
     * f_8924_ passes, mob and player share a level, the mob is eligible, the player has no job
     * yet, and fewer than MAX_JOBS are queued. A false return creates nothing and never calls the
     * completion.
     */
    public static boolean requestMap(ServerPlayer p, Mob target, Consumer<ItemStack> completion) {
        if (completion == null || !p.f_8924_.m_18695_() || target.m_9236_() != p.m_9236_() || !eligible(target)
                || JOBS.containsKey(p.m_20148_()) || JOBS.size() >= MAX_JOBS)
            return false;
        // Discards an earlier unclaimed map, so map cannot hand out a stale result once a new
        // search starts.
        READY.remove(p.m_20148_());
        JOBS.put(p.m_20148_(), new Job(p, target, category(p, target), completion));
        return true;
    }

    /**
     * Stores every result in READY, even an empty stack, bound to this mob's UUID for map to
     * collect.
     */
    public static boolean requestMap(ServerPlayer p, Mob target) {
        UUID owner = p.m_20148_();
        UUID npc = target.m_20148_();
        return requestMap(p, target, item -> {
            // When READY is full, the first key in insertion order is dropped to make room.
            if (READY.size() >= MAX_JOBS)
                READY.remove(READY.keySet().iterator().next());
            READY.put(owner, new Ready(npc, item));
        });
    }

    /**
     * Hands out the stored map once, and only for the same mob the search named. A mismatch
     * returns the empty stack and leaves the entry in READY.
     */
    public static ItemStack map(ServerPlayer p, Mob target) {
        Ready ready = READY.get(p.m_20148_());
        if (ready == null || !ready.target.equals(target.m_20148_()))
            return ItemStack.f_41583_;
        READY.remove(p.m_20148_());
        return ready.item;
    }

    public static boolean pending(ServerPlayer p) {
        return JOBS.containsKey(p.m_20148_());
    }

    /**
     * finish calls the completion with an empty stack, which the default completion stores in
     * READY. The remove must therefore come after finish so that no entry is left behind.
     */
    public static void cancel(ServerPlayer p) {
        Job job = JOBS.get(p.m_20148_());
        if (job != null)
            finish(job, ItemStack.f_41583_);
        READY.remove(p.m_20148_());
    }

    public static ItemStack createMap(ServerPlayer p, BlockPos destination, ResourceLocation structure) {
        return createMap(p, destination, structure, MapDecoration.Type.RED_X);
    }

    /**
     * Returns the empty stack if the m_18695_ check fails, if an argument is null, or if the
     * destination fails the level's m_61937_ test. Otherwise it builds the map from the
     * destination's x and z, adds a decoration there, and names it from the structure id. It
     * records the id and the packed m_121878_ position in the item tag, then calls m_77918_ and
     * m_77762_ on the saved data if that data exists.
     */
    public static ItemStack createMap(ServerPlayer p, BlockPos destination, ResourceLocation structure,
            MapDecoration.Type decoration) {
        if (!p.f_8924_.m_18695_() || destination == null || structure == null
                || !p.m_284548_().m_6857_().m_61937_(destination))
            return ItemStack.f_41583_;
        ItemStack item = MapItem.m_42886_(p.m_284548_(), destination.m_123341_(), destination.m_123343_(), (byte) 2,
                true, true);
        MapItemSavedData.m_77925_(item, destination, "interrogated_destination", decoration);
        item.m_41714_(Component.m_237113_(title(structure) + " Map"));
        CompoundTag tag = item.m_41784_();
        tag.m_128359_("InterrogatedStructure", structure.toString());
        tag.m_128356_("InterrogatedDestination", destination.m_121878_());
        MapItemSavedData saved = MapItem.m_42853_(item, p.m_284548_());
        if (saved != null) {
            saved.m_77918_(p, item);
            saved.m_77762_();
        }
        return item;
    }

    /**
     * Only the path is used, so the namespace never appears in the name. Unmatched paths are split
     * on underscores and each word is capitalised, so "desert_pyramid" gives "Desert Pyramid".
     */
    private static String title(ResourceLocation structure) {
        String path = structure.m_135815_();
        if (path.startsWith("village_"))
            return "Village";
        if (path.equals("fortress"))
            return "Nether Fortress";
        if (path.equals("bastion_remnant"))
            return "Bastion";
        if (path.startsWith("ruined_portal"))
            return "Ruined Portal";
        if (path.startsWith("mineshaft"))
            return "Mineshaft";
        if (path.startsWith("ocean_ruin"))
            return "Ocean Ruins";
        if (path.startsWith("shipwreck"))
            return "Shipwreck";
        StringBuilder title = new StringBuilder();
        for (String word : path.split("_")) {
            if (title.length() > 0)
                title.append(' ');
            // An empty word still adds a space, so "a__b" gives "A  B" with two spaces.
            if (!word.isEmpty())
                title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }

    private record Ready(UUID target, ItemStack item) {
    }

    /**
     * A cell that passed enumerate's checks. distance holds the squared horizontal distance to the
     * origin.
     */
    private record Candidate(ChunkPos chunk, BlockPos position, List<Holder<Structure>> structures, double distance) {
    }

    /**
     * Walks one structure set's spacing grid in cell units, row by row. x runs from minX to maxX
     * before z advances, and the plan is done once z passes maxZ.
     */
    private static final class Plan {
        final RandomSpreadStructurePlacement placement;
        final List<Holder<Structure>> structures;
        final int minX;
        final int maxX;
        final int maxZ;
        int x;
        int z;

        Plan(RandomSpreadStructurePlacement placement, List<Holder<Structure>> structures, BlockPos origin) {
            this.placement = placement;
            this.structures = structures;
            int spacing = placement.m_205003_();
            BlockPos offset = placement.m_227039_(new ChunkPos(0, 0));
            // Block bounds are shifted by the placement's offset at chunk 0,0, shifted right by 4
            // into chunk units, and floor-divided by spacing into cell indices. With origin x 0,
            // offset 0 and spacing 32, -1024 >> 4 = -64 gives cell -2 and 64 gives cell 2, so each
            // row has five cells.
            minX = Math.floorDiv((origin.m_123341_() - SEARCH_RADIUS - offset.m_123341_()) >> 4, spacing);
            maxX = Math.floorDiv((origin.m_123341_() + SEARCH_RADIUS - offset.m_123341_()) >> 4, spacing);
            x = minX;
            z = Math.floorDiv((origin.m_123343_() - SEARCH_RADIUS - offset.m_123343_()) >> 4, spacing);
            maxZ = Math.floorDiv((origin.m_123343_() + SEARCH_RADIUS - offset.m_123343_()) >> 4, spacing);
        }

        boolean done() {
            return z > maxZ;
        }

        /**
         * Returns m_227008_'s chunk for the current cell before advancing. The final cell is
         * therefore still returned on the call that makes done() true.
         */
        ChunkPos next(long seed) {
            ChunkPos pos = placement.m_227008_(seed, x * placement.m_205003_(), z * placement.m_205003_());
            if (++x > maxX) {
                x = minX;
                z++;
            }
            return pos;
        }
    }

    /**
     * One player's search. Plans are consumed front to back by enumerate. Candidates pop nearest
     * first, with the packed chunk position as tie-break. done is set only by finish.
     */
    private static final class Job {
        final ServerPlayer player;
        final ServerLevel level;
        final BlockPos origin;
        final boolean village;
        final Consumer<ItemStack> completion;
        final long deadline;
        final ChunkGeneratorStructureState state;
        final ArrayDeque<Plan> plans = new ArrayDeque<>();
        final PriorityQueue<Candidate> candidates = new PriorityQueue<>(
                Comparator.comparingDouble(Candidate::distance).thenComparingLong(c -> c.chunk().m_45588_()));
        int enumerated;
        int verified;
        boolean failed;
        boolean done;

        Job(ServerPlayer player, Mob target, TagKey<Structure> tag, Consumer<ItemStack> completion) {
            this.player = player;
            level = player.m_284548_();
            origin = target.m_20183_().m_7949_();
            village = target instanceof Villager;
            this.completion = completion;
            // The deadline is measured against the shared ticks counter.
            deadline = ticks + DEADLINE_TICKS;
            state = level.m_7726_().m_255415_();
            // With no tag, or when m_220467_ is false, the job gets no plans or candidates, and
            // tick finishes it empty.
            if (tag == null || !level.m_215010_().m_220467_())
                return;
            int examined = 0;
            for (Holder<StructureSet> setHolder : state.m_255252_()) {
                // More than 256 sets marks the job failed instead of truncating the scan.
                if (++examined > 256) {
                    failed = true;
                    break;
                }
                StructureSet set = setHolder.m_203334_();
                List<Holder<Structure>> included = set.f_210003_().stream()
                        .map(StructureSet.StructureSelectionEntry::f_210026_).filter(s -> s.m_203656_(tag)).toList();
                if (included.isEmpty())
                    continue;
                // The whole job fails, rather than the set being skipped, if a matching set uses
                // another placement type, arrives when 32 plans already exist, or has more than
                // MAX_VERIFIED matching structures.
                if (!(set.f_210004_() instanceof RandomSpreadStructurePlacement random) || plans.size() >= 32
                        || included.size() > MAX_VERIFIED) {
                    failed = true;
                    break;
                }
                plans.add(new Plan(random, included, origin));
            }
        }

        /**
         * Handles exactly one cell per call. It counts the cell against MAX_ENUMERATED and takes
         * the front plan's next chunk. The chunk is kept only if its m_227039_ position lies
         * within SEARCH_RADIUS and passes both m_61937_ and the placement's m_255071_ check.
         */
        void enumerate() {
            if (done || failed || plans.isEmpty())
                return;
            if (++enumerated > MAX_ENUMERATED) {
                failed = true;
                return;
            }
            Plan plan = plans.peek();
            ChunkPos chunk = plan.next(state.m_254887_());
            // The plan is dropped before the checks below, so a rejected final cell still exhausts
            // it.
            if (plan.done())
                plans.remove();
            BlockPos pos = plan.placement.m_227039_(chunk);
            double dx = (double) pos.m_123341_() - origin.m_123341_();
            double dz = (double) pos.m_123343_() - origin.m_123343_();
            // A cell 600 blocks east and 800 north gives 1,000,000, which is under 1024² =
            // 1,048,576, so it is kept.
            double distance = dx * dx + dz * dz;
            if (distance > (double) SEARCH_RADIUS * SEARCH_RADIUS || !level.m_6857_().m_61937_(pos)
                    || !plan.placement.m_255071_(state, chunk.f_45578_, chunk.f_45579_))
                return;
            // The limit is checked only for an accepted cell, so a job at MAX_CANDIDATES fails on
            // its next accepted cell.
            if (candidates.size() >= MAX_CANDIDATES) {
                failed = true;
                return;
            }
            candidates.add(new Candidate(chunk, pos, plan.structures, distance));
        }
    }

    private record Flight(Job job, Candidate candidate,
            CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> future) {
    }

    /**
     * Recreates the executor if it was never made or has been shut down. The daemon thread does
     * not hold the JVM open.
     */
    private static ExecutorService dispatcher() {
        if (dispatcher == null || dispatcher.isShutdown()) {
            dispatcher = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "ralriren-interrogation-chunk-dispatch");
                t.setDaemon(true);
                return t;
            });
        }
        return dispatcher;
    }

    /**
     * Counts against MAX_VERIFIED before the request starts. m_8431_ runs on the dispatcher thread
     * and returns its own future, which thenCompose flattens so that flight completes only when
     * the chunk result does.
     */
    private static void request(Job job, Candidate candidate) {
        ServerChunkCache cache = job.level.m_7726_();
        int x = candidate.chunk.f_45578_;
        int z = candidate.chunk.f_45579_;
        job.verified++;
        CompletableFuture<Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure>> future = CompletableFuture
                .supplyAsync(() -> cache.m_8431_(x, z, ChunkStatus.f_62315_, true), dispatcher())
                .thenCompose(f -> f);
        flight = new Flight(job, candidate, future);
    }

    /**
     * For villager jobs, this rejects a start whose box, widened by 64 blocks on x and z, contains
     * the origin. For example, a box spanning x 100 to 200 covers origins from x 36 to 264.
     */
    private static boolean currentVillage(Job job, StructureStart start) {
        if (!job.village)
            return false;
        BoundingBox b = start.m_73601_();
        return job.origin.m_123341_() >= b.m_162395_() - 64 && job.origin.m_123341_() <= b.m_162399_() + 64 &&
                job.origin.m_123343_() >= b.m_162398_() - 64 && job.origin.m_123343_() <= b.m_162401_() + 64;
    }

    /**
     * Runs first in every tick and waits until the future completes. Clearing flight first lets
     * tick issue the next request. Results for finished jobs are discarded. Deadline, removal,
     * m_6084_ and level are re-checked before the chunk is read.
     */
    private static void resolveFlight() {
        if (flight == null || !flight.future.isDone())
            return;
        Flight ready = flight;
        flight = null;
        Job job = ready.job;
        if (job.done)
            return;
        if (ticks >= job.deadline || job.player.m_213877_() || !job.player.m_6084_()
                || job.player.m_284548_() != job.level) {
            finish(job, ItemStack.f_41583_);
            return;
        }
        try {
            Either<ChunkAccess, ChunkHolder.ChunkLoadingFailure> result = ready.future.getNow(null);
            // A failed or missing load ends the job empty instead of trying further candidates.
            if (result == null || result.left().isEmpty()) {
                finish(job, ItemStack.f_41583_);
                return;
            }
            ChunkAccess chunk = result.left().get();
            // Structures are tried in the set's order, and the first valid start wins. The map
            // marks the candidate's computed position, not the start's box.
            for (Holder<Structure> structure : ready.candidate.structures) {
                StructureStart start = chunk.m_213652_(structure.m_203334_());
                if (start == null || !start.m_73603_() || currentVillage(job, start))
                    continue;
                Optional<ResourceKey<Structure>> key = structure.m_203543_();
                // Without a registry key the structure cannot be named, so the job ends empty.
                if (key.isEmpty()) {
                    finish(job, ItemStack.f_41583_);
                    return;
                }
                finish(job, createMap(job.player, ready.candidate.position, key.get().m_135782_()));
                return;
            }
            // No usable start in this chunk; the job stays open so the next candidate is tried.
            return;
        } catch (RuntimeException error) {
            // The error is logged, and the final finish then ends the job empty.
            LOGGER.warn("Interrogation map lookup could not resolve its structure start", error);
        }
        finish(job, ItemStack.f_41583_);
    }

    /**
     * Idempotent through done. The two-argument remove drops the entry only while it still maps to
     * this job. Errors thrown by the completion are logged rather than propagated into the tick.
     */
    private static void finish(Job job, ItemStack item) {
        if (job.done)
            return;
        job.done = true;
        JOBS.remove(job.player.m_20148_(), job);
        try {
            job.completion.accept(item);
        } catch (RuntimeException error) {
            LOGGER.warn("Interrogation map completion failed", error);
        }
    }

    /**
     * Iterating a snapshot of JOBS lets finish remove entries during the loops. Invalid or failed
     * jobs end first. Enumeration steps are then dealt round-robin. Finally, each job waits,
     * finishes, or takes the single request slot.
     */
    public static void tick() {
        ticks++;
        resolveFlight();
        if (JOBS.isEmpty())
            return;
        ArrayList<Job> jobs = new ArrayList<>(JOBS.values());
        for (Job job : jobs) {
            if (job.failed || ticks >= job.deadline || job.player.m_213877_() || !job.player.m_6084_()
                    || job.player.m_284548_() != job.level)
                finish(job, ItemStack.f_41583_);
        }
        // Finished jobs in the snapshot still use up their turn. With three jobs, the 256 steps
        // split as 86, 85 and 85.
        for (int step = 0; step < ENUMERATION_PER_TICK && !jobs.isEmpty(); step++) {
            Job job = jobs.get(step % jobs.size());
            if (!job.done)
                job.enumerate();
        }
        for (Job job : jobs) {
            if (job.done)
                continue;
            if (job.failed) {
                finish(job, ItemStack.f_41583_);
                continue;
            }
            // Requests start only after every plan is exhausted, so the nearest cell across all
            // sets is known first.
            if (!job.plans.isEmpty())
                continue;
            if (job.candidates.isEmpty()) {
                // An exhausted job keeps waiting while its own last request is in flight, since
                // resolveFlight may still produce a map.
                if (flight == null || flight.job != job)
                    finish(job, ItemStack.f_41583_);
                continue;
            }
            // Only one request runs at a time, and earlier jobs in the snapshot take the slot
            // first.
            if (flight != null)
                continue;
            // After MAX_VERIFIED requests without a map, the job ends empty even if candidates
            // remain.
            if (job.verified >= MAX_VERIFIED)
                finish(job, ItemStack.f_41583_);
            else
                request(job, job.candidates.remove());
        }
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Only the END phase calls tick, so the counter advances once per server tick.
        if (event.phase == TickEvent.Phase.END)
            tick();
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out cancels any search and drops any unclaimed map.
        if (event.getEntity() instanceof ServerPlayer p)
            cancel(p);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Finishing jobs before the clears lets each completion run. Clearing READY afterwards
        // discards whatever the default completions stored.
        for (Job job : new ArrayList<>(JOBS.values()))
            finish(job, ItemStack.f_41583_);
        JOBS.clear();
        READY.clear();
        flight = null;
        // Resetting ticks is consistent because no job survives the stop. shutdownNow attempts to
        // stop a running dispatch, and the next request builds a new executor.
        ticks = 0L;
        if (dispatcher != null) {
            dispatcher.shutdownNow();
            dispatcher = null;
        }
    }
}
