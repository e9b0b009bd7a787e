/*
 * Turns freshly generated vanilla chests into hell chests on the server. A chunk load for a new
 * chunk on a ServerLevel queues a Pending entry. Each server tick end drains up to eight entries
 * and hands every position the chunk reports to convert. convert keeps only chests that still
 * carry a listed vanilla loot table and no rolled Items. It then swaps the block and loads the old
 * chest data, with the table mapped by table(), into the new HellChestEntity. Entries whose chunk
 * is not yet available are re-queued until their retry count runs out.
 */
package com.ralriren.treasure;

import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class HellChestPlacement {
    /**
     * Vanilla chest table paths, after "minecraft:chests/", that get a ralriren table with the
     * same path.
     */
    public static final Set<String> TABLES = Set.of(
            "ruined_portal", "bastion_bridge", "bastion_hoglin_stable",
            "bastion_other", "bastion_treasure", "nether_bridge",
            "desert_pyramid", "jungle_temple", "ancient_city",
            "ancient_city_ice_box");

    /**
     * Thread-safe FIFO shared by load, tick and stop; each entry holds the level, chunk position
     * and how many times it has been re-queued.
     */
    private static final Queue<Pending> PENDING = new LinkedBlockingQueue<>();

    /**
     * Maps "minecraft:chests/nether_bridge" to "ralriren:chests/nether_bridge". Any other
     * namespace, or any path not in TABLES, gives null.
     */
    public static ResourceLocation table(String original) {
        // 17 is the length of the "minecraft:chests/" prefix
        return original.startsWith("minecraft:chests/") && TABLES.contains(original.substring(17))
                ? new ResourceLocation("ralriren", "chests/" + original.substring(17))
                : null;
    }

    @SubscribeEvent
    public static void load(ChunkEvent.Load event) {
        // Only newly generated chunks are queued, so chests in chunks loaded from disk are never
        // revisited.
        if (event.isNewChunk() && event.getLevel() instanceof ServerLevel level)
            PENDING.add(new Pending(level, event.getChunk().m_7697_(), 0));
    }

    @SubscribeEvent
    public static void stop(ServerStoppedEvent event) {
        // Drops queued entries so that levels from a stopped server are not processed by a later
        // one.
        PENDING.clear();
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        // The budget is fixed from the queue size before polling, so an entry re-queued in this
        // tick lands behind the rest and is not polled twice; with 20 entries waiting, the queue
        // empties over three ticks.
        int budget = Math.min(8, PENDING.size());
        for (int i = 0; i < budget; i++) {
            Pending pending = PENDING.poll();
            if (pending == null)
                return;
            LevelChunk chunk = pending.level.m_7726_().m_7131_(pending.pos.f_45578_, pending.pos.f_45579_);
            if (chunk == null) {
                // An entry is re-added at most 100 times, giving 101 attempts before it is dropped
                // for good.
                if (pending.retries < 100)
                    PENDING.add(new Pending(pending.level, pending.pos, pending.retries + 1));
                continue;
            }
            // Iterates over a copy because convert replaces blocks and block entities while the
            // loop runs.
            for (BlockPos at : List.copyOf(chunk.m_5928_()))
                convert(pending.level, at);
        }
    }

    /**
     * Returns true only when the block was swapped and the saved data was loaded into the new
     * HellChestEntity; positions that are not matching chests are ignored, so callers can pass any
     * position.
     */
    public static boolean convert(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (!state.m_60713_(Blocks.f_50087_) || !(level.m_7702_(pos) instanceof ChestBlockEntity chest))
            return false;
        CompoundTag saved = chest.m_187482_();
        ResourceLocation loot = table(saved.m_128461_("LootTable"));
        // A present Items key means the loot was already rolled, so only untouched chests with a
        // mappable table are converted.
        if (loot == null || saved.m_128441_("Items"))
            return false;
        // The old chest data is already held in saved, so the position is cleared before the new
        // block goes in.
        level.m_46747_(pos);
        // Two ChestBlock properties are copied from the old state onto the default hell chest
        // state, so the replacement keeps them.
        BlockState next = HellTreasure.CHEST.get().m_49966_()
                .m_61124_(ChestBlock.f_51478_, state.m_61143_(ChestBlock.f_51478_))
                .m_61124_(ChestBlock.f_51480_, state.m_61143_(ChestBlock.f_51480_));
        level.m_7731_(pos, next, 3);
        if (!(level.m_7702_(pos) instanceof HellChestEntity hell))
            return false;
        // The loot table key is rewritten before loading, so the hell chest later rolls the
        // ralriren table instead of the vanilla one.
        saved.m_128359_("LootTable", loot.toString());
        hell.m_142466_(saved);
        hell.m_6596_();
        return true;
    }

    private record Pending(ServerLevel level, ChunkPos pos, int retries) {
    }
}
