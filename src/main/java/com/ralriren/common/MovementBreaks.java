/*
 * Scans the blocks a player's bounding box would sweep through over one movement step. For blocks
 * that pass a per-mode filter, it runs a per-position check on the player and sends block update
 * and level event packets, returning how many positions got that far. battleMovement and warhead
 * both go through sweep, which gathers contacts from contact, sorts them by first-touch fraction
 * and stops at the earliest contact that cannot be broken. A per-player Budget in a weak map caps
 * attempts per tick and level and remembers positions already tried.
 */
package com.ralriren.common;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLevelEventPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassPaneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MovementBreaks {
    /**
     * Largest number of block positions the swept bounds may cover; a larger region makes sweep
     * return 0 without breaking anything.
     */
    private static final int MAX_SCAN = 192;
    /**
     * Per-player, per-tick cap on break attempts, shared by every sweep call in the same tick and
     * level.
     */
    private static final int MAX_ATTEMPTS = 32;
    private static final double EPS = 1.0E-6;
    /**
     * Weak keys let a Budget be dropped once its player object is no longer strongly referenced
     * elsewhere.
     */
    private static final Map<ServerPlayer, Budget> BUDGETS = new WeakHashMap<>();

    private MovementBreaks() {}

    /**
     * Battle-mode filter: a state passes with the BlockTags.f_13035_ tag, as an AbstractGlassBlock
     * or StainedGlassPaneBlock, or as either of the two listed Blocks.
     */
    public static boolean battleBlock(BlockState state) {
        return state.m_204336_(BlockTags.f_13035_) || state.m_60734_() instanceof AbstractGlassBlock || state.m_60734_() instanceof StainedGlassPaneBlock || state.m_60713_(Blocks.f_50185_) || state.m_60713_(Blocks.f_50183_);
    }

    private static boolean wearer(ServerPlayer player) {
        return Bonding.active(player) && player.m_6084_() && !player.m_213877_() && !player.m_5833_() && !Rooted.locked(player) && !player.m_5803_() && !player.m_20159_();
    }

    public static int battle(ServerPlayer player) {
        return battleMovement(player, player.m_20184_());
    }

    public static int battleMovement(ServerPlayer player, Vec3 requested) {
        // Battle sweeps are skipped while Warhead is active and warhead requires it, so at most
        // one mode breaks blocks for a player at a time.
        if (!MovementBreaks.wearer(player) || !BattleMode.active(player) || Warhead.active(player)) {
            return 0;
        }
        // Vertical motion is dropped, so battle mode only sweeps horizontally.
        Vec3 horizontal = requested.m_82542_(1.0, 0.0, 1.0);
        double speed = horizontal.m_82553_();
        if (!Double.isFinite(speed) || speed < 0.001) {
            return 0;
        }
        // Lengthens the step by 0.04 blocks: speed 0.2 gives 0.24 / 0.2 = 1.2, so the swept length
        // becomes 0.24 and reaches blocks just ahead of the move.
        double bounded = (speed + 0.04) / speed;
        return MovementBreaks.sweep(player, horizontal.m_82490_(bounded), 1.0, false);
    }

    public static int warhead(ServerPlayer player, Vec3 movement) {
        if (!MovementBreaks.wearer(player) || !Warhead.active(player)) {
            return 0;
        }
        return MovementBreaks.sweep(player, movement, 3.0, true);
    }

    private static int sweep(ServerPlayer player, Vec3 movement, double maximum, boolean leavesOnly) {
        // Non-finite movement, or a squared length under EPS, breaks nothing.
        if (!(Double.isFinite(movement.f_82479_) && Double.isFinite(movement.f_82480_) && Double.isFinite(movement.f_82481_)) || movement.m_82556_() < EPS) {
            return 0;
        }
        // Longer moves are clamped to length maximum in the same direction, e.g. a 5-block warhead
        // move becomes 3.
        if (movement.m_82556_() > maximum * maximum) {
            movement = movement.m_82541_().m_82490_(maximum);
        }
        AABB body = player.m_20191_().m_82406_(0.001);
        // Oversized bodies are rejected, which also keeps the scanned region small.
        if (body.m_82362_() > 2.0 || body.m_82385_() > 2.0 || body.m_82376_() > 4.0) {
            return 0;
        }
        ServerLevel level = player.m_284548_();
        Budget budget = BUDGETS.computeIfAbsent(player, ignored -> new Budget());
        // The budget resets when the tick counter or level changes, so attempts and tried
        // positions only build up within one tick in one level.
        if (budget.tick != player.f_19797_ || budget.level != level) {
            budget.tick = player.f_19797_;
            budget.level = level;
            budget.attempts = 0;
            budget.tried.clear();
        }
        if (budget.attempts >= MAX_ATTEMPTS) {
            return 0;
        }
        AABB bounds = body.m_82369_(movement);
        ArrayList<Contact> contacts = new ArrayList<>();
        int scanned = 0;
        for (BlockPos cursor : BlockPos.m_121940_(BlockPos.m_274561_(bounds.f_82288_, bounds.f_82289_, bounds.f_82290_), BlockPos.m_274561_(bounds.f_82291_, bounds.f_82292_, bounds.f_82293_))) {
            // Going past MAX_SCAN abandons the whole sweep instead of returning a partial result.
            if (++scanned > MAX_SCAN) {
                return 0;
            }
            BlockPos pos = cursor.m_7949_();
            // Positions failing these level checks count as full-cube obstacles that are never
            // breakable, so they still stop the sweep at their contact time.
            if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos) || level.m_151570_(pos)) {
                double time = MovementBreaks.contact(body, movement, new AABB(pos));
                if (Double.isFinite(time)) {
                    contacts.add(new Contact(pos, time, false));
                }
                continue;
            }
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            double first = Double.POSITIVE_INFINITY;
            // first is the earliest contact among the state's boxes; a state none of whose boxes
            // are touched adds no contact.
            for (AABB shape : state.m_60812_(level, pos).m_83299_()) {
                first = Math.min(first, MovementBreaks.contact(body, movement, shape.m_82338_(pos)));
            }
            if (!Double.isFinite(first)) continue;
            // allowed is only a first pass; each condition is checked again against a fresh read
            // of the state before breaking.
            boolean allowed = (leavesOnly ? state.m_204336_(BlockTags.f_13035_) : MovementBreaks.battleBlock(state)) && !state.m_155947_() && state.m_60800_(level, pos) >= 0.0f;
            contacts.add(new Contact(pos, first, allowed));
        }
        // Ascending contact time, so blocks are handled in the order the body reaches them.
        contacts.sort(Comparator.comparingDouble(Contact::time));
        double blocked = Double.POSITIVE_INFINITY;
        int broken = 0;
        for (Contact hit : contacts) {
            // Contacts after the earliest blocking one (plus EPS for ties) are out of reach, so
            // the loop ends; contacts tied with a blocker are still handled.
            if (hit.time() > blocked + EPS) break;
            BlockPos pos = hit.pos();
            if (!hit.allowed()) {
                blocked = Math.min(blocked, hit.time());
                continue;
            }
            // The budget can run out partway through, and the remaining contacts are dropped.
            if (budget.attempts >= MAX_ATTEMPTS) break;
            if (!level.m_46805_(pos) || !level.m_6857_().m_61937_(pos) || !level.m_7966_(player, pos)) {
                blocked = Math.min(blocked, hit.time());
                continue;
            }
            // tried holds packed positions; a repeat within the tick is not retried, and it still
            // blocks unless the current state satisfies m_60795_.
            if (!budget.tried.add(pos.m_121878_())) {
                if (!level.m_8055_(pos).m_60795_()) blocked = Math.min(blocked, hit.time());
                continue;
            }
            // An attempt is counted as soon as a position is new to this tick, even if it then
            // fails the checks below.
            ++budget.attempts;
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            boolean valid = leavesOnly ? state.m_204336_(BlockTags.f_13035_) : MovementBreaks.battleBlock(state);
            // Any failing check, including the call on player.f_8941_, which only runs after the
            // earlier checks pass, makes the block an obstacle at its contact time.
            if (!valid || state.m_155947_() || state.m_60800_(level, pos) < 0.0f || !player.f_8941_.m_9280_(pos) || !level.m_46805_(pos) || !level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                blocked = Math.min(blocked, hit.time());
                continue;
            }
            ++broken;
            // Both packets go only to this player's connection.
            player.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(level, pos));
            player.f_8906_.m_9829_(new ClientboundLevelEventPacket(2001, pos, Block.m_49956_(state), false));
        }
        return broken;
    }

    // Swept-box slab test: fraction of the movement at which the body first touches the obstacle, or infinity.
    private static double contact(AABB body, Vec3 movement, AABB obstacle) {
        // The body is reduced to its center point.
        Vec3 origin = body.m_82399_();
        double[] start = new double[]{origin.f_82479_, origin.f_82480_, origin.f_82481_};
        double[] delta = new double[]{movement.f_82479_, movement.f_82480_, movement.f_82481_};
        // The obstacle grows by half the body's size on each axis; a body 0.6 wide against a block
        // from x=0 to 1 gives an x range of -0.3 to 1.3.
        double[] lower = new double[]{obstacle.f_82288_ - body.m_82362_() / 2.0, obstacle.f_82289_ - body.m_82376_() / 2.0, obstacle.f_82290_ - body.m_82385_() / 2.0};
        double[] upper = new double[]{obstacle.f_82291_ + body.m_82362_() / 2.0, obstacle.f_82292_ + body.m_82376_() / 2.0, obstacle.f_82293_ + body.m_82385_() / 2.0};
        double enter = 0.0;
        double exit = 1.0;
        for (int axis = 0; axis < 3; ++axis) {
            // With no motion on an axis, the center must already lie strictly inside that range,
            // so touching a face is not a contact.
            if (Math.abs(delta[axis]) < EPS) {
                if (start[axis] <= lower[axis] + EPS || start[axis] >= upper[axis] - EPS) return Double.POSITIVE_INFINITY;
                continue;
            }
            // Fractions at which the center crosses each face, swapped for negative delta: start
            // 2.0, delta -1.0, range -0.3 to 1.3 gives 2.3 and 0.7, swapped to enter 0.7.
            double near = (lower[axis] - start[axis]) / delta[axis];
            double far = (upper[axis] - start[axis]) / delta[axis];
            if (near > far) {
                double swap = near;
                near = far;
                far = swap;
            }
            enter = Math.max(enter, near);
            exit = Math.min(exit, far);
            if (enter > exit + EPS) return Double.POSITIVE_INFINITY;
        }
        // The overlap window must fall within the move; a body already overlapping at the start
        // gets 0.
        if (exit < 0.0 || enter > 1.0) {
            return Double.POSITIVE_INFINITY;
        }
        return Math.max(0.0, enter);
    }

    /**
     * Per-player counters for one tick; level is compared by reference only.
     */
    private static final class Budget {
        int tick;
        int attempts;
        Object level;
        final Set<Long> tried = new HashSet<Long>();

        private Budget() {
        }
    }

    /**
     * time is the movement fraction at first touch, and allowed marks a block that passed the
     * pre-filter.
     */
    private record Contact(BlockPos pos, double time, boolean allowed) {
    }
}
