/*
 * Renders the client side of an ability whose state is read from per-player tag data through
 * Bonding and Hellbreaker. The public curve methods turn the ability's age into blend weights that
 * other renderers can query. hands and firstPerson draw the arms and palm energy in third and
 * first person. The tick handler builds one Wave per player when the tag reports an impact,
 * running the level ray casts once. render then draws each wave for up to 24 ticks from those
 * stored samples. WAVES and level are shared static state and are cleared together whenever the
 * client level changes.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.Hellbreaker;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class HellbreakerVisuals {
    /**
     * Both render types use the same texture. ENERGY is batched and flushed by render, and METAL
     * is used for the link meshes drawn in hands.
     */
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    private static final RenderType METAL = RenderType.m_110458_(SpawnSuitRenderer.TEXTURE);
    /**
     * A single link mesh is built once and reused for every ring piece drawn in hands.
     */
    private static final SuitMesh LINK = link();
    /**
     * Keyed by player UUID, so each player has at most one wave. Insertion order lets tick evict
     * the earliest-inserted entry when the cap is hit. Replacing an existing key keeps its
     * original position.
     */
    private static final Map<UUID, Wave> WAVES = new LinkedHashMap<>();
    private static ClientLevel level;

    /**
     * Seventeen rays span the 60 degree fan, which puts them 60/16 = 3.75 degrees apart.
     */
    private static final int ANGLES = 17;
    /**
     * Eleven ground samples per ray, taken 2 blocks apart, cover distances 0 through 20.
     */
    private static final int STEPS = 11;

    private HellbreakerVisuals() {}

    private static SuitMesh link() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        b.link(0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.29f, 0.56f, 0.10f, 0xaabbb1);
        return b.build();
    }

    /**
     * Called from both tick and render, so waves recorded in one level are dropped as soon as the
     * client level changes or becomes null.
     */
    private static void ensure() {
        ClientLevel l = Minecraft.m_91087_().f_91073_;
        if (level != l) {
            level = l;
            WAVES.clear();
        }
    }

    /**
     * The position is converted to a BlockPos, and both level checks must pass before any clip is
     * run there.
     */
    private static boolean loaded(Vec3 at) {
        return level.m_46805_(BlockPos.m_274446_(at)) && level.m_6857_().m_61937_(BlockPos.m_274446_(at));
    }

    /**
     * Returns the passed yaw unchanged when the ability is inactive or the stored direction is
     * near zero.
     */
    public static float bodyYaw(Player p, float bodyYaw, float partial) {
        if (!Hellbreaker.active(p)) {
            return bodyYaw;
        }
        CompoundTag t = Bonding.data(p);
        double x = t.m_128459_("HellbreakerDirX");
        double z = t.m_128459_("HellbreakerDirZ");
        if (x * x + z * z < 1.0e-8) {
            return bodyYaw;
        }
        // Converts the stored horizontal direction to degrees. For example, x=0, z=1 gives 0 and
        // x=1, z=0 gives -90.
        float target = (float) (Math.atan2(-x, z) * 180.0 / Math.PI);
        float age = Hellbreaker.age(p, partial);
        // The weight ramps in over the first 5 ticks. The fade factor's argument runs from 0 to 1
        // between ages 48 and 60, the same fade used by the other curves.
        float f = ClientCombatState.ease(age / 5.0f) * (1.0f - ClientCombatState.ease((age - 48.0f) / 12.0f));
        // Blends from the incoming body yaw toward the target by weight f.
        return Mth.m_14189_(f, bodyYaw, target);
    }

    public static float growth(Player p, float partial) {
        if (!Hellbreaker.active(p)) {
            return 0.0f;
        }
        float age = Hellbreaker.age(p, partial);
        // Same shape as bodyYaw, but the rise stretches over 20 ticks.
        return ClientCombatState.ease(age / 20.0f) * (1.0f - ClientCombatState.ease((age - 48.0f) / 12.0f));
    }

    public static float absorbed(Player p, float partial) {
        if (!Hellbreaker.active(p)) {
            return 0.0f;
        }
        float age = Hellbreaker.age(p, partial);
        // Rises over 18 ticks. hands draws the shrinking link rings while this value is strictly
        // between 0 and 0.999.
        return ClientCombatState.ease(age / 18.0f) * (1.0f - ClientCombatState.ease((age - 48.0f) / 12.0f));
    }

    public static float crouch(Player p, float partial) {
        if (!Hellbreaker.active(p)) {
            return 0.0f;
        }
        float age = Hellbreaker.age(p, partial);
        // The argument starts rising at age 40 and reaches 1 at age 44, a short dip before the
        // shared fade from 48.
        return ClientCombatState.ease((age - 40.0f) / 4.0f) * (1.0f - ClientCombatState.ease((age - 48.0f) / 12.0f));
    }

    private static float energy(Player p, float partial) {
        float age = Hellbreaker.age(p, partial);
        // Rises between ages 20 and 40, then falls away between 44 and 49. It is zero whenever the
        // ability is inactive.
        return Hellbreaker.active(p)
                ? ClientCombatState.ease((age - 20.0f) / 20.0f) * (1.0f - ClientCombatState.ease((age - 44.0f) / 5.0f))
                : 0.0f;
    }

    private static void palm(PoseStack pose, MultiBufferSource buffers, Player p, float partial) {
        float e = energy(p, partial);
        // Skips the buffer request and pose changes entirely while there is no energy.
        if (e <= 0.0f) {
            return;
        }
        pose.m_85836_();
        // Flips the pose half a turn about one axis before drawing the aura and flames. Both
        // effects grow with e: at e = 1 their last arguments are 0.25 and 0.28.
        pose.m_252781_(Axis.f_252529_.m_252961_((float) Math.PI));
        VertexConsumer out = buffers.m_6299_(ENERGY);
        NecroVisuals.aura(pose, out, p.f_19797_ + partial, e, 0.15f + e * 0.10f);
        NecroVisuals.volatileFlames(pose, out, p.f_19797_ + partial, e, 0.20f + e * 0.08f);
        pose.m_85849_();
    }

    public static void hands(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer p, SpawnSuitModel m,
                             float partial) {
        if (!Hellbreaker.active(p)) {
            return;
        }
        float absorb = absorbed(p, partial);
        for (int side = 0; side < 2; side++) {
            HumanoidArm arm = side == 0 ? HumanoidArm.RIGHT : HumanoidArm.LEFT;
            // Rings appear only mid-absorption. At absorb 0.5 each piece sits at radius 0.11 and
            // is drawn at half scale, and the ring collapses toward the arm as absorb nears 1.
            if (absorb > 0.0f && absorb < 0.999f) {
                pose.m_85836_();
                (side == 0 ? m.f_102811_ : m.f_102812_).m_104299_(pose);
                (side == 0 ? m.rightForearm : m.leftForearm).m_104299_(pose);
                for (int i = 0; i < 18; i++) {
                    // Angles 0.83 radians apart spiral the 18 pieces around the arm. The absorb
                    // term spins the whole ring as absorption progresses.
                    float a = i * 0.83f + absorb * 8.0f;
                    float r = (1.0f - absorb) * 0.22f;
                    pose.m_85836_();
                    // Pieces also climb along the forearm, 0.017 apart per index. This height
                    // shrinks to zero along with the radius.
                    pose.m_85837_(Math.cos(a) * r, (1.0f - absorb) * (0.02 + i * 0.017), Math.sin(a) * r);
                    pose.m_252781_(Axis.f_252529_.m_252961_((float) (Math.PI / 2.0)));
                    pose.m_252781_(Axis.f_252436_.m_252961_(a));
                    pose.m_85841_(1.0f - absorb, 1.0f - absorb, 1.0f - absorb);
                    LINK.render(pose, buffers.m_6299_(METAL), 0xf000f0,
                            OverlayTexture.f_118083_, 1.0f, 0.9f, 0.9f, 1.0f);
                    pose.m_85849_();
                }
                pose.m_85849_();
            }
            pose.m_85836_();
            // The palm energy is drawn for both sides on every call, even when no ring is shown.
            m.translateToPalm(arm, pose);
            palm(pose, buffers, p, partial);
            pose.m_85849_();
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void firstPerson(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        // Any failed condition leaves vanilla hand rendering untouched. Once all conditions pass,
        // the event is cancelled for both hands.
        if (p == null || mc.m_91288_() != p || !p.m_6084_() || p.m_5833_()
                || !Hellbreaker.active(p) || !Bonding.visible(p) || ClientAbilities.hidden(p)) {
            return;
        }
        event.setCanceled(true);
        // Only the main-hand pass draws, and it draws both arms, so the off-hand event is
        // cancelled without drawing anything.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        float partial = event.getPartialTick();
        float age = Hellbreaker.age(p, partial);
        float raise = ClientCombatState.ease(age / 20.0f);
        float slam = ClientCombatState.ease((age - 40.0f) / 4.0f);
        float fade = 1.0f - ClientCombatState.ease((age - 48.0f) / 12.0f);
        // e lifts the arms as the ability starts and drops out during the slam. drive takes over
        // from age 40, pushing the hands down and forward.
        float e = raise * (1.0f - slam) * fade;
        float drive = slam * fade;
        // side takes the values -1 and then 1, mirroring the x offsets for each arm.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 elbow = new Vec3(side * (0.65 + 0.10 * e), -0.65 + 0.82 * e - 0.12 * drive,
                    -0.18 - 0.12 * e);
            Vec3 hand = new Vec3(side * (0.42 + 0.02 * e), -0.36 + 0.72 * e - 0.32 * drive,
                    -0.60 - 0.16 * e - 0.45 * drive);
            Vec3 d = hand.m_82546_(elbow);
            PoseStack pose = event.getPoseStack();
            pose.m_85836_();
            pose.m_85837_(elbow.f_82479_, elbow.f_82480_, elbow.f_82481_);
            // point the forearm's local +Y axis from the elbow towards the hand
            pose.m_252781_(new Quaternionf().rotationTo(
                    new Vector3f(0.0f, 1.0f, 0.0f),
                    new Vector3f((float) d.f_82479_, (float) d.f_82480_, (float) d.f_82481_).normalize()));
            // The arm thickens by up to 12 percent with growth.
            float flex = 1.0f + 0.12f * growth(p, partial);
            // The Y scale stretches the forearm so that a local length of 0.375 spans the actual
            // elbow-to-hand distance.
            pose.m_85841_(flex, (float) (d.m_82553_() / 0.375), flex);
            CosmeticVisuals.renderForearm(p, side > 0, pose, event.getMultiBufferSource(),
                    event.getPackedLight(), partial);
            // Moves to the far end of the stretched forearm, nudged inward by 0.0625, so the palm
            // effect sits at the hand.
            pose.m_252880_(side > 0 ? -0.0625f : 0.0625f, 0.375f, 0.0f);
            palm(pose, event.getMultiBufferSource(), p, partial);
            pose.m_85849_();
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) {
            return;
        }
        ensure();
        if (level == null) {
            return;
        }
        long now = level.m_46467_();
        // Expires waves more than 25 ticks old, and any wave whose time lies ahead of the level
        // clock, such as after a time change.
        WAVES.entrySet().removeIf(v -> now - v.getValue().at > 25 || now < v.getValue().at);
        for (AbstractClientPlayer player : level.m_6907_()) {
            CompoundTag t = Bonding.data(player);
            long at = t.m_128454_("HellbreakerWaveAt");
            // A player qualifies only while the impact flag is set and a wave time exists that is
            // at most 24 ticks old.
            if (!t.m_128471_("HellbreakerImpact") || !t.m_128441_("HellbreakerWaveAt")
                    || now - at > 24 || now < at) {
                continue;
            }
            Wave old = WAVES.get(player.m_20148_());
            // The same impact time is seen on every tick of the wave, so it is only built once.
            // The level ray casts run in the Wave constructor.
            if (old != null && old.at == at) {
                continue;
            }
            // drop the oldest wave once the cap is reached
            if (WAVES.size() >= 24) {
                // The first key in insertion order is removed, keeping the map at 24 entries or
                // fewer.
                WAVES.remove(WAVES.keySet().iterator().next());
            }
            WAVES.put(player.m_20148_(), new Wave(player, at));
        }
    }

    /** Ground samples along a 60 degree fan of rays from the impact point, plus the free reach of each ray. */
    private static final class Wave {
        /**
         * The impact tick. render measures wave age from it.
         */
        final long at;
        /**
         * Read from the player's tag at construction, not from the player's current position.
         */
        final Vec3 origin;
        final Vec3 forward;
        /**
         * forward turned a quarter turn in the horizontal plane. Rays combine forward and right by
         * the cosine and sine of their angle.
         */
        final Vec3 right;
        /**
         * Entries stay null where the area was not loaded or no upward-facing floor was found.
         */
        final Vec3[][] ground = new Vec3[ANGLES][STEPS];
        /**
         * The free distance along each ray before hitting a collider, between 0 and RANGE.
         */
        final double[] limit = new double[ANGLES];

        Wave(Player p, long at) {
            this.at = at;
            CompoundTag t = Bonding.data(p);
            origin = new Vec3(t.m_128459_("HellbreakerX"), t.m_128459_("HellbreakerY"),
                    t.m_128459_("HellbreakerZ"));
            Vec3 f = new Vec3(t.m_128459_("HellbreakerDirX"), 0.0, t.m_128459_("HellbreakerDirZ"));
            // Falls back to +Z when no usable direction was stored, so normalising never divides
            // by a near-zero length.
            forward = f.m_82556_() < 1.0e-8 ? new Vec3(0.0, 0.0, 1.0) : f.m_82541_();
            right = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
            for (int i = 0; i < ANGLES; i++) {
                // Maps index 0 to -30 degrees, index 8 to 0, and index 16 to +30 degrees.
                double a = (i / (double) (ANGLES - 1) - 0.5) * Math.PI / 3.0;
                Vec3 ray = forward.m_82490_(Math.cos(a)).m_82549_(right.m_82490_(Math.sin(a)));
                // Starts 0.20 above the origin so the reach test does not clip the floor at the
                // impact point.
                Vec3 start = origin.m_82520_(0.0, 0.20, 0.0);
                Vec3 end = start.m_82549_(ray.m_82490_(Hellbreaker.RANGE));
                // An unloaded start or end point gives the ray zero reach, and its ground samples
                // are also skipped.
                if (!loaded(start) || !loaded(end)) {
                    limit[i] = 0.0;
                    continue;
                }
                BlockHitResult clip = level.m_45547_(new ClipContext(start, end,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
                limit[i] = clip.m_6662_() == HitResult.Type.MISS ? Hellbreaker.RANGE
                        : Math.max(0.0, clip.m_82450_().m_82546_(start).m_82526_(ray) - 0.04);
                for (int j = 0; j < STEPS; j++) {
                    Vec3 spot = origin.m_82549_(ray.m_82490_(j * 2.0));
                    if (!loaded(spot)) {
                        continue;
                    }
                    // Casts a vertical segment from 1.4 above to 2.5 below each sample spot, so
                    // the samples follow steps and slopes within that span.
                    BlockHitResult floor = level.m_45547_(new ClipContext(spot.m_82520_(0.0, 1.4, 0.0),
                            spot.m_82520_(0.0, -2.5, 0.0), ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, p));
                    if (floor.m_6662_() == HitResult.Type.BLOCK && floor.m_82434_() == Direction.UP) {
                        // Lifted by 0.045 so the drawn surface sits just above the block face.
                        ground[i][j] = floor.m_82450_().m_82520_(0.0, 0.045, 0.0);
                    }
                }
            }
        }
    }

    // interpolates between ground samples; null where a sample is missing or the step is too tall
    private static Vec3 ground(Wave w, int a, double r) {
        // Samples are 2 blocks apart. For example, r = 5 gives u = 2.5, blending samples 2 and 3
        // half and half. Any r of 20 or more clamps to the last sample.
        double u = Mth.m_14008_(r / 2.0, 0.0, STEPS - 1.0);
        int base = (int) Math.floor(u);
        int next = Math.min(STEPS - 1, base + 1);
        Vec3 x = w.ground[a][base];
        Vec3 y = w.ground[a][next];
        // A height jump above 1.1 between neighbouring samples returns null, so callers leave a
        // gap instead of stretching geometry up a wall.
        return x == null || y == null || Math.abs(x.f_82480_ - y.f_82480_) > 1.1
                ? null : x.m_165921_(y, u - base);
    }

    private static double front(float age, int angle) {
        // The front advances one block per tick of age, capped at RANGE.
        return Math.min(Hellbreaker.RANGE, Math.max(0.0f, age));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        ensure();
        if (level == null || WAVES.isEmpty()) {
            return;
        }
        PoseStack pose = event.getPoseStack();
        // Draws into the shared buffer source and flushes ENERGY at the end, so the geometry is
        // submitted during this stage.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(ENERGY);
        Vec3 camera = event.getCamera().m_90583_();
        pose.m_85836_();
        // Wave points are in world coordinates, so the pose is shifted by the camera position.
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        for (Wave w : WAVES.values()) {
            float age = level.m_46467_() - w.at + event.getPartialTick();
            // 5184 is 72 squared, so waves whose origin is more than 72 blocks from the camera are
            // skipped.
            if (age < 0.0f || age > 24.0f || w.origin.m_82557_(camera) > 5184.0) {
                continue;
            }
            float fade = 1.0f - ClientCombatState.ease((age - 14.0f) / 10.0f);
            // Only the two outermost rays get edge ribbons. Each is split into 12 segments up to
            // the smaller of its reach and the front.
            for (int edge : new int[] {0, ANGLES - 1}) {
                double r = Math.min(w.limit[edge], front(age, edge));
                Vec3 last = ground(w, edge, 0.0);
                // A null sample breaks the ribbon there, and drawing resumes once two consecutive
                // samples exist.
                for (int j = 1; j <= 12; j++) {
                    Vec3 now = ground(w, edge, r * j / 12.0);
                    if (last != null && now != null) {
                        NecroVisuals.ribbon(pose, out, last, now, new Vec3(0, 0.11, 0),
                                0x75ff3c, fade * 0.65f);
                        NecroVisuals.ribbon(pose, out, last, now, new Vec3(0, 0.025, 0),
                                0xedffc0, fade * 0.95f);
                    }
                    last = now;
                }
            }
            for (int i = 0; i < ANGLES - 1; i++) {
                // Each strip between neighbouring rays is capped by the shorter reach, so it never
                // draws past a wall hit by either ray.
                double limit = Math.min(w.limit[i], w.limit[i + 1]);
                double a0 = Math.min(limit, front(age, i));
                double a1 = Math.min(limit, front(age, i + 1));
                for (int band = 0; band < 6; band++) {
                    double t0 = band / 6.0;
                    double t1 = (band + 1) / 6.0;
                    // The filled band trails 5.5 blocks behind the front. For example, a0 = 8
                    // spans distances 2.5 to 8 in six slices.
                    double tailA0 = Math.max(0.0, a0 - 5.5);
                    double tailA1 = Math.max(0.0, a1 - 5.5);
                    Vec3 p00 = ground(w, i, Mth.m_14139_(t0, tailA0, a0));
                    Vec3 p01 = ground(w, i + 1, Mth.m_14139_(t0, tailA1, a1));
                    Vec3 p11 = ground(w, i + 1, Mth.m_14139_(t1, tailA1, a1));
                    Vec3 p10 = ground(w, i, Mth.m_14139_(t1, tailA0, a0));
                    if (p00 == null || p01 == null || p11 == null || p10 == null) {
                        continue;
                    }
                    // The first four slices use one colour at low alpha. The two slices nearest
                    // the front use another colour at higher alpha.
                    quad(pose, out, p00, p01, p11, p10, band < 4 ? 0x34df39 : 0x96ff65,
                            fade * (band < 4 ? 0.065f : 0.22f));
                }
                Vec3 b0 = ground(w, i, a0);
                Vec3 b1 = ground(w, i + 1, a1);
                if (b0 == null || b1 == null) {
                    continue;
                }
                // Wall heights vary with ray index and age through the sine, ranging from 0.4 to
                // 0.82 before fade.
                double h0 = (0.4 + 0.42 * (0.5 + 0.5 * Math.sin(i * 1.87 + age * 0.91))) * fade;
                double h1 = (0.4 + 0.42 * (0.5 + 0.5 * Math.sin((i + 1) * 1.87 + age * 0.91))) * fade;
                // The four vertices form a vertical quad standing on the front edge between the
                // two rays.
                vertex(pose, out, b0, 0x4aff43, fade * 0.55f);
                vertex(pose, out, b1, 0x4aff43, fade * 0.55f);
                vertex(pose, out, b1.m_82520_(0.0, h1, 0.0), 0xb8ff83, fade * 0.12f);
                vertex(pose, out, b0.m_82520_(0.0, h0, 0.0), 0xb8ff83, fade * 0.12f);
                NecroVisuals.ribbon(pose, out, b0, b1, new Vec3(0.0, 0.12, 0.0),
                        0xe5ffad, fade * 0.9f);
                // Unit vector along the front edge, used as the ribbon width for the three spikes.
                Vec3 side = b1.m_82546_(b0).m_82541_();
                for (int s = 0; s < 3; s++) {
                    Vec3 a = b0.m_165921_(b1, (s + 0.5) / 3.0);
                    double top = (0.35 + 0.55 * Math.sin(i * 2.31 + s * 4.2 + age * 0.9)) * fade;
                    // Each spike tip leans 0.15 along the wave direction and rises at least 0.12
                    // even when the sine is negative.
                    Vec3 tip = a.m_82549_(w.forward.m_82490_(0.15))
                            .m_82520_(0.0, Math.max(0.12, top), 0.0);
                    NecroVisuals.ribbon(pose, out, a, tip, side.m_82490_(0.04), 0x68ff38, fade * 0.7f);
                }
            }
        }
        pose.m_85849_();
        buffers.m_109912_(ENERGY);
    }

    private static void quad(PoseStack pose, VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             int rgb, float alpha) {
        vertex(pose, out, a, rgb, alpha);
        vertex(pose, out, b, rgb, alpha);
        vertex(pose, out, c, rgb, alpha);
        vertex(pose, out, d, rgb, alpha);
    }

    private static void vertex(PoseStack p, VertexConsumer out, Vec3 v, int rgb, float a) {
        // Every vertex uses the same fixed texture coordinate, overlay, packed light and an upward
        // normal. Only position, colour and alpha vary, with colour split from the 0xRRGGBB value
        // into 0–1 channels.
        out.m_252986_(p.m_85850_().m_252922_(), (float) v.f_82479_, (float) v.f_82480_, (float) v.f_82481_)
                .m_85950_(((rgb >> 16) & 255) / 255.0f, ((rgb >> 8) & 255) / 255.0f,
                        (rgb & 255) / 255.0f, a)
                .m_7421_(255.0f / 256.0f, 255.0f / 256.0f)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xf000f0)
                .m_252939_(p.m_85850_().m_252943_(), 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }
}
