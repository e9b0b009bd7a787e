/*
 * Tracks the newest suit action for each player, reported with a start tick and sequence number,
 * so animation code can ask which action is running and how far along it is. accept stores one
 * State per player UUID and ignores reports older than the stored sequence; action, elapsed,
 * variant and holding read it back. The map is cleared when the client level changes, and prune
 * drops players who have left.
 */
package com.ralriren.client;

import com.ralriren.common.SuitActions;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/** Client-side state of the latest suit action per player; cleared whenever the client level changes. */
public final class ClientSuitState {
    private record State(
            SuitActions.Action action, long startedAt, int sequence, float speed, int holdLimit,
            int variant) {}

    private static final Map<UUID, State> STATES = new HashMap<>();
    private static net.minecraft.client.multiplayer.ClientLevel ownerLevel;

    private ClientSuitState() {}

    /**
     * The shorter overloads fill in speed 1, hold limit 0 and variant 0.
     */
    public static void accept(UUID id, SuitActions.Action action, long startedAt, int sequence) { accept(id, action, startedAt, sequence, 1F); }
    public static void accept(UUID id, SuitActions.Action action, long startedAt, int sequence, float speed) { accept(id, action, startedAt, sequence, speed, 0); }
    public static void accept(UUID id, SuitActions.Action action, long startedAt, int sequence, float speed, int holdLimit) { accept(id, action, startedAt, sequence, speed, holdLimit, 0); }
    public static void accept(UUID id, SuitActions.Action action, long startedAt, int sequence, float speed, int holdLimit, int variant) {
        syncLevel();
        if (ownerLevel == null) return;
        State previous = STATES.get(id);
        // A report with a lower sequence than the stored one is dropped; an equal sequence still
        // replaces the stored state.
        if (previous != null && sequence < previous.sequence) return;
        net.minecraft.client.player.LocalPlayer local = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        // For the local player, a strictly newer fist or axe action calls m_36334_ once; a
        // repeated report of the same sequence does not call it again.
        if (local != null && local.m_20148_().equals(id)
                && (previous == null || sequence > previous.sequence)
                && (SuitActions.fist(action) || SuitActions.axe(action))) {
            local.m_36334_();
        }
        // Speed is clamped to 0.05..128 with non-finite values becoming 1, the hold limit is
        // floored at 0 and the variant is clamped to 0..4.
        STATES.put(id, new State(action, startedAt, sequence,
            Float.isFinite(speed) ? Math.max(0.05F, Math.min(128F, speed)) : 1F, Math.max(0, holdLimit),
            Math.max(0, Math.min(4, variant))));
    }

    public static SuitActions.Action action(Player player) {
        syncLevel();
        if (!SuitActions.isSuited(player)) return SuitActions.Action.NONE;
        State s = STATES.get(player.m_20148_());
        if (s == null || s.action == SuitActions.Action.NONE) return SuitActions.Action.NONE;
        // The action counts only while the scaled elapsed time is below its duration: at speed 2,
        // six ticks after start gives 12, so a 10-tick action reads as NONE, but a hold limit of 8
        // caps elapsed at 8 and keeps it running.
        return elapsed(player, 0F) < s.action.durationTicks() ? s.action : SuitActions.Action.NONE;
    }

    public static float elapsed(Player player, float partialTick) {
        State s = STATES.get(player.m_20148_());
        if (s == null) return 0F;
        // Unlike the other readers this does not call syncLevel; it returns 0 when no state exists
        // and is never negative.
        float elapsed = Math.max(0F, player.m_9236_().m_46467_() - s.startedAt + partialTick) * s.speed;
        return s.holdLimit > 0 ? Math.min(elapsed, s.holdLimit) : elapsed;
    }
    public static int variant(Player p) { syncLevel(); State s = STATES.get(p.m_20148_()); return s == null ? 0 : s.variant; }

    public static boolean holding(Player player) {
        syncLevel();
        State state = STATES.get(player.m_20148_());
        return state != null && state.holdLimit > 0;
    }

    public static void syncLevel() {
        net.minecraft.client.multiplayer.ClientLevel current = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (current != ownerLevel) {
            STATES.clear();
            ownerLevel = current;
        }
    }

    public static void clear() {
        STATES.clear();
        ownerLevel = null;
    }

    /** Drops entries for players no longer in the current level; clears everything when there is no level. */
    public static void prune() {
        net.minecraft.client.multiplayer.ClientLevel level = net.minecraft.client.Minecraft.m_91087_().f_91073_;
        if (level == null) clear(); else STATES.keySet().removeIf(id -> level.m_46003_(id) == null);
    }
}
