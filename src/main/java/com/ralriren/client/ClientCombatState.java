/*
 * Keeps client-side combat presentation state for each player UUID and reads the bonded player's
 * synced dodge and cooldown data for animation. Incoming combat events enter through accept: some
 * kinds go straight to visual effect helpers, while kinds 1 to 4 update a State holding a repel
 * pulse, up to two reaches and up to eight wounds. tick ages wounds, expires reaches and drops
 * players missing from the level. accept, state and tick first call sync, so entries from a
 * previous level do not survive.
 */
package com.ralriren.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Per-player combat presentation state on the client; cleared whenever the client level changes. */
public final class ClientCombatState {
    /**
     * One reach toward a target entity id; point and velocity begin with the start event's values
     * and are overwritten when a contact event for the same target arrives.
     */
    public static final class Reach {
        public final int target;
        public final long started;
        public Vec3 point;
        public Vec3 velocity;
        /**
         * Stays -1 until a kind 3 event records the contact time.
         */
        public long contact = -1L;

        Reach(int target, long started, Vec3 point, Vec3 velocity) {
            this.target = target;
            this.started = started;
            this.point = point;
            this.velocity = velocity;
        }
    }

    public static final class State {
        /**
         * Starts far in the past so no repel counts as recent before the first kind 1 event.
         */
        public long repel = -1000L;
        public Vec3 left = Vec3.f_82478_, right = Vec3.f_82478_;
        /**
         * Two slots let two overlapping reaches coexist; accept chooses the slot.
         */
        public final Reach[] reaches = new Reach[2];
        public final ArrayList<SuitWounds.Wound> wounds = new ArrayList<>();
    }

    private static final Map<UUID, State> STATES = new HashMap<>();
    private static ClientLevel owner;

    private ClientCombatState() {}

