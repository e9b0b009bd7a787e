/*
 * Draws each player's pull chain at the AFTER_ENTITIES stage and keeps a per-player cache of where
 * the pulling hand was drawn. capture takes a player's model and pose, turns the palm point into
 * world coordinates and stores it with the level's m_46467_ value. render uses that point as the
 * chain start instead of an estimate from eye height and look direction. The cache empties on
 * logout and on level change, and at most once per m_46467_ value it drops entries older than 3
 * ticks or whose player is gone.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.ChainPull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renders each player's pull chain from the hand to its anchor, with a skull at the tip. */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class ChainPullVisuals {
    /**
     * World-space hand point plus the level's m_46467_ value when it was stored.
     */
    private record Socket(Vec3 at, long tick) {}
    private static final Map<UUID, Socket> SOCKETS = new HashMap<>();
    private static ClientLevel socketLevel;
    /**
     * The m_46467_ value of the last prune; Long.MIN_VALUE makes the next sync prune.
     */
    private static long pruned = Long.MIN_VALUE;

    public static void clear() {
        SOCKETS.clear(); socketLevel = null; pruned = Long.MIN_VALUE;
    }

    private static void syncSockets() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // A changed or null level empties the cache first, so hand points from the previous level
        // are dropped before this one uses them.
        if (socketLevel != level) { clear(); socketLevel = level; }
        if (level == null || pruned == level.m_46467_()) return;
        pruned = level.m_46467_();
        // An entry stored at tick 100 survives prunes through tick 103 and is removed at 104. An
        // entry whose UUID no longer resolves to a player in the level goes at the first prune.
        SOCKETS.entrySet().removeIf(e -> pruned - e.getValue().tick > 3
            || level.m_46003_(e.getKey()) == null);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    /** Records the world position of the pulling hand for the current frame. */
    public static void capture(
        AbstractClientPlayer p, PoseStack pose,
        SpawnSuitModel model, float partial) {
        syncSockets();
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is stored while the pull weight is zero, and once 24 players are cached only
        // those already present are updated, so the map stays bounded.
        if (PullAnimation.weight(p, partial) <= 0.0F
            || (SOCKETS.size() >= 24 && !SOCKETS.containsKey(p.m_20148_()))) return;
        // Skipped when this player is the camera entity and the m_92176_().m_90612_() check holds;
        // origin makes the same test and then ignores the cache.
        if (mc.m_91288_() == p
            && mc.f_91066_.m_92176_().m_90612_()) return;
        pose.m_85836_();
        if (PullAnimation.left(p)) model.translateToPalm(HumanoidArm.LEFT, pose);
        else model.f_102811_.m_104299_(pose);
        // Transforming the zero vector gives the hand point in the pose's space, and the pose is
        // restored right after so the caller's stack is left as it was.
        Vector3f point = pose.m_85850_().m_252922_()
            .transformPosition(new Vector3f());
        pose.m_85849_();
        // The point is rotated by the camera rotation plus a half turn about Y and then offset by
        // the camera position, giving world coordinates.
        new Quaternionf(mc.f_91063_.m_109153_(
        ).m_253121_()).rotateY(3.1415927F).transform(point);
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        Vec3 at = new Vec3(point).m_82549_(cam);
        // Points more than 3 from the player's position raised by 60 percent of m_20206_ (squared
        // distance above 9) are discarded, leaving any earlier socket in place.
        if (at.m_82557_(p.m_20318_(partial).m_82520_(0.0, p.m_20206_() * 0.6, 0.0)) > 9.0) return;
        SOCKETS.put(p.m_20148_(), new Socket(at, p.m_9236_().m_46467_()));
    }

    /**
     * Does not prune by itself, so the stored point may be up to 3 ticks old.
     */
    public static boolean socketReady(Player p) { return SOCKETS.containsKey(p.m_20148_()); }

    /**
     * Returns the cached hand point when there is one, else the computed fallback; for the camera
     * entity under capture's view check the fallback is always used.
     */
    private static Vec3 origin(Player p, Vec3 fallback) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91288_() == p && mc.f_91066_.m_92176_().m_90612_())
            return fallback;
        Socket s = SOCKETS.get(p.m_20148_());
        return s == null ? fallback : s.at;
    }

    /** Single link mesh, reused for every link of every chain. */
    private static final SuitMesh LINK = link();
    /**
     * DIRECTION and ROTATION are shared scratch objects overwritten for each link, so render must
     * not run concurrently or re-enter itself.
     */
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static final Vector3f DIRECTION = new Vector3f();
    private static final Quaternionf ROTATION = new Quaternionf();

    private static SuitMesh link() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.link(0, 0, 0, 0, 1, 0, 0, 0.50F, 1.35F, 0.15F, 0xA9BBBA);
        return b.build();
    }

    @SubscribeEvent public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        syncSockets();
        if (mc.f_91073_ == null) return;
        Vec3 camera = e.getCamera().m_90583_();
        PoseStack pose = e.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        float partial = e.getPartialTick();
        int owners = 0;
        for (AbstractClientPlayer p
             : mc.f_91073_.m_6907_()) {
            float retract = ClientCombatState.cooldown(p, "PullRetract", partial);
            // A chain is drawn while ChainPull.active holds or the PullRetract cooldown is
            // positive, and only within 80 of the camera (squared 6400).
            if (!ChainPull.active(p) && retract <= 0.0F
                || p.m_20238_(camera) > 80 * 80) continue;
            // Only the first 24 players passing the filters are drawn each frame.
            if (owners++ >= 24) break;
            // elapsed adds ClientCombatState.since to the stored PullAge and drives both the
            // extension and the whip phase.
            float elapsed = Bonding.data(p).m_128451_("PullAge") + ClientCombatState.since(p, partial);
            float launch = Bonding.data(p).m_128451_("PullLaunch");
            Vec3 look = p.m_20252_(partial);
            // Horizontal perpendicular of the look vector. Left pulls shift the start 0.40 along
            // its negative and right pulls along it. The start moves forward as cast rises and
            // back as yank rises.
            Vec3 right = new Vec3(-look.f_82481_, 0, look.f_82479_).m_82541_();
            Vec3 start = p.m_20318_(partial).m_82520_(0, p.m_20192_() - 0.30, 0)
                .m_82549_(right.m_82490_(PullAnimation.left(p) ? -0.40 : 0.40))
                .m_82549_(look.m_82490_(0.30 + 0.35 * PullAnimation.cast(p, partial)
                - 0.20 * PullAnimation.yank(p, partial)));
            // Right-hand pulls replace that estimate with a point from the interpolated body yaw,
            // converted to radians: 82 percent of height, 0.31 sideways and 0.06 forward.
            if (!PullAnimation.left(p)) {
                float yaw = Mth.m_14189_(partial,
                    p.f_20884_, p.f_20883_) * 0.017453292F;
                Vec3 bodyRight = new Vec3(-Mth.m_14089_(yaw), 0.0, -Mth.m_14031_(yaw));
                start = p.m_20318_(partial).m_82520_(0, p.m_20206_() * 0.82, 0)
                    .m_82549_(bodyRight.m_82490_(0.31)).m_82549_(look.m_82490_(0.06));
            }
            start = origin(p, start);
            Vec3 anchor = ChainPull.anchor(p);
            // The divisor is at least 1, so a zero PullLaunch cannot divide by zero; e.g. elapsed
            // 3 with launch 6 gives 0.5.
            float extend = Mth.m_14036_(elapsed / Math.max(1.0F, launch), 0.0F, 1.0F);
            // After the pull ends the length scales by retract / 6; at retract 3 a fully extended
            // chain draws at half length.
            if (!ChainPull.active(p)) extend *= retract / 6.0F;
            Vec3 end = start.m_165921_(anchor, extend);
            double length = start.m_82554_(end);
            if (length < 0.05) continue;
            // One link per 0.16 of length, between 2 and 112, and the loop draws links + 1 of them
            // from t = 0 to 1 inclusive; e.g. length 1.0 gives 6, so 7 are drawn.
            int links = Math.min(112, Math.max(2, (int) (length / 0.16)));
            int chainLight = ChainGlow.light(p,
                LevelRenderer.m_109541_(mc.f_91073_, p.m_20183_()));
            float chainRed = ChainGlow.red(p),
                chainGreen = ChainGlow.green(p), chainBlue = ChainGlow.blue(p);
            // Slack is 0.545 at zero extension and 0.045 at full extension, so the chain always
            // keeps a slight droop.
            float slack = (1.0F - extend) * 0.50F + 0.045F;
            VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(
                SpawnSuitRenderer.TEXTURE));
            pose.m_85836_();
            // The chain is placed relative to the camera here, and every later offset is measured
            // from start.
            pose.m_85837_(start.f_82479_ - camera.f_82479_, start.f_82480_ - camera.f_82480_,
                start.f_82481_ - camera.f_82481_);
            Vec3 delta = end.m_82546_(start);
            for (int i = 0; i <= links; i++) {
                float t = (float) i / links;
                // Sag is a sine droop over t. Whip is a travelling wave whose amplitude falls to
                // zero at full extension.
                double sag = -Math.sin(t * Math.PI) * slack;
                double whip = Math.sin(t * 15.0F - elapsed * 0.8) * (1.0F - extend) * 0.12;
                // The y term adds the t-derivative of the sag, -π·cos(π·t)·slack, so each link
                // lines up with the drooping curve; whip is not included in the direction.
                DIRECTION.set((float) delta.f_82479_,
                    (float) (delta.f_82480_ - Math.cos(t * Math.PI) * Math.PI * slack),
                    (float) delta.f_82481_).normalize();
                ROTATION.rotationTo(UP, DIRECTION);
                pose.m_85836_();
                pose.m_85837_(delta.f_82479_ * t + whip, delta.f_82480_ * t + sag,
                    delta.f_82481_ * t);
                pose.m_252781_(ROTATION);
                // Odd links get an extra quarter turn about f_252436_ after alignment, alternating
                // link planes.
                pose.m_252781_(Axis.f_252436_.m_252961_((i & 1) * 1.5708F));
                LINK.render(pose, out, chainLight,
                    OverlayTexture.f_118083_, chainRed, chainGreen,
                    chainBlue, 1.0F);
                pose.m_85849_();
            }
            pose.m_85836_();
            // The skull is drawn at the chain end at 0.45 scale, with the player's cosmetic skull
            // model and its buffer.
            pose.m_85837_(delta.f_82479_, delta.f_82480_, delta.f_82481_);
            pose.m_85841_(0.45F, 0.45F, 0.45F);
            CosmeticVisuals.chainSkull(p).render(pose,
                CosmeticVisuals.chainSkullBuffer(p, buffers), chainLight,
                OverlayTexture.f_118083_,
                chainRed, chainGreen, chainBlue, 1.0F);
            pose.m_85849_();
            pose.m_85849_();
        }
    }
}
