/*
 * Keeps client-side lists of nearby angel and Vindicator bosses so that renderers and effects can
 * ask for them every frame without rescanning the level each time. Each list lives in its own
 * Nearby cache, with its own search radius. Level join and leave events for a boss type invalidate
 * that cache. Logging out clears both caches.
 */
package com.ralriren.client.boss;

import com.ralriren.boss.AngelBoss;
import com.ralriren.boss.VindicatorBoss;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Registered on the client event bus, so the static handlers below run without manual
 * registration.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class BossVisualCache {
    /**
     * Angels are searched within 80 blocks of the player's box, Vindicators within 40.
     */
    private static final Nearby<AngelBoss> ANGELS = new Nearby<>(AngelBoss.class, 80);
    private static final Nearby<VindicatorBoss> VINDICATORS = new Nearby<>(VindicatorBoss.class, 40);
    private BossVisualCache() {}
    public static List<AngelBoss> angels() { return ANGELS.get(); }
    public static List<VindicatorBoss> vindicators() { return VINDICATORS.get(); }
    public static void clear() { ANGELS.clear(); VINDICATORS.clear(); }
    /**
     * A boss entering or leaving empties only the matching cache, which forces a fresh query on
     * the next get.
     */
    private static void changed(Entity entity) { if (entity instanceof AngelBoss) ANGELS.clear(); if (entity instanceof VindicatorBoss) VINDICATORS.clear(); }
    /**
     * Only client-side levels are considered, so server entity changes do not touch the cache.
     */
    @SubscribeEvent public static void joined(EntityJoinLevelEvent event) { if (event.getLevel().f_46443_) changed(event.getEntity()); }
    @SubscribeEvent public static void left(EntityLeaveLevelEvent event) { if (event.getLevel().f_46443_) changed(event.getEntity()); }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }

    // Caches the entities of one type around the player, refreshed at most once per game tick
    private static final class Nearby<T extends Entity> {
        private final Class<T> type; private final int radius;
        /**
         * The tick starts at Long.MIN_VALUE so the first get always queries.
         */
        private ClientLevel level; private Player player; private AABB bounds; private long tick = Long.MIN_VALUE; private List<T> entities = List.of();
        Nearby(Class<T> type, int radius) { this.type = type; this.radius = radius; }
        void clear() { level = null; player = null; bounds = null; tick = Long.MIN_VALUE; entities = List.of(); }
        List<T> get() {
            // With no level or player, the cache is reset and the empty list is returned.
            Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null || mc.f_91074_ == null) { clear(); return entities; }
            long now = mc.f_91073_.m_46467_(); AABB current = mc.f_91074_.m_20191_();
            // A requery happens when the level, the player instance, the game time or the player's
            // bounding box differs from the last query. Moving within a tick therefore also
            // refreshes.
            if (level != mc.f_91073_ || player != mc.f_91074_ || tick != now || !current.equals(bounds)) {
                level = mc.f_91073_; player = mc.f_91074_; tick = now; bounds = current;
                // The result is copied to an immutable list so callers cannot alter the cached
                // entries.
                entities = List.copyOf(level.m_45976_(type, current.m_82400_(radius)));
            }
            return entities;
        }
    }
}
