/*
 * Records footprints in client ticks and draws them as fading quads during level rendering. tick()
 * prunes expired prints, rescans nearby bleeding mobs every few ticks, and calls step() for
 * qualifying players and mobs. step() keeps a per-entity Stride, raycasts below an alternating
 * foot and appends a Print to a bounded deque. render() draws every print at the AFTER_PARTICLES
 * stage, relative to the camera. Each print's tint goes through static fields that render() sets
 * before calling quad(). clear() resets all shared state.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.common.Bonding;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fading footprints on the ground: bonded players below half health leave
 * tinted prints, and bleeding mobs nearby leave red tracks. Prints are drawn
 * as flat world-space quads, tinted at draw time.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class Footprints {
    /**
     * Lifetime in game ticks. A print is pruned once its age reaches 60, and its alpha fades
     * linearly to zero over the same span.
     */
    public static final int LIFE = 60;
    /**
     * Cap on stored prints; when full, the oldest print is evicted first.
     */
    public static final int MAX = 96;

    /**
     * born is the level game time at placement, and yaw is in radians.
     */
    private record Print(Vec3 point, float yaw, long born, boolean blood) {}

    /**
     * Refreshed only by the periodic scan, holding at most 64 mobs.
     */
    private static final List<Mob> BLEEDERS = new ArrayList<>();
    /**
     * Game time of the last scan; -1 forces a scan on the next tick.
     */
    private static long scanned = -1L;

    /**
     * Per-entity anchor: last is where the stride was last placed or reset, and left flips on
     * every print. lastSound starts at -100 so the first print can play a sound immediately.
     */
    private static final class Stride {
        Vec3 last;
        boolean left;
        long lastSound = -100;

        Stride(Vec3 position) {
            last = position;
        }
    }

    private static final ArrayDeque<Print> PRINTS = new ArrayDeque<>();
    private static final Map<UUID, Stride> STRIDES = new HashMap<>();

    public static int count() {
        return PRINTS.size();
    }

    /**
     * Resetting scanned to -1 makes the next tick rescan at once.
     */
    public static void clear() {
        PRINTS.clear();
        STRIDES.clear();
        BLEEDERS.clear();
        scanned = -1L;
    }

    /**
     * Walks the whole deque (at most MAX entries) on every call.
     */
    public static int bloodCount() {
        return (int) PRINTS.stream().filter(print -> print.blood).count();
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.m_91104_()) {
            return;
        }
        long time = mc.f_91073_.m_46467_();
        // Pruning happens before the local-player check, so prints still expire when there is no
        // local player.
        PRINTS.removeIf(print -> time - print.born >= LIFE);
        if (mc.f_91074_ == null) {
            return;
        }
        // rescan nearby bleeding mobs every 4 ticks (at most 64) and drop strides of entities no longer tracked
        if (scanned < 0 || time - scanned >= 4 || time < scanned) {
            // time < scanned forces a rescan if game time ever goes backwards. Example: scanned
            // 100 skips at time 103 and rescans at 104.
            scanned = time;
            BLEEDERS.clear();
            for (Mob mob : mc.f_91073_.m_6443_(Mob.class, mc.f_91074_.m_20191_().m_82400_(32.0),
                    m -> m.m_6084_() && !m.m_20145_() && BloodVisuals.active(m))) {
                BLEEDERS.add(mob);
                if (BLEEDERS.size() == 64) {
                    break;
                }
            }
            // Every player in the level counts as alive, so only strides of mobs missing from the
            // fresh bleeder list are dropped here.
            Set<UUID> alive = new HashSet<>();
            BLEEDERS.forEach(m -> alive.add(m.m_20148_()));
            mc.f_91073_.m_6907_().forEach(p -> alive.add(p.m_20148_()));
            STRIDES.keySet().removeIf(uuid -> !alive.contains(uuid));
        }
        // bonded players below half health within 32 blocks leave prints
        for (AbstractClientPlayer p : mc.f_91073_.m_6907_()) {
            // Health must be strictly below half: with a maximum of 20, health 10 leaves no print
            // but 9.5 does. Squared distance 1024 means 32 blocks. The else branch drops the
            // stride, so a player who qualifies again starts from a fresh anchor.
            if (Bonding.active(p) && p.m_6084_() && !p.m_5833_() && !p.m_20145_()
                    && !(p.m_21223_() >= p.m_21233_() * 0.5f)
                    && !(p.m_20280_(mc.f_91074_) > 1024)) {
                step(p, false, time);
            } else {
                STRIDES.remove(p.m_20148_());
            }
        }
        // bleeding mobs leave blood tracks
        for (Mob mob : BLEEDERS) {
            // The list is up to 4 ticks old, so each mob is rechecked before it steps.
            if (mob.m_6084_() && !mob.m_213877_() && BloodVisuals.active(mob)) {
                step(mob, true, time);
            }
        }
    }

    // places a print on the block below each stride, alternating feet
    private static void step(LivingEntity p, boolean blood, long time) {
        Minecraft mc = Minecraft.m_91087_();
        // A new stride is anchored at the current position, so the first call sees zero distance
        // and returns.
        Stride stride = STRIDES.computeIfAbsent(p.m_20148_(), uuid -> new Stride(p.m_20182_()));
        double traveled = p.m_20182_().m_82557_(stride.last);
        // Squared distances: being airborne, in water, or a jump over 3 blocks (for example a
        // teleport) re-anchors the stride without placing a print.
        if (!p.m_20096_() || p.m_20072_() || traveled > 9) {
            stride.last = p.m_20182_();
            return;
        }
        // A stride needs about 0.4 blocks. Moving 0.3 gives 0.09 and is skipped; moving 0.45 gives
        // 0.2025 and places a print.
        if (traveled < 0.16) {
            return;
        }
        stride.last = p.m_20182_();
        stride.left = !stride.left;
        float yaw = p.f_20883_ * 0.017453292f;
        // Side offset is m_20205_() times 0.22, capped at 0.18; a value of 0.6 gives 0.132, and
        // the sign follows the foot.
        double side = (stride.left ? 1 : -1) * Math.min(0.18, p.m_20205_() * 0.22);
        // The ray starts 0.25 above the feet and runs 0.8 down, so the surface must lie within
        // 0.55 below the feet.
        Vec3 from = p.m_20182_().m_82520_(Mth.m_14089_(yaw) * side, 0.25, Mth.m_14031_(yaw) * side);
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(from, from.m_82520_(0, -0.8, 0),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Only the top face of a block takes a print; side hits and misses are dropped.
        if (hit.m_6662_() != HitResult.Type.BLOCK || hit.m_82434_() != Direction.UP) {
            return;
        }
        if (PRINTS.size() >= MAX) {
            PRINTS.removeFirst();
        }
        // Raised by 0.008 so the quad does not z-fight with the block surface.
        PRINTS.addLast(new Print(hit.m_82450_().m_82520_(0, 0.008, 0), yaw, time, blood));
        // only players make footstep sounds, at most one every 6 ticks
        if (!blood && p instanceof Player player && time - stride.lastSound >= 6) {
            stride.lastSound = time;
            AbilityLoopAudio.footprint(player, hit.m_82450_());
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Only this stage draws, so prints appear once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || PRINTS.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
        for (Print print : PRINTS) {
            // Prints more than 40 blocks (1600 squared) from the camera are skipped.
            if (print.point.m_82557_(camera) > 1600) {
                continue;
            }
            // Adding the partial tick smooths the fade between ticks.
            float age = mc.f_91073_.m_46467_() - print.born + event.getPartialTick();
            // A normal print at age 30 gets 0.48 × (1 − 0.5) = 0.24. The clamp keeps alpha at 0
            // for any print that outlives LIFE before it is pruned.
            float alpha = (print.blood ? 0.8f : 0.48f) * (1 - Mth.m_14036_(age / LIFE, 0, 1));
            red = print.blood ? 0.52f : 0.22f;
            green = print.blood ? 0.022f : 1f;
            blue = print.blood ? 0.044f : 0.42f;
            pose.m_85836_();
            // Translation is camera-relative, matching the level pose stack at this stage.
            pose.m_85837_(print.point.f_82479_ - camera.f_82479_, print.point.f_82480_ - camera.f_82480_,
                    print.point.f_82481_ - camera.f_82481_);
            // Rotates the local x/z frame by π minus the stored yaw.
            pose.m_252781_(Axis.f_252436_.m_252961_(3.1415927f - print.yaw));
            if (print.blood) {
                // Blood prints shrink to 0.85 in x and z and get two extra splatter quads.
                pose.m_85841_(0.85f, 1, 0.85f);
                quad(pose, out, -0.095f, -0.160f, -0.074f, -0.125f, alpha * 0.55f);
                quad(pose, out, 0.045f, 0.090f, 0.082f, 0.135f, alpha * 0.5f);
            } else {
                quad(pose, out, -0.084f, -0.180f, 0.084f, 0.090f, alpha * 0.18f); // faint halo under the print
            }
            quad(pose, out, -0.060f, -0.150f, 0.060f, -0.020f, alpha); // sole
            quad(pose, out, -0.052f, 0.006f, 0.052f, 0.065f, alpha * 0.85f); // ball of the foot
            for (int i = 0; i < 3; i++) { // three small nubs past the end of the sole
                quad(pose, out, -0.061f + i * 0.042f, -0.180f, -0.031f + i * 0.042f, -0.153f, alpha * 0.8f);
            }
            pose.m_85849_();
        }
        // Finishes the batch for the same render type so the prints are drawn at this stage.
        buffers.m_109912_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
    }

    // tint read by vertex(); set per print so quads need no extra arguments
    private static float red;
    private static float green;
    private static float blue;

    /**
     * Corners follow the order left-back, left-forward, right-forward, right-back, all on the
     * local y = 0 plane.
     */
    private static void quad(PoseStack pose, VertexConsumer out, float left, float back, float right, float forward, float alpha) {
        vertex(pose, out, left, back, alpha);
        vertex(pose, out, left, forward, alpha);
        vertex(pose, out, right, forward, alpha);
        vertex(pose, out, right, back, alpha);
    }

    private static void vertex(PoseStack pose, VertexConsumer out, float x, float z, float alpha) {
        // The fixed UV samples one spot near the texture's corner, so the colour comes from the
        // tint. The light value 15728880 is full brightness, and the normal points straight up.
        out.m_252986_(pose.m_85850_().m_252922_(), x, 0, z)
                .m_85950_(red, green, blue, alpha)
                .m_7421_(0.99609375f, 0.99609375f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0)
                .m_5752_();
    }
}
