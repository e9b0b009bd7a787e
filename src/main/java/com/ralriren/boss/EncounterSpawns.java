/*
 * Spawns angel or vindicator bosses near players. spawn searches rings around an origin for a spot
 * that passes safe(), then adds the mob with the player as its target. An angel comes from a
 * random roll when a player enters certain transformations or a new village while a bounty is
 * active. A vindicator encounter is stored as a pending flag in the player's Bonding data. That
 * flag is retried from the player tick every 20 ticks for the Horde and Trial reasons until a
 * spawn succeeds.
 */
package com.ralriren.boss;

import com.ralriren.common.Bonding;
import com.ralriren.nether.Bounties;
import com.ralriren.nether.DebtNetwork;
import com.ralriren.treasure.HellCoreDrops;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the Forge event bus so that tick receives player tick events.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class EncounterSpawns {
    public static boolean chance(float roll, float chance) {
        return HellCoreDrops.roll(roll, chance);
    }

    /**
     * Returns null on peaceful difficulty, when the entity cannot be created, when no candidate
     * spot passes safe(), or when the level refuses the mob.
     */
    public static Mob spawn(ServerLevel level, BlockPos origin, Player target, boolean angel,
                            boolean female, boolean portal) {
        if (level.m_46791_() == Difficulty.PEACEFUL) return null;
        Mob mob = angel
                ? (female ? AngelContent.ANGEL_FEMALE : AngelContent.ANGEL).get().m_20615_(level)
                : BossContent.VINDICATOR.get().m_20615_(level);
        if (mob == null) return null;
        // A random 0..7 shifts the starting angle in 45-degree steps. With offset 0 at radius 4,
        // step 0 lands at (4,0) and step 1 at (round 2.83, round 2.83) = (3,3).
        int offset = level.f_46441_.m_188503_(8);
        // try rings of 4, 8 and 12 blocks around the origin, each at eight angles
        for (int radius = 4; radius <= 12; radius += 4) {
            for (int step = 0; step < 8; step++) {
                double angle = (step + offset) * Math.PI / 4.0D;
                BlockPos center = origin.m_7918_((int) Math.round(Math.cos(angle) * radius), 0,
                        (int) Math.round(Math.sin(angle) * radius));
                // Heights are scanned from 3 above to 5 below, and the first spot that passes
                // wins, so higher spots are preferred.
                for (int dy = 3; dy >= -5; dy--) {
                    BlockPos at = center.m_7918_(0, dy, 0);
                    // The mob is moved before the check because safe() reads its bounding box at
                    // this position.
                    mob.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0F, 0F);
                    if (!safe(level, mob, at)) continue;
                    mob.m_21530_();
                    // Only vindicators spawned without a target get this call with the origin and
                    // 12.
                    if (!angel && target == null) mob.m_21446_(origin, 12);
                    if (target != null && target.m_6084_() && !target.m_5833_() && !target.m_7500_()) {
                        mob.m_6710_(target);
                    }
                    // If the level rejects the mob, the search stops with null instead of trying
                    // the remaining spots.
                    if (!level.m_7967_(mob)) return null;
                    if (portal) DebtNetwork.effect(level, 1, mob.m_20182_(), Vec3.f_82478_);
                    return mob;
                }
            }
        }
        // All 3 radii times 8 angles times 9 heights, 216 candidates in total, failed.
        return null;
    }

    /**
     * Rejects a spot at or below the minimum build height, a box reaching the maximum height, or a
     * box outside the world border. Every cell from one layer below the box to its top must then
     * be loaded and pass the fluid and block checks. Cells one layer below at must also pass the
     * upward-face test, and the final check asks the level about the mob at this box.
     */
    private static boolean safe(ServerLevel level, Mob mob, BlockPos at) {
        AABB box = mob.m_20191_();
        if (at.m_123342_() <= level.m_141937_() || box.f_82292_ >= level.m_151558_()
                || !level.m_6857_().m_61935_(box)) {
            return false;
        }
        for (BlockPos cell : BlockPos.m_121940_(BlockPos.m_274561_(box.f_82288_, box.f_82289_ - 1D, box.f_82290_),
                BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_))) {
            if (!level.m_46805_(cell)) return false;
            BlockState state = level.m_8055_(cell);
            if (!state.m_60819_().m_76178_() || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                    || state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50128_)
                    || state.m_60713_(Blocks.f_50070_)) return false;
            if (cell.m_123342_() == at.m_123342_() - 1
                    && !state.m_60783_(level, cell, Direction.UP)) return false;
        }
        return level.m_45756_(mob, box);
    }

    /**
     * The spawned angel's variant is chosen by a random boolean. The result is true only when the
     * roll passes and a mob was actually added.
     */
    public static boolean angel(ServerPlayer player, float roll, float probability) {
        if (!chance(roll, probability)) return false;
        return spawn(player.m_284548_(), player.m_20183_(), player, true,
                player.m_217043_().m_188499_(), false) != null;
    }

    /**
     * Only an expected value of 0 combined with one of the three listed ids gives a 0.5 angel
     * roll.
     */
    public static void transformation(ServerPlayer player, String id, int expected) {
        if (expected == 0
                && Set.of("ralriren:battle_mode", "ralriren:cocoon", "ralriren:suit_off").contains(id)) {
            angel(player, player.m_217043_().m_188501_(), 0.5F);
        }
    }

    /**
     * The flag is set before the attempt, so a failed spawn leaves it pending for later retries.
     */
    public static void vindicator(ServerPlayer player, String reason) {
        CompoundTag tag = Bonding.data(player);
        tag.m_128379_("EncounterVindicator_" + reason, true);
        tryPending(player, reason);
    }

    /**
     * The flag is cleared only after a spawn succeeds. The Trial reason is attempted only in the
     * level keyed Level.f_46428_.
     */
    public static boolean tryPending(ServerPlayer player, String reason) {
        CompoundTag tag = Bonding.data(player);
        String key = "EncounterVindicator_" + reason;
        if (!tag.m_128471_(key) || !player.m_6084_() || player.m_5833_()
                || reason.equals("Trial") && player.m_9236_().m_46472_() != Level.f_46428_) return false;
        if (spawn(player.m_284548_(), player.m_20183_(), player, false, false, true) == null) return false;
        tag.m_128473_(key);
        return true;
    }

    /**
     * The inside flag and dimension are stored on every call. A roll follows only while inside a
     * village with an active bounty, and at most once per new village position.
     */
    public static void village(ServerPlayer player, boolean inside) {
        CompoundTag tag = Bonding.data(player);
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        boolean was = tag.m_128471_("EncounterVillageInside")
                && dimension.equals(tag.m_128461_("EncounterVillageDimension"));
        tag.m_128359_("EncounterVillageDimension", dimension);
        tag.m_128379_("EncounterVillageInside", inside);
        if (!inside || !Bounties.active(player)) return;
        CompoundTag bounty = Bounties.data(player);
        String target = bounty.m_128342_("Target").toString();
        // a new bounty target resets the visited villages
        if (!target.equals(tag.m_128461_("EncounterVillageBounty"))) {
            tag.m_128359_("EncounterVillageBounty", target);
            tag.m_128365_("EncounterVillages", new ListTag());
        }
        // Type 10 asks for a list of compound tags.
        ListTag visited = tag.m_128437_("EncounterVillages", 10);
        for (Tag raw : visited) {
            CompoundTag visit = (CompoundTag) raw;
            // A stored visit in the same dimension counts as this village when the distance value
            // is at most 16,384, which is 128 squared.
            if (dimension.equals(visit.m_128461_("Dimension"))
                    && BlockPos.m_122022_(visit.m_128454_("At")).m_123331_(player.m_20183_()) <= 16_384D) return;
        }
        // After 64 recorded villages for one bounty target, no further village rolls happen until
        // the target changes.
        if (visited.size() >= 64) return;
        CompoundTag visit = new CompoundTag();
        visit.m_128359_("Dimension", dimension);
        visit.m_128356_("At", player.m_20183_().m_121878_());
        // The visit is recorded before the roll, so a failed 0.2 roll is not retried at that
        // village.
        visited.add(visit);
        tag.m_128365_("EncounterVillages", visited);
        angel(player, player.m_217043_().m_188501_(), 0.2F);
    }

    /**
     * Runs once per second per live, non-spectating server player, using the END phase and a tick
     * count divisible by 20.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player
                && player.f_19797_ % 20 == 0 && player.m_6084_() && !player.m_5833_()) {
            if (Bounties.active(player)) village(player, player.m_284548_().m_8802_(player.m_20183_()));
            tryPending(player, "Horde");
            tryPending(player, "Trial");
        }
    }
}
