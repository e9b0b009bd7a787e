/*
 * Tracks on the client which entities show bleeding visuals, keyed by UUID with an end game tick.
 * The whole map is emptied whenever the client level changes or is cleared.
 */
package com.ralriren.client;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;

public final class BloodVisuals {
    /**
     * Insertion order lets the oldest entry be evicted once there are 128 entries.
     */
    private static final Map<UUID, Long> UNTIL = new LinkedHashMap<>();
    private static ClientLevel owner;

    private BloodVisuals() {
    }

    private static void sync() {
        if (owner != Minecraft.m_91087_().f_91073_) {
            UNTIL.clear();
            owner = Minecraft.m_91087_().f_91073_;
        }
    }

    public static void mark(UUID id, int duration) {
        sync();
        if (owner == null) return;
        // Expired entries are purged on every mark.
        UNTIL.entrySet().removeIf(e -> e.getValue() <= owner.m_46467_());
        // A duration of zero or less removes the mark instead of adding one.
        if (duration <= 0) {
            UNTIL.remove(id);
            return;
        }
        // Re-marking an existing id keeps its original insertion place, so only new ids can
        // trigger eviction.
        if (UNTIL.size() >= 128 && !UNTIL.containsKey(id)) UNTIL.remove(UNTIL.keySet().iterator().next());
        UNTIL.put(id, owner.m_46467_() + duration);
    }

    public static boolean active(LivingEntity e) {
        sync();
        // An unmarked entity defaults to 0, which always reads as inactive.
        return owner != null && UNTIL.getOrDefault(e.m_20148_(), 0L) > owner.m_46467_();
    }

    public static void clear() {
        UNTIL.clear();
        owner = null;
    }
}
