/*
 * Decides for each server player whether a fight counts as high threat and keeps a
 * HighCombatThreat flag in the bonding tag matching it. The damage handler passes record every mob
 * that hurts or is hurt by a player, building a per-player Fight of mob UUIDs stamped with game
 * time. Every fifth tick, evaluate prunes stale stamps and scans nearby hostile mobs, and the flag
 * is rebroadcast only when it flips. A player's FIGHTS entry is cleared on login, logout,
 * dimension change and clone. evaluate also drops it on a dimension mismatch or when no stamp
 * survives.
 */
package com.ralriren.common;

import com.ralriren.network.MusicEdition;
import com.ralriren.network.SpawnNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class CombatMusicThreat {
    public static final int RANGE = 32;
    /**
     * Window in game ticks for a hit to keep a mob in the fight; 160 ticks is 8 seconds at 20
     * ticks a second.
     */
    public static final int RECENT = 160;
    private static final Map<UUID, Fight> FIGHTS = new HashMap<>();

    /**
     * hits keeps insertion order, so its first key is the least recently recorded mob; dimension
     * ties the fight to one level.
     */
    private record Fight(String dimension, LinkedHashMap<UUID, Long> hits) {
    }

    private static boolean eligible(ServerPlayer player) {
        return Bonding.active(player) && player.m_6084_() && !player.m_5833_();
    }

    private static boolean hostile(ServerPlayer player, Mob mob) {
        return mob.m_6084_()
                && !mob.m_213877_()
                && !player.m_7307_(mob)
                && (mob instanceof Enemy || mob.m_5448_() == player);
    }

    public static void record(ServerPlayer player, Mob mob) {
        // The same squared-range bound that evaluate applies.
        if (!eligible(player) || !hostile(player, mob) || mob.m_9236_() != player.m_9236_() || mob.m_20280_(player) > RANGE * RANGE) {
            return;
        }
        // A fight recorded in another dimension is replaced, not merged.
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        Fight fight = FIGHTS.get(player.m_20148_());
        if (fight == null || !fight.dimension().equals(dimension)) {
            fight = new Fight(dimension, new LinkedHashMap<>());
            FIGHTS.put(player.m_20148_(), fight);
        }
        // Re-insert so the most recent hit sits at the end; drop the oldest beyond 64 entries
        fight.hits().remove(mob.m_20148_());
        fight.hits().put(mob.m_20148_(), player.m_9236_().m_46467_());
        while (fight.hits().size() > 64) {
            fight.hits().remove(fight.hits().keySet().iterator().next());
        }
    }

    public static boolean evaluate(ServerPlayer player) {
        if (!eligible(player)) {
            FIGHTS.remove(player.m_20148_());
            return false;
        }
        long now = player.m_9236_().m_46467_();
        Fight fight = FIGHTS.get(player.m_20148_());
        if (fight != null && !fight.dimension().equals(player.m_9236_().m_46472_().m_135782_().toString())) {
            FIGHTS.remove(player.m_20148_());
            fight = null;
        }
        if (fight != null) {
            // Drops stamps older than RECENT and stamps ahead of now. For example, at now 1000 a
            // hit at 830 is dropped and one at 850 stays.
            fight.hits().entrySet().removeIf(entry -> now - entry.getValue() > RECENT || now < entry.getValue());
            if (fight.hits().isEmpty()) {
                FIGHTS.remove(player.m_20148_());
                fight = null;
            }
        }

        final Fight recentFight = fight;
        ArrayList<Mob> threats = new ArrayList<>(4);
        // Collects at most 4 mobs inside the box grown by RANGE, and the squared-distance check
        // trims the box corners to a sphere. A mob qualifies if it targets the player or appears
        // in the recent fight.
        player.m_9236_().m_260826_(EntityTypeTest.m_156916_(Mob.class),
                player.m_20191_().m_82400_(RANGE),
                mob -> hostile(player, mob)
                        && mob.m_20280_(player) <= RANGE * RANGE
                        && (mob.m_5448_() == player || recentFight != null && recentFight.hits().containsKey(mob.m_20148_())),
                threats,
                4);
        // Four threats make a high threat by count alone, and the query's cap of 4 stops the scan
        // from gathering more.
        if (threats.size() >= 4) {
            return true;
        }
        for (Mob mob : threats) {
            // Otherwise one recently fought mob with maximum health of at least 50 is enough; a
            // mob that only targets the player is not.
            if (recentFight != null && recentFight.hits().containsKey(mob.m_20148_()) && mob.m_21233_() >= 50) {
                return true;
            }
        }
        return false;
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void damage(LivingDamageEvent event) {
        // Lowest priority, so changes and cancellations from other handlers are already applied;
        // hits with zero damage record nothing.
        if (!MusicEdition.highThreatEnabled() || event.isCanceled() || event.getAmount() <= 0) {
            return;
        }

        Entity attacker = event.getSource().m_7639_();
        if (event.getEntity() instanceof ServerPlayer player && attacker instanceof Mob mob) {
            record(player, mob);
        } else if (event.getEntity() instanceof Mob mob && attacker instanceof ServerPlayer player) {
            record(player, mob);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        // Evaluates only on ticks where f_19797_ is a multiple of 5, and the broadcast below goes
        // out only when the flag changes.
        if (player.f_19797_ % 5 != 0 || !MusicEdition.highThreatEnabled()) {
            return;
        }

        boolean threat = evaluate(player);
        CompoundTag data = Bonding.data(player);
        if (data.m_128471_("HighCombatThreat") != threat) {
            data.m_128379_("HighCombatThreat", threat);
            SpawnNetwork.broadcastBond(player);
        }
    }

    private static void clear(ServerPlayer player) {
        FIGHTS.remove(player.m_20148_());
        Bonding.data(player).m_128473_("HighCombatThreat");
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
            SpawnNetwork.broadcastBond(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
            SpawnNetwork.broadcastBond(player);
        }
    }

    @SubscribeEvent
    public static void clonePlayer(PlayerEvent.Clone event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clear(player);
        }
        // Also drops any entry keyed by the original entity's UUID.
        FIGHTS.remove(event.getOriginal().m_20148_());
    }
}
