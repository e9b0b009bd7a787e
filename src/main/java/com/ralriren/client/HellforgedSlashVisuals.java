/*
 * Client-side renderer that turns slash events for each player into a crescent that travels
 * forward, sheds particle bursts and fades. accept records a start or a finisher in a per-player
 * map; tick emits side bursts while a slash is young and unstopped; render expires old entries,
 * then draws each remaining slash with two trailing echoes through crescent, which samples arc
 * across the blade. The map and the cached level are static state shared by all handlers. sync
 * empties the map whenever the client level object changes, and logout empties it as well.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.common.HellforgedSlash;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tracks one Hellforged slash per player and draws a swept crescent for each,
 * fading it out once its finisher lands.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class HellforgedSlashVisuals {
    /**
     * Render type passed to every ribbon draw; render flushes this batch once, after all slashes
     * are drawn.
     */
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    /**
     * Keyed by player, so a new slash replaces that player's previous one. Insertion order lets
     * accept evict the earliest-inserted key once 128 entries exist. Entries leave only through
     * render's expiry, that eviction, or a clear.
     */
    private static final Map<UUID, Slash> ACTIVE = new LinkedHashMap<>();
    /**
     * Last client level seen by sync, compared by reference rather than by equality.
     */
    private static ClientLevel level;

    /**
     * All geometry is fixed at creation; only stopped and end change, and they are set when the
     * finisher arrives.
     */
    private static final class Slash {
        final long start;
        final Vec3 origin;
        final Vec3 direction;
        final Vec3 side;
        final Vec3 span;
        final boolean vertical;
        /**
         * -1 means the slash is still travelling; otherwise this holds the tick of the finisher.
         */
        long stopped = -1L;
        Vec3 end;

        Slash(long start, Vec3 origin, Vec3 direction, boolean vertical) {
            this.vertical = vertical;
            this.start = start;
            this.origin = origin;
            this.direction = direction.m_82541_();
            // The vertical component of the raw look is dropped here. For a look pointing straight
            // up or down this vector is near zero, so the fixed axis below is used instead.
            Vec3 right = new Vec3(direction.f_82481_, 0, -direction.f_82479_);
            this.side = right.m_82556_() < 1.0E-3 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
            // Vertical slashes spread across the plane formed from direction and side; horizontal
            // ones spread along side.
            this.span = vertical ? this.direction.m_82537_(this.side).m_82541_() : this.side;
        }
    }

    private static void sync() {
        ClientLevel current = Minecraft.m_91087_().f_91073_;
        if (level != current) {
            ACTIVE.clear();
            level = current;
        }
    }

    public static void accept(UUID player, int type, long tick, Vec3 position, Vec3 look) {
        sync();
        if (level == null) return;
        if (type == HellforgedSlash.SPAWN || type == HellforgedSlash.VERTICAL_SPAWN) {
            // Eviction happens before insertion so the map never grows past 128, and it runs even
            // when this player already has an entry.
            if (ACTIVE.size() >= 128) ACTIVE.remove(ACTIVE.keySet().iterator().next());
            ACTIVE.put(player, new Slash(tick, position, look, type == HellforgedSlash.VERTICAL_SPAWN));
        } else {
            Slash slash = ACTIVE.get(player);
            if (slash != null) {
                slash.stopped = tick;
                slash.end = position;
                AxePhotonVfx.burst(position, true, 24);
            }
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) return;
        sync();
        // Runs only on even level ticks, halving particle output.
        if (level == null || level.m_46467_() % 2L != 0L) return;
        for (Slash slash : ACTIVE.values()) {
            long age = level.m_46467_() - slash.start;
            // Bursts stop at the finisher or after 16 ticks; for example, a slash starting at tick
            // 100 bursts on the even ticks from 100 to 116.
            if (slash.stopped >= 0L || age < 0L || age > 16L) continue;
            Vec3 edge = slash.origin.m_82549_(slash.direction.m_82490_(age * HellforgedSlash.SPEED));
            // The two bursts mark both tips of the blade, 1.4 out for vertical slashes and 1.7 out
            // for horizontal ones.
            AxePhotonVfx.burst(edge.m_82549_(slash.span.m_82490_(slash.vertical ? -1.4 : -1.7)), true, 3);
            AxePhotonVfx.burst(edge.m_82549_(slash.span.m_82490_(slash.vertical ? 1.4 : 1.7)), true, 3);
        }
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
        level = null;
    }

    @net.minecraftforge.eventbus.api.SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        sync();
        if (level == null || ACTIVE.isEmpty()) return;
        double now = level.m_46467_() + event.getPartialTick();
        // Expiry uses fractional time: a slash lives at most 26 ticks, or only 7 ticks past its
        // finisher if that limit comes sooner.
        ACTIVE.values().removeIf(s -> now - s.start > 26 || s.stopped >= 0L && now - s.stopped > 7);
        Minecraft mc = Minecraft.m_91087_();
        MultiBufferSource.BufferSource source = mc.m_91269_().m_110104_();
        VertexConsumer buffer = source.m_6299_(ENERGY);
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        // The push and the negative camera translation let slash geometry be given in world
        // coordinates; the pose is popped before the flush.
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        for (Slash slash : ACTIVE.values()) {
            float age = (float) Math.max(0.0, now - slash.start);
            // Example: a slash stopped at tick 110, with now at 114.5, gives life 1 − 4.5/7 ≈
            // 0.36.
            float life = slash.stopped < 0L
                    ? 1.0f
                    : 1.0f - Mth.m_14036_((float) (now - slash.stopped) / 7.0f, 0.0f, 1.0f);
            // Until the finisher, the front grows by SPEED per tick, capped at RANGE. Afterwards
            // it stays fixed at the end position, measured along direction.
            double reach = slash.end == null
                    ? Math.min(HellforgedSlash.RANGE, age * HellforgedSlash.SPEED)
                    : slash.end.m_82546_(slash.origin).m_82526_(slash.direction);
            // Distant slashes are skipped here, but they were still included in the expiry pass
            // above.
            if (slash.origin.m_82557_(camera) > 16384.0) continue;
            // Two faint trailing echoes behind the main crescent
            for (int echo = 2; echo >= 0; echo--) {
                // Echoes sit 0.62 apart behind the front and are drawn farthest first. With a
                // reach of 5, the tips fall at 3.76, 4.38 and 5.0, each clamped at 0.
                double tip = Math.max(0.0, reach - echo * 0.62);
                float opacity = life * (echo == 0 ? 1.0f : echo == 1 ? 0.23f : 0.09f);
                crescent(pose, buffer, slash.origin.m_82549_(slash.direction.m_82490_(tip)),
                        slash.direction, slash.span, slash.vertical ? slash.side : new Vec3(0.0, 1.0, 0.0),
                        slash.vertical, age, opacity, echo == 0);
            }
        }
        pose.m_85849_();
        source.m_109912_(ENERGY);
    }

    /**
     * t runs from -1 to 1 across the blade. The ends bow backwards by 0.9 t², and a ripple that
     * vanishes at both ends moves points vertically. At t = 1 with radius 2.4, the point lies 2.4
     * along side and 0.9 back; at t = 0, only the ripple moves it.
     */
    private static Vec3 arc(Vec3 center, Vec3 direction, Vec3 side, double t, float age, double radius) {
        double ramp = t * radius;
        double backing = 0.9 * t * t;
        double pulse = 0.035 * Math.sin(t * 19.0 + age * 0.8) * (1.0 - t * t);
        return center.m_82549_(side.m_82490_(ramp))
                .m_82549_(direction.m_82490_(-backing))
                .m_82520_(0.0, pulse, 0.0);
    }

    private static void crescent(PoseStack pose, VertexConsumer buffer, Vec3 center,
            Vec3 direction, Vec3 side, Vec3 aside, boolean vertical, float age, float opacity, boolean detailed) {
        // The 40 segments step t by 0.05 from -1 to 1. tip follows (1 − t²)^0.55, so thickness is
        // zero at the ends and largest in the middle.
        for (int sample = 0; sample < 40; sample++) {
            double t = sample / 20.0 - 1.0;
            double nextT = (sample + 1) / 20.0 - 1.0;
            double tip = Math.pow(Math.max(0.0, 1.0 - t * t), 0.55);
            Vec3 a = arc(center, direction, side, t, age, vertical ? 1.7 : 2.4);
            Vec3 b = arc(center, direction, side, nextT, age, vertical ? 1.7 : 2.4);
            // Each segment gets five layered ribbons. Three are thickened along direction: a wide
            // faint glow set back by 0.22 tip, a body and a thin core. Two are thickened along
            // aside. The small added constants stop the ends collapsing to zero width.
            NecroVisuals.ribbon(pose, buffer, a.m_82546_(direction.m_82490_(0.22 * tip)),
                    b.m_82546_(direction.m_82490_(0.22 * tip)), direction.m_82490_(0.42 * tip),
                    0x21f55d, 0.19f * opacity);
            NecroVisuals.ribbon(pose, buffer, a, b, direction.m_82490_(0.105 * tip + 0.006),
                    0x6cff32, 0.88f * opacity);
            NecroVisuals.ribbon(pose, buffer, a, b, direction.m_82490_(0.024 * tip + 0.003),
                    0xeaffb0, opacity);
            NecroVisuals.ribbon(pose, buffer, a, b, aside.m_82490_(0.28 * tip + 0.003),
                    0x36ff58, 0.20f * opacity);
            NecroVisuals.ribbon(pose, buffer, a, b, aside.m_82490_(0.055 * tip + 0.002),
                    0xc4ff72, 0.90f * opacity);
        }
        // Only the front crescent gets the lightning chains; its echoes return here.
        if (!detailed) return;
        for (int chain = 0; chain < 17; chain++) {
            // The 17 chains span t from about -0.94 to 0.94. strength scales their length and
            // drop, shrinking toward the blade ends.
            double t = (chain - 8) / 8.5;
            double strength = 1.0 - t * t;
            Vec3 previous = arc(center, direction, side, t, age, vertical ? 1.7 : 2.4);
            double jag = (0.7 + 0.5 * Math.sin(chain * 2.9 + age * 0.32)) * strength;
            // Four links trail each chain back along direction by up to jag and wobble sideways
            // and vertically. Each link narrows toward 0.004 width and fades toward a fifth of the
            // opacity.
            for (int link = 1; link <= 4; link++) {
                double along = link / 4.0;
                Vec3 next = arc(center, direction, side, t, age, vertical ? 1.7 : 2.4)
                        .m_82546_(direction.m_82490_(jag * along))
                        .m_82549_(side.m_82490_(Math.sin(age * 0.9 + chain + link * 1.6) * 0.09 * along))
                        .m_82520_(0.0, Math.sin(chain * 3 + age * 0.5) * 0.55 * along * strength, 0.0);
                Vec3 size = new Vec3(0.0, 0.065 * (1.0 - along) + 0.004, 0.0)
                        .m_82549_(side.m_82490_(0.025 * (1.0 - along)));
                NecroVisuals.ribbon(pose, buffer, previous, next, size, 0x90ff38,
                        (float) (opacity * (1.0 - along * 0.8)));
                previous = next;
            }
        }
    }
}