    /**
     * Compares the current client level by identity and wipes all states and footprints when it
     * differs, including changes to or from null.
     */
    public static void sync() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (owner != level) { STATES.clear(); Footprints.clear(); owner = level; }
    }

    /**
     * Returns null for a player with no recorded combat event.
     */
    public static State state(Player p) { sync(); return STATES.get(p.m_20148_()); }

    public static void accept(UUID id, int kind, long at, int target, Vec3 first, Vec3 second) {
        sync();
        if (owner == null) return;
        if (kind == 13) { DefyDeathVisuals.accept(id, target, at, first, second); return; }
        if (kind == 6) { PowerVisuals.finisher(id, target, at); return; }
        if ((kind == 7 || kind == 8) || kind == 10 || kind == 11) {
            HellforgedSlashVisuals.accept(id, kind, at, first, second);
            return;
        }
        if (kind == 9) {
            // Here second.x and second.y act as flags, with the y flag choosing 18 or 10 for the
            // burst; the impact direction falls back to +Z when the player is not in the level.
            AxePhotonVfx.burst(first, second.f_82479_ > 0, second.f_82480_ > 0 ? 18 : 10);
            Player p = owner.m_46003_(id);
            QualityCombatVfx.impact(first,
                p == null ? new Vec3(0, 0, 1) : p.m_20154_(), second.f_82479_ > 0);
            return;
        }
        if (kind == 12) { QualityCombatVfx.chain(first, second); return; }
        // Kinds not handled below still create an empty State for the player at this point.
        State s = STATES.computeIfAbsent(id, k -> new State());
        switch (kind) {
            case 1 -> { s.repel = at; s.left = first; s.right = second; }
            case 2 -> {
                // A new reach goes to slot 1 when slot 0 started fewer than 14 ticks earlier,
                // otherwise it replaces slot 0: with slot 0 started at 100, a reach at 110 lands
                // in slot 1 (100 > 96), while one at 114 overwrites slot 0 (100 > 100 is false).
                int slot = s.reaches[0] != null && s.reaches[0].started > at - 14 ? 1 : 0;
                s.reaches[slot] = new Reach(target, at, first, second);
            }
            // Updates every reach aimed at the same target id.
            case 3 -> { for (Reach r : s.reaches) if (r != null && r.target == target) {
                r.contact = at; r.point = first; r.velocity = second; } }
            // Drops the oldest wound once eight are held, so the list never grows past eight.
            case 4 -> { if (s.wounds.size() >= 8) s.wounds.remove(0);
                s.wounds.add(new SuitWounds.Wound(first, second, at)); }
            default -> {}
        }
    }

    public static void tick() {
        sync();
        if (owner == null) return;
        long now = owner.m_46467_();
        // States of players no longer present are removed before the rest are aged.
        STATES.entrySet().removeIf(e -> owner.m_46003_(e.getKey()) == null);
        for (var entry : STATES.entrySet()) {
            State s = entry.getValue();
            Player player = owner.m_46003_(entry.getKey());
            boolean healing = player != null && ClientAbilities.healing(player);
            for (SuitWounds.Wound wound : s.wounds) {
                // Wounds age by the ticks since their last update, twice as fast while the player
                // is healing; the max keeps the level time going backwards from aging them. A
                // wound last updated at tick 40 and updated again at 43 while healing gains 6.
                wound.lived += (float)(Math.max(0, now - wound.lastTick) * (healing ? 2 : 1));
                wound.lastTick = now;
            }
            s.wounds.removeIf(w -> w.lived >= SuitWounds.LIFE);
            // A reach is cleared once more than 16 ticks have passed since it started.
            for (int i = 0; i < 2; i++) if (s.reaches[i] != null && now - s.reaches[i].started > 16) s.reaches[i] = null;
        }
        Footprints.tick();
    }

    public static void clear() { STATES.clear(); owner = null; Footprints.clear(); }

    /**
     * Ticks since the bonded data's SyncTick stamp plus the partial tick, never below zero; the
     * other readers measure stored tick counts against this.
     */
    public static float since(Player p, float partial) {
        return Math.max(0, p.m_9236_().m_46467_() - com.ralriren.common.Bonding.data(p).m_128454_("SyncTick") + partial);
    }
    /**
     * Returns -1 when DodgeTicks is zero or below; otherwise gives the progress into the dodge,
     * e.g. with DodgeTicks 4 at sync and 2 ticks since, DURATION - 4 + 2.
     */
    public static float dodgeElapsed(Player p, float partial) {
        int remaining = com.ralriren.common.Bonding.data(p).m_128451_("DodgeTicks");
        return remaining > 0 ? com.ralriren.common.SuitDodge.DURATION - remaining + since(p, partial) : -1F;
    }
    public static float dodgeWeight(Player p, float partial) {
        // Blends in over the first 1.5 ticks, stays full until tick 7 and fades to zero by tick
        // 13.
        float t = dodgeElapsed(p, partial); if (t < 0) return 0;
        return ease(t / 1.5F) * (1 - ease((t - 7F) / 6F));
    }
    public static float inertia(Player p, float partial) {
        float t = dodgeElapsed(p, partial); if (t < 0) return 0;
        // Rises over 2 ticks and fades from tick 5 to tick 21, so it outlasts dodgeWeight.
        return ease(t / 2F) * (1 - ease((t - 5F) / 16F));
    }
    public static float directionX(Player p, float partial) {
        // Rotates the stored DodgeX/DodgeZ pair by the interpolated yaw, converted from degrees to
        // radians; directionZ computes the matching second component.
        float yaw = net.minecraft.util.Mth.m_14189_(partial, p.f_20884_, p.f_20883_) * 0.017453292F;
        return (float)(Mth.m_14089_(yaw) * com.ralriren.common.Bonding.data(p).m_128459_("DodgeX")
            + Mth.m_14031_(yaw) * com.ralriren.common.Bonding.data(p).m_128459_("DodgeZ"));
    }
    public static float directionZ(Player p, float partial) {
        float yaw = net.minecraft.util.Mth.m_14189_(partial, p.f_20884_, p.f_20883_) * 0.017453292F;
        return (float)(Mth.m_14031_(yaw) * com.ralriren.common.Bonding.data(p).m_128459_("DodgeX")
            - Mth.m_14089_(yaw) * com.ralriren.common.Bonding.data(p).m_128459_("DodgeZ"));
    }
    public static float cooldown(Player p, String name, float partial) {
        // Remaining cooldown is the stored value minus ticks since sync, floored at zero.
        return Math.max(0F, com.ralriren.common.Bonding.data(p).m_128451_(name) - since(p, partial));
    }
    /**
     * Smoothstep after clamping to 0..1: ease(0.5) = 0.25 * 2 = 0.5, and ease(-1) = 0.
     */
    public static float ease(float v) { v = Mth.m_14036_(v, 0F, 1F); return v * v * (3F - 2F * v); }
}
