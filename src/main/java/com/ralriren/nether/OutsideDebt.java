/*
 * Counts ticks a player with a started soul debt spends outside the f_46428_ dimension and, once
 * the count reaches INTERVAL, tries to spawn a VindicatorBoss near them. tick keeps the
 * OutsideTicks and OutsideRetry counters in the SoulDebt data and gates the attempt; spawn walks
 * candidate spots around the player, and safe vets each one against the boss's bounding box.
 */
package com.ralriren.nether;

import com.ralriren.boss.BossContent;
import com.ralriren.boss.VindicatorBoss;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Once the pact has started, time spent outside the Overworld accumulates. After {@link #INTERVAL} ticks a
 * Vindicator boss is spawned near the player; if no safe spot is found, the attempt is retried later.
 */
public final class OutsideDebt {
    public static final int INTERVAL = 36_000;

    private OutsideDebt() {}

    public static void tick(ServerPlayer player) {
        // Nothing advances while the player is in f_46428_, so OutsideTicks pauses there and
        // builds up across trips instead of resetting.
        if (!player.m_6084_() || player.m_5833_() || !SoulDebt.started(player)
                || player.m_9236_().m_46472_() == Level.f_46428_) return;
        CompoundTag data = SoulDebt.data(player);
        // Negative stored values count as zero, and the cap keeps a ready count from growing while
        // spawning is blocked.
        int elapsed = Math.min(INTERVAL, Math.max(0, data.m_128451_("OutsideTicks")) + 1);
        data.m_128405_("OutsideTicks", elapsed);
        int retry = Math.max(0, data.m_128451_("OutsideRetry") - 1);
        data.m_128405_("OutsideRetry", retry);
        if (elapsed < INTERVAL || retry > 0 || data.m_128451_("Trial") > 0 || data.m_128451_("Claim") > 0
                || data.m_128471_("ReturnPending")) return;
        // The delay is written before spawning so that a failure waits 200 ticks: each later tick
        // lowers it by one, and the next try comes when it reaches zero.
        data.m_128405_("OutsideRetry", 200);
        if (spawn(player)) {
            data.m_128405_("OutsideTicks", 0);
            data.m_128405_("OutsideRetry", 0);
        }
    }

    public static boolean spawn(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        if (level.m_46791_() == Difficulty.PEACEFUL) return false;
        VindicatorBoss boss = BossContent.VINDICATOR.get().m_20615_(level);
        if (boss == null) return false;
        // The random start rotates the eight 45-degree directions. Radii 8, 12 and 16 and heights
        // from 3 down to -5 give 216 spots, tried nearest ring and highest spot first.
        int offset = player.m_217043_().m_188503_(8);
        for (int radius = 8; radius <= 16; radius += 4) {
            for (int i = 0; i < 8; i++) {
                double angle = (i + offset) * Math.PI / 4.0D;
                // For example, radius 8 at pi/4 rounds 5.66 to 6 on both axes, which gives an
                // offset of (6, 0, 6).
                BlockPos ring = player.m_20183_().m_7918_((int) Math.round(Math.cos(angle) * radius),
                        0, (int) Math.round(Math.sin(angle) *radius));
                for (int dy = 3; dy >= -5; dy--) {
                    BlockPos at = ring.m_7918_(0, dy, 0);
                    // The boss is placed at the block centre first because safe reads its bounding
                    // box.
                    boss.m_7678_(at.m_123341_() + 0.5D, at.m_123342_(), at.m_123343_() + 0.5D, 0.0F, 0.0F);
                    if (!safe(player, boss, at)) continue;
                    boss.m_6710_(player);
                    if (!level.m_7967_(boss)) return false;
                    DebtNetwork.effect(level, 1, boss.m_20182_(), Vec3.f_82478_);
                    SoulDebt.whisper(player, "Do not forget our bargain. Wander if you must, but do not lose your way back. My Vindicator will remind you.");
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean safe(ServerPlayer player, VindicatorBoss boss, BlockPos at) {
        ServerLevel level = player.m_284548_();
        if (at.m_123342_() <= level.m_141937_() || boss.m_20191_().f_82292_ >= level.m_151558_()
                || !level.m_6857_().m_61935_(boss.m_20191_())) return false;
        // Every block of the box, plus the layer under it, must be loaded, free of fluid and none
        // of the five listed blocks. That lower layer must also have a sturdy upward face.
        for (BlockPos other : BlockPos.m_121940_(BlockPos.m_274561_(boss.m_20191_().f_82288_,
                boss.m_20191_().f_82289_ - 1.0D, boss.m_20191_().f_82290_),
                BlockPos.m_274561_(boss.m_20191_().f_82291_, boss.m_20191_().f_82292_, boss.m_20191_().f_82293_))) {
            if (!level.m_46805_(other)) return false;
            BlockState state = level.m_8055_(other);
            if (!state.m_60819_().m_76178_() || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                    || state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50070_)) {
                return false;
            }
            if (other.m_123342_() == at.m_123342_() - 1
                    && !state.m_60783_(level, other, Direction.UP)) return false;
        }
        return level.m_45756_(boss, boss.m_20191_()) && player.m_142582_(boss);
    }
}
