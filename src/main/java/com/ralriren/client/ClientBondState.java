/*
 * Caches the latest bond tag per player UUID for the current client level and writes it into each
 * player's persistent data under ralriren_bond, on arrival and again every tick. Each tag is
 * stamped with SyncTick on arrival. The progress functions add the ticks since that stamp to
 * synced counters, so animations advance between updates. The cache empties when the level
 * changes, and unknown UUIDs are dropped every 100 ticks.
 */
package com.ralriren.client;

import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.Humanity;
import com.ralriren.common.SuitModes;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Client copy of synced bond data and the animation progress derived from it. */
public final class ClientBondState {
    private static final Map<UUID, CompoundTag> STATES = new HashMap<>();
    private static ClientLevel owner;
    private ClientBondState() {}

    /** Drops all cached states when the client level changes. */
    public static void syncLevel() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (owner != level) { STATES.clear(); owner = level; }
    }

    /**
     * SyncTick is written into the given tag, which is then stored. A tag for a player not yet in
     * the level is kept and applied by tick once that player is found.
     */
    public static void accept(UUID id, CompoundTag tag, long at) {
        syncLevel();
        if (owner == null) return;
        tag.m_128356_("SyncTick", at);
        STATES.put(id, tag);
        Player player = owner.m_46003_(id);
        if (player != null) apply(player, tag);
    }

    public static void tick() {
        syncLevel();
        if (owner == null) return;
        // Reapplying each tick restores the cached tag even if the player's ralriren_bond entry
        // was changed since.
        for (Player player : owner.m_6907_()) {
            CompoundTag tag = STATES.get(player.m_20148_());
            if (tag != null) apply(player, tag);
        }
        // On every level time divisible by 100, entries whose UUID matches no player in the level
        // are removed.
        if (owner.m_46467_() % 100L == 0L)
            STATES.keySet().removeIf(id -> owner.m_46003_(id) == null);
    }

    /** Stores the tag on the player and refreshes its dimensions when battle mode toggles. */
    private static void apply(Player player, CompoundTag tag) {
        boolean before = BattleMode.active(player);
        player.getPersistentData().m_128365_("ralriren_bond", tag);
        // Comparing BattleMode before and after means m_6210_ runs only on a toggle, not on every
        // reapply.
        if (before != BattleMode.active(player))
            player.m_6210_();
    }

    public static void clear() { STATES.clear(); owner = null; }

    private static float since(Player player, float partial) {
        // Ticks since the stamp plus the partial tick, floored at 0 so a level time behind
        // SyncTick cannot run progress backwards.
        return Math.max(0.0F, player.m_9236_().m_46467_()
            - Bonding.data(player).m_128454_("SyncTick") + partial);
    }

    public static float formation(Player player, float partial) {
        // Humanity phase 2 gives 0, phase 1 morphs out and phase 3 in over Humanity.MORPH.
        // Otherwise ACTIVE gives 1, FORMING ramps linearly without easing over FORM_TICKS, and any
        // other bond phase gives 0.
        int humanity = Humanity.phase(player);
        if (humanity == 2) return 0.0F;
        if (humanity == 1 || humanity == 3) {
            float t = smooth((Bonding.data(player).m_128451_("HumanityAge")
                + since(player, partial)) / Humanity.MORPH);
            return humanity == 1 ? 1.0F - t : t;
        }
        if (Bonding.phase(player) == Bonding.ACTIVE) return 1.0F;
        if (Bonding.phase(player) != Bonding.FORMING) return 0.0F;
        return Mth.m_14036_((Bonding.data(player).m_128451_("Form")
            + since(player, partial)) / Bonding.FORM_TICKS, 0.0F, 1.0F);
    }

    /** Ticks since arming began, or -1 when not arming or after 110 ticks. */
    public static float armElapsed(Player player, float partial) {
        int remaining = Bonding.data(player).m_128451_("Arm");
        if (remaining <= 0 || Bonding.phase(player) != Bonding.INCUBATING) return -1.0F;
        // Arm counts down, so elapsed is ARM_TICKS minus the remainder plus time since sync, and
        // reaching ARM_TICKS returns -1.
        float elapsed = Bonding.ARM_TICKS - remaining + since(player, partial);
        return elapsed < Bonding.ARM_TICKS ? elapsed : -1.0F;
    }

    public static float armWeight(Player player, float partial) {
        float t = armElapsed(player, partial);
        // Fades in over the first 18 ticks and out from tick 86 to 110; e.g. t = 98 gives full
        // fade-in times 1 - smooth(0.5) = 0.5.
        return t < 0.0F ? 0.0F : smooth(t / 18.0F) * (1.0F - smooth((t - 86.0F) / 24.0F));
    }

    public static float spikes(Player player, float partial) {
        float t = armElapsed(player, partial);
        // Rises between ticks 28 and 48, falls between 66 and 87, and is 0 whenever arming is not
        // in progress.
        return t < 0.0F ? 0.0F : smooth((t - 28.0F) / 20.0F)
            * (1.0F - smooth((t - 66.0F) / 21.0F));
    }

    public static float smooth(float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    public static float modeWeight(Player player, int mode, float partial) {
        // Without an active bond, mode 0 has full weight and every other mode has none.
        if (!Bonding.active(player)) return mode == 0 ? 1.0F : 0.0F;
        int current = SuitModes.current(player), previous = SuitModes.previous(player);
        float blend = smooth((Bonding.data(player).m_128451_("ModeTransition")
            + since(player, partial)) / SuitModes.TRANSITION);
        // Mixes linearly from the previous mode's weight to the current one by the eased
        // transition; when previous equals current, that mode stays at 1 throughout.
        return Mth.m_14179_(blend,
            previous == mode ? 1.0F : 0.0F, current == mode ? 1.0F : 0.0F);
    }

    public static float modeCooldown(Player player, float partial) {
        // Remaining cooldown minus the time since sync, never below 0.
        return Math.max(0.0F, SuitModes.cooldown(player) - since(player, partial));
    }
}
