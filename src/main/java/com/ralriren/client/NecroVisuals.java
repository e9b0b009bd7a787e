/*
 * Draws the glowing necro energy effects for players on the client. There are two kinds: an aura
 * plus flame tendrils at each palm, and world effects for each player. The world effects are a
 * blast beam with an impact burst, a shrinking ground ring while charging, flames around a held
 * charge, and an expanding shockwave shell. Countdown timers and values from the player's bond
 * tag, via timer, power and visualCharge, decide which effects show and how strong they are.
 * renderHands places the palm effects on a supplied model. firstPerson does it by cancelling the
 * hand render and drawing stretched forearms itself. All geometry passes down through ring,
 * softRing, ribbon and quad into rawVertex, which writes coloured vertices into the single ENERGY
 * render type.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.animation.AbilityMotion;
import com.ralriren.client.animation.AxeAnimation;
import com.ralriren.client.boss.EnergyBeam;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Bonding;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.Rooted;
import com.ralriren.common.SuitActions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Forge registers the static methods marked SubscribeEvent below on the client side only, so
 * firstPerson and render need no explicit registration call.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
/**
 * Local and remote necro hand auras, shock charge, shockwaves, blast beams and bursts.
 */
public final class NecroVisuals {

    /**
     * One render type shared by every piece of geometry in this class. render() fetches one
     * consumer for it per frame and calls m_109912_ on it after all players, while the hand paths
     * fetch it from the buffer source they are given.
     */
    private static final RenderType ENERGY =
            RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    /**
     * GREEN is the outer glow tint and CORE the paler inner tint. Both are packed 24-bit colours
     * that rawVertex splits into three channels, with alpha passed separately.
     */
    private static final int GREEN = 0x56ff65;
    private static final int CORE = 0xe5ffac;
    /**
     * Unit-sphere grid built once at class load and only read afterwards; shockwave scales and
     * offsets it for each vertex.
     */
    private static final Vec3[][] SHELL = unitShell();

    /**
     * Rows step latitude from -π/2 at y=0 to +π/2 at y=16, and columns step longitude by x/64 of
     * 6.2831855, so column 64 lands back at the longitude of column 0. The resulting 17 by 65 unit
     * vectors give one extra row and column, so shockwave can read [y+1][x+1] for its 16 by 64
     * cells without wrapping. Example: y=8 gives latitude 0, a vector with y 0 lying in the xz
     * plane.
     */
    private static Vec3[][] unitShell() {
        Vec3[][] result = new Vec3[17][65];

        for (int y = 0; y <= 16; y++) {
            for (int x = 0; x <= 64; x++) {
                double lat = y / 16.0 * Math.PI - Math.PI / 2.0;
                double lon = x / 64.0 * 6.2831855F;
                result[y][x] = new Vec3(
                        Math.cos(lat) * Math.cos(lon),
                        Math.sin(lat),
                        Math.cos(lat) * Math.sin(lon)
                );
            }
        }

        return result;
    }

    private NecroVisuals() {}

    /**
     * Returns the ticks left on a named client timer. ShockRelease gets its own countdown only
     * when shockSpeed exceeds 1. Every other key, and ShockRelease at speed 1 or below, comes from
     * ClientCombatState.cooldown.
     */
    public static float timer(AbstractClientPlayer p, String key, float partial) {
        if (key.equals("ShockRelease")
                && NecroAttacks.shockSpeed(p) > 1) {
            // Elapsed ticks (game time minus ShockReleasedAt, plus partial) are multiplied by the
            // speed before being subtracted, and the result is clamped at 0. Example: speed 2 and
            // 3.5 elapsed ticks leave SHOCK_RELEASE minus 7.
            return Math.max(
                    0.0F,
                    NecroAttacks.SHOCK_RELEASE - (
                            p.m_9236_().m_46467_()
                                    - Bonding.data(p)
                                    .m_128454_(
                                            "ShockReleasedAt"
                                    )
                                    + partial
                    )
                            * NecroAttacks.shockSpeed(p)
            );
        }
        return ClientCombatState.cooldown(
                p,
                key,
                partial
        );
    }

    /**
     * Maps the current ability state to the intensity that gates every hand effect. A held ability
     * charge whose id does not end with hell_jump comes first, then a running ShockCharge.
     * Otherwise the result is the larger remaining fraction of the BlastPose and ShockRelease
     * windows, which shrinks as those timers run out.
     */
    public static float power(
            AbstractClientPlayer p, float partial
    ) {
        // The charge fraction is mapped onto 0.35 to 1, so a charge that has just started already
        // glows at 0.35; a fraction of 0.5 gives 0.675.
        if (AbilityCharge.active(p)
                && !AbilityCharge.id(p)
                .endsWith("hell_jump"))
            return 0.35F
                    + AbilityCharge.fraction(
                            p,
                            partial
                    ) * 0.65F;
        float charge = timer(
                p,
                "ShockCharge",
                partial
        );
        float blast = timer(
                p,
                "BlastPose",
                partial
        );
        float release = timer(
                p,
                "ShockRelease",
                partial
        );
        // With ShockCharge running, 1 - charge/duration rises toward 1 as the remaining ticks
        // fall. The duration is floored at 1 so a stored ShockChargeDuration of 0 cannot divide by
        // zero. Example: duration 20 with 5 ticks left gives 0.35 + 0.65 × 0.75 = 0.8375.
        return charge > 0.0F
                ? 0.35F
                + 0.65F
                * (
                        1.0F
                                - charge
                                / Math.max(
                                        1,
                                        Bonding.data(p)
                                        .m_128451_(
                                        "ShockChargeDuration"
                                )
                        )
                )
                : Math.max(
                        blast / NecroAttacks.BLAST_POSE,
                        release / NecroAttacks.SHOCK_RELEASE
                );
    }

    /**
     * Draws the palm aura and flames on both hands of the supplied model, using its
     * translateToPalm for placement, and draws nothing when power is 0. The ring size grows with
     * visualCharge: stored 1 gives 0.19 × 1.7 = 0.323. The flames are driven by stored × power, so
     * they vanish when either factor is near zero.
     */
    public static void renderHands(PoseStack pose,
                                   MultiBufferSource buffers,
                                   AbstractClientPlayer p,
                                   SpawnSuitModel model,
                                   float partial) {
        float power = power(p, partial);
        if (power <= 0.0F) return;
        // Past the early return power is positive, so both is true and the loop covers arm 0
        // (right) and arm 1 (left).
        boolean both = power > 0.0F;

        for (int arm = 0; arm < (both ? 2 : 1);
             arm++) {
            pose.m_85836_();
            model.translateToPalm(
                    arm == 0
                            ? HumanoidArm.RIGHT
                            : HumanoidArm.LEFT,
                    pose
            );
            // visualCharge depends only on the player and partial, so both arms get the same
            // value.
            float stored = visualCharge(
                    p,
                    partial
            );
            aura(pose, buffers.m_6299_(ENERGY),
                    p.f_19797_ + partial, power,
                    0.19F
                            * (1.0F
                            + 0.7F * stored)
            );
            volatileFlames(pose,
                    buffers.m_6299_(ENERGY),
                    p.f_19797_ + partial,
                    stored * power, 0.32F);
            pose.m_85849_();
        }
    }

    /**
     * Picks the amount that sizes the auras and feeds the flames. While an ability is charging it
     * is the live charge fraction; while the BlastPose timer runs it is BlastPower from the bond
     * tag; otherwise it is ShockPower. Tag values are used as stored, with no clamping here.
     */
    private static float visualCharge(
            AbstractClientPlayer p,
            float partial
    ) {
        CompoundTag t = Bonding.data(p);
        return AbilityCharge.active(p)
                ? AbilityCharge.fraction(
                        p,
                        partial
                )
                : timer(
                        p,
                        "BlastPose",
                        partial
                ) > 0.0F
                        ? t.m_128457_(
                                "BlastPower"
                        )
                        : t.m_128457_(
                                "ShockPower"
                        );
    }

    /**
     * Draws eight flame tendrils that hang in -y from a ring of radius 0.3 × scale. Each flame is
     * six chained segments, and each segment is three layered ribbons: a wide faint glow, a mid
     * band and a thin bright core. Callers usually pass power already multiplied by charge, and a
     * power at or below 0.01 draws nothing.
     */
    public static void volatileFlames(PoseStack pose,
                                      VertexConsumer out,
                                      float time,
                                      float power,
                                      float scale) {
        if (power <= 0.01F) return;

        for (int flame = 0; flame < 8;
             flame++) {
            // Successive flames are 2.39996 rad apart, so the eight do not line up. Flame 1 sits
            // at 2.40, flame 2 at 4.80, and flame 3 at 7.20, which is 0.92 past 6.2831855.
            double a = flame * 2.39996;
            // Each flame animates at its own rate, from 0.22 for flame 0 to 0.311 for flame 7 per
            // unit of time, which keeps their motion out of step.
            double phase = time
                    * (0.22 + flame * 0.013);
            // The hanging length swings between 0.45 and 1.55 times scale.
            double length = scale
                    * (1.0
                    + 0.55
                    * Math.sin(
                            flame * 7.1
                                    + phase
                                    * 0.45
                    ));
            Vec3 side = new Vec3(
                    -Math.sin(a),
                    0.0,
                    Math.cos(a)
            );
            // last starts on the inner ring at 0.3 × scale. Each segment's end becomes the next
            // segment's start, so the six ribbons form one connected strand.
            Vec3 last = new Vec3(
                    Math.cos(a) * scale
                            * 0.3,
                    0.0,
                    Math.sin(a) * scale
                            * 0.3
            );

            for (int j = 1; j <= 6; j++) {
                double t = j / 6.0;
                // The sideways whip along side grows with t, so the root stays near its start
                // while the tip swings by up to 0.22 × scale.
                double whip = Math.sin(
                        phase
                                + j * 1.8
                                + flame
                )
                        * scale * 0.22 * t;
                // reach moves outward from 0.3 × scale at the root to 1.1 × scale at the tip,
                // while the point drops by length × t.
                double reach = scale
                        * (0.3
                        + t * 0.8);
                Vec3 next = new Vec3(
                        Math.cos(a)
                                * reach,
                        -length * t,
                        Math.sin(a)
                                * reach
                ).m_82549_(
                        side.m_82490_(
                                whip
                        )
                );
                // Width tapers linearly toward the tip, and the 0.001 floor keeps the last ribbon
                // from collapsing to zero width. Example: scale 0.32 at t = 1/6 gives 0.32 × 0.15
                // × 0.833 + 0.001 ≈ 0.041.
                double width = scale
                        * 0.15 * (1.0 - t)
                        + 0.001;
                // Opacity falls from power at the root to 0.65 × power at the tip.
                float alpha = power
                        * (float)
                        (1.0
                                - t * 0.35);
                // Three passes are drawn over the same segment, the widest and faintest first
                // (2.8× width, 12% alpha) and the thinnest and brightest last. Together they build
                // a soft falloff around a bright core.
                ribbon(
                        pose,
                        out,
                        last,
                        next,
                        side.m_82490_(
                                width * 2.8
                        ),
                        0x38ff26,
                        alpha * 0.12F
                );
                ribbon(
                        pose,
                        out,
                        last,
                        next,
                        side.m_82490_(
                                width
                        ),
                        0x8cff27,
                        alpha * 0.75F
                );
                ribbon(
                        pose,
                        out,
                        last,
                        next,
                        side.m_82490_(
                                width * 0.32
                        ),
                        CORE,
                        alpha * 0.90F
                );
                last = next;
            }
        }
    }

    /**
     * Draws a pulsing glow around the current pose origin: three rings in perpendicular planes
     * plus seven tendrils that spiral downward. power scales every alpha, and time drives the
     * rotation, the pulsing and the tendril sway.
     */
    public static void aura(PoseStack pose,
                            VertexConsumer out,
                            float time, float power,
                            float scale) {
        for (int axis = 0; axis < 3;
             axis++) {
            // Axis 0 pairs x with z (a horizontal ring), axis 1 pairs y with z, and axis 2 pairs y
            // with x, so the three rings are mutually perpendicular.
            Vec3 u = axis == 0
                    ? new Vec3(1, 0, 0)
                    : new Vec3(0, 1, 0);
            Vec3 v = axis == 2
                    ? new Vec3(1, 0, 0)
                    : new Vec3(0, 0, 1);
            // The outer radius pulses between 0.75 and 0.95 × scale, with a phase offset for each
            // axis. The inner radius stays at 0.62 × scale, and each ring has 24 segments.
            ring(
                    pose,
                    out,
                    Vec3.f_82478_,
                    u,
                    v,
                    scale
                            * (0.85
                            + 0.10
                            * Math.sin(
                                    time
                                            * 0.8
                                            + axis
                            )),
                    scale * 0.62, GREEN,
                    0.28F * power,
                    time * 0.02,
                    24
            );
        }

        // The seven tendrils start evenly spaced on a circle of radius 0.5 × scale, and the whole
        // set turns by 0.075 rad per unit of time.
        for (int i = 0; i < 7; i++) {
            double angle = 6.2831855F
                    * i / 7.0F + time * 0.075;
            Vec3 prev = new Vec3(
                    Math.cos(angle)
                            * scale
                            * 0.5,
                    0.0,
                    Math.sin(angle)
                            * scale
                            * 0.5
            );

            for (int j = 1; j <= 5; j++) {
                double h = j / 5.0;
                // Along its five points each tendril twists a further 2 rad plus a slow time drift
                // and pulls in to 0.18 × scale. It also drops by scale × h × (2 ± 0.7), so tendril
                // lengths vary between 1.3 and 2.7 × scale.
                Vec3 next = new Vec3(
                        Math.cos(
                                angle
                                        + h
                                        * 2.0
                                        + time
                                        * 0.06
                        )
                                * scale
                                * (0.5
                                - h * 0.32),
                        -scale * h
                                * (2.0
                                + 0.7
                                * Math.sin(
                                        i
                                                + time
                                                * 0.13
                                )),
                        Math.sin(
                                angle
                                        + h
                                        * 2.0
                                        + time
                                        * 0.06
                        )
                                * scale
                                * (0.5
                                - h
                                * 0.32)
                );
                // Ribbon width lies along the tendril's starting radial direction and shrinks to
                // 15% at the tip. Segments 1 and 2 use CORE and the rest GREEN, and opacity falls
                // to half of power at the end.
                ribbon(
                        pose,
                        out,
                        prev,
                        next,
                        new Vec3(
                                Math.cos(
                                        angle
                                ),
                                0.0,
                                Math.sin(
                                        angle
                                )
                        ).m_82490_(
                                scale
                                        * 0.19
                                        * (1.0
                                        - h
                                        * 0.85)
                        ),
                        j < 3 ? CORE : GREEN,
                        (float)
                                (power
                                        * (1.0
                                        - h
                                        * 0.5))
                );
                prev = next;
            }
        }
    }

    /**
     * Replaces the first-person hands with forearms stretched toward animated palm positions and
     * draws the aura and flames at each palm. It returns early and leaves normal hand rendering in
     * any of these cases: there is no local player, mc.m_91288_() is not that player, the bond is
     * not visible, the player is locked by Rooted or hidden, power is 0, or a suit action other
     * than NONE is playing.
     */
    @SubscribeEvent
    public static void firstPerson(
            RenderHandEvent e)
    {
        Minecraft mc =
                Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null
                || mc.m_91288_() != p
                || !Bonding.visible(p)
                || Rooted.locked(p)
                || ClientAbilities.hidden(p)
                || power(
                p,
                e.getPartialTick()
        )
                <= 0.0F
                || ClientSuitState.action(p)
                != SuitActions
                .Action.NONE)
            return;
        // Cancelling comes before the hand check, so every hand event reaching this point is
        // suppressed, but only the main-hand event draws. This draws both arms exactly once per
        // frame.
        e.setCanceled(true);
        if (e.getHand()
                != InteractionHand
                .MAIN_HAND)
            return;
        PoseStack pose =
                e.getPoseStack();
        float partial =
                e.getPartialTick();
        float power = power(
                p,
                partial
        );
        float charge = timer(
                p,
                "ShockCharge",
                partial
        );
        float release = timer(
                p,
                "ShockRelease",
                partial
        );
        float blast = timer(
                p,
                "BlastPose",
                partial
        );
        boolean both = power > 0.0F;
        // extension, from 0 to 1, sets how far the palms push forward. During BlastPose it eases
        // in along a quarter sine over the first 5 ticks and fades linearly over the last 5.
        // During ShockRelease it rises linearly over 3 ticks and fades over the last 5. Example:
        // 2.5 ticks into a blast with more than 5 ticks left gives sin(0.5 × π/2) ≈ 0.707.
        float extension = blast > 0.0F
                ? (float) Math.sin(
                Math.min(
                        1.0F,
                        (NecroAttacks.BLAST_POSE - blast) / 5.0F
                )
                        * Math.PI / 2.0
        )
                * Math.min(
                        1.0F,
                        blast / 5.0F
                )
                : release > 0.0F
                ? Math.min(
                        1.0F,
                        (NecroAttacks.SHOCK_RELEASE - release) / 3.0F
                )
                * Math.min(
                        1.0F,
                        release / 5.0F
                )
                : 0.0F;

        for (int side = 0; side < (both ? 2 : 1);
             side++) {
            boolean right = side == 0;
            float sign = right ? 1.0F : -1.0F;
            // Base palm point, mirrored in x by sign. Full extension moves it 0.10 toward the
            // centre line and 0.07 up, and shifts z from -0.59 to -0.92.
            Vector3f palm = new Vector3f(
                    sign
                            * (0.34F
                            - 0.10F
                            * extension),
                    -0.39F
                            + 0.07F
                            * extension,
                    -0.59F
                            - 0.33F
                            * extension
            );
            // While charging, the palm moves up by 0.07 and along +z by 0.10 at full power.
            if (charge > 0.0F
                    || AbilityCharge
                    .active(p)) {
                palm.y += 0.07F * power;
                palm.z += 0.10F * power;
            }
            // A blast pose, or a held charge whose id ends with necro_blast, replaces the palm
            // with a sampled animation position, so the offsets computed above are discarded.
            if (blast > 0.0F
                    || AbilityCharge.id(
                            p
                    )
                    .endsWith(
                            "necro_blast"
                    )
            ) {
                // held means no blast timer is running yet. Its clip time ramps from 0 to 20 over
                // the first 8 ticks after HeldAt, then stays at 20; 4 ticks after HeldAt gives
                // time 10. Otherwise the release clip plays at the elapsed blast ticks.
                boolean held = blast <= 0.0F;
                float time = held
                        ? Mth.m_14036_(
                                (
                                        p.m_9236_()
                                                .m_46467_()
                                                - Bonding.data(
                                                p
                                        )
                                                .m_128454_(
                                                        "HeldAt"
                                                )
                                                + partial
                                )
                                        / 8.0F,
                                0.0F,
                                1.0F
                        )
                        * 20.0F
                        : NecroAttacks.BLAST_POSE
                        - blast;
                palm = AxeAnimation.sample(
                        held
                                ? "necro_charge"
                                : "necro_release",
                        right
                                ? "view_right"
                                : "view_left",
                        time,
                        false
                );
            }
            AbilityMotion.ShockPose shockPose =
                    AbilityMotion
                            .shockPose(
                                    p,
                                    partial
                            );
            // A shock pose blends the palm toward its own clip sample by its weight. lerp changes
            // palm in place, so the blend starts from whatever position the steps above produced.
            if (shockPose != null) {
                Vector3f target = AxeAnimation
                        .sample(
                                shockPose.clip(),
                                right
                                        ? "view_right"
                                        : "view_left",
                                shockPose.time(),
                                false
                        );
                palm.lerp(
                        target,
                        shockPose.weight()
                );
            }

            // Fixed elbow anchor for each side; the forearm is built from here to the palm.
            Vector3f elbow = new Vector3f(
                    sign * 0.65F,
                    -0.98F,
                    -0.18F
            );
            // direction is built from a copy of palm, so palm stays intact for placing the palm
            // effects below. Its length must be read before normalize, which rescales the vector
            // in place.
            Vector3f direction =
                    new Vector3f(palm)
                            .sub(elbow);
            float length =
                    direction.length();
            pose.m_85836_();
            pose.m_252880_(
                    elbow.x,
                    elbow.y,
                    elbow.z
            );
            // rotationTo builds the rotation that carries +Y onto the elbow-to-palm direction, so
            // geometry laid along +Y is aimed at the palm.
            pose.m_252781_(
                    new Quaternionf()
                            .rotationTo(
                                    new Vector3f(
                                            0.0F,
                                            1.0F,
                                            0.0F
                                    ),
                                    direction
                                            .normalize()
                            )
            );
            // The middle factor is length / 0.353125, so it follows the elbow-to-palm distance (a
            // distance of 0.70625 gives 2), while the other two factors stay at 0.84.
            pose.m_85841_(
                    0.84F,
                    length / 0.353125F,
                    0.84F
            );
            // A sixteenth of a unit sideways, mirrored for the left arm, applied after the
            // rotation and stretch.
            pose.m_252880_(
                    (right ? 1.0F
                            : -1.0F)
                            / 16.0F,
                    0.0F,
                    0.0F
            );
            CosmeticVisuals
                    .renderForearm(
                            p,
                            right,
                            pose,
                            e.getMultiBufferSource(),
                            e.getPackedLight(),
                            e.getPartialTick()
                    );
            pose.m_85849_();
            pose.m_85836_();
            pose.m_252880_(
                    palm.x,
                    palm.y,
                    palm.z
            );
            pose.m_85841_(
                    1.0F,
                    -1.0F,
                    1.0F
            );
            // First-person rings are smaller than third-person ones, at 0.13 × (1 + 0.35 ×
            // stored), and the flames keep a fixed scale of 0.13.
            float stored = visualCharge(
                    p,
                    partial
            );
            aura(
                    pose,
                    e.getMultiBufferSource()
                            .m_6299_(ENERGY),
                    p.f_19797_
                            + partial,
                    power,
                    0.13F
                            * (1.0F
                            + 0.35F
                            * stored)
            );
            volatileFlames(
                    pose,
                    e.getMultiBufferSource()
                            .m_6299_(ENERGY),
                    p.f_19797_
                            + partial,
                    stored * power,
                    0.13F
            );
            pose.m_85849_();
        }
    }

    /**
     * Draws each player's world effects at the AFTER_PARTICLES stage: the blast beam, impact burst
     * and impact flames, the charge ring and streaks, flames around a held charge, and the
     * shockwave shell. All of it goes into the one ENERGY consumer fetched before the loop.
     */
    @SubscribeEvent
    public static void render(
            RenderLevelStageEvent e
    ) {
        if (e.getStage()
                != RenderLevelStageEvent.Stage
                .AFTER_PARTICLES) return;
        Minecraft mc =
                Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        MultiBufferSource.BufferSource buffers
                = mc.m_91269_()
                .m_110104_();
        VertexConsumer out =
                buffers
                        .m_6299_(ENERGY);
        PoseStack pose = e.getPoseStack();
        // Camera position. Its negation offsets every world point drawn below, and shockwave also
        // uses it for rim brightness.
        Vec3 cam = e.getCamera()
                .m_90583_();
        float partial =
                e.getPartialTick();

        for (AbstractClientPlayer p :
                mc.f_91073_
                        .m_6907_()) {
            // Players without an active bond are skipped, and so are players for whom
            // p.m_20238_(cam) exceeds 9216.
            if (!Bonding.active(p)
                    || p.m_20238_(cam)
                    > 9216.0)
                continue;
            CompoundTag tag =
                    Bonding.data(p);
            float blast = timer(
                    p,
                    "BlastPose",
                    partial
            );
            float charge = timer(
                    p,
                    "ShockCharge",
                    partial
            );
            // Shockwave countdown over a fixed 26-tick window, drained shockSpeed times faster,
            // and 0 when ShockReleasedAt is 0 or less. Example: speed 1 with 10 ticks elapsed
            // leaves 16, so the shockwave is drawn at age 10.
            float shock =
                    tag.m_128454_(
                            "ShockReleasedAt"
                    )
                            > 0L
                            ? Math.max(
                                    0.0F,
                                    26.0F
                                            - (
                                                    p.m_9236_()
                                                            .m_46467_()
                                                            - tag.m_128454_(
                                                            "ShockReleasedAt"
                                                    )
                                                            + partial
                                            )
                                            * NecroAttacks
                                            .shockSpeed(
                                                    p
                                            )
                            )
                            : 0.0F;
            boolean holding =
                    AbilityCharge
                            .active(p);
            float stored =
                    AbilityCharge
                            .fraction(
                                    p,
                                    partial
                            );
            // A player with no running blast, charge or shockwave and no held charge gets no
            // geometry and no pose changes.
            if (blast <= 0.0F
                    && charge <= 0.0F
                    && shock <= 0.0F
                    && !holding)
                continue;
            // The pose work for each player is bracketed and starts from the negated camera
            // position, so tag coordinates and player positions, which are world-space, are drawn
            // relative to the camera.
            pose.m_85836_();
            pose.m_85837_(
                    -cam.f_82479_,
                    -cam.f_82480_,
                    -cam.f_82481_
            );

            if (blast > 0.0F) {
                Vec3 from = new Vec3(
                        tag.m_128459_(
                                "BlastFromX"
                        ),
                        tag.m_128459_(
                                "BlastFromY"
                        ),
                        tag.m_128459_(
                                "BlastFromZ"
                        )
                );
                Vec3 to = new Vec3(
                        tag.m_128459_(
                                "BlastToX"
                        ),
                        tag.m_128459_(
                                "BlastToY"
                        ),
                        tag.m_128459_(
                                "BlastToZ"
                        )
                );
                // dir is the unit blast direction, and right is its horizontal perpendicular (-z,
                // 0, x), normalized, which shifts the visible start sideways.
                Vec3 dir = to
                        .m_82546_(from)
                        .m_82541_();
                Vec3 right = new Vec3(
                        -dir.f_82481_,
                        0.0,
                        dir.f_82479_
                )
                        .m_82541_();
                // The beam start is moved 0.27 to the right, 0.70 along the blast and 0.22 down
                // from the stored BlastFrom point; the endpoint is used as stored.
                from = from
                        .m_82549_(
                                right
                                        .m_82490_(
                                                0.27
                                        )
                        )
                        .m_82549_(
                                dir.m_82490_(
                                        0.70
                                )
                        )
                        .m_82520_(
                                0.0,
                                -0.22,
                                0.0
                        );
                // age counts up from 0 as blast counts down. fade drops linearly from 1 to 0 over
                // the final 6 ticks, and pulse eases the beam in over the first 2 ticks; age 1
                // gives pulse sin(π/4) ≈ 0.707.
                float age =
                        NecroAttacks.BLAST_POSE - blast;
                float fade =
                        Mth.m_14036_(
                                blast / 6.0F,
                                0.0F,
                                1.0F
                        );
                float pulse = (float)
                        Math.sin(
                                Math.min(
                                        1.0F,
                                        age / 2.0F
                                )
                                        * Math.PI
                                        / 2.0
                        );
                beam(
                        pose,
                        out,
                        from,
                        to,
                        pulse * fade,
                        p.f_19797_
                                + partial,
                        tag.m_128457_(
                                "BlastPower"
                        )
                );
                // The impact burst radius grows from 0.15 to 0.95 across the pose and is scaled by
                // 1 + BlastPower. Example: halfway through with BlastPower 0.5 gives (0.15 + 0.40)
                // × 1.5 = 0.825.
                burst(
                        pose,
                        out,
                        to,
                        (0.15
                                + age / NecroAttacks.BLAST_POSE
                                * 0.80)
                                * (1.0F
                                + tag.m_128457_(
                                "BlastPower"
                        )),
                        fade * 0.70F,
                        age
                );
                pose.m_85836_();
                pose.m_85837_(
                        to.f_82479_,
                        to.f_82480_,
                        to.f_82481_
                );
                pose.m_85841_(
                        1.0F,
                        -1.0F,
                        1.0F
                );
                // Flames at the impact point use scale 0.75 and strength BlastPower × fade, so
                // they fade out together with the beam.
                volatileFlames(
                        pose,
                        out,
                        p.f_19797_
                                + partial,
                        tag.m_128457_(
                                "BlastPower"
                        )
                                * fade,
                        0.75F
                );
                pose.m_85849_();
            }
            if (charge > 0.0F
                    || holding) {
                // amount measures progress: the held charge fraction, or else the fraction of
                // ShockCharge already elapsed, with the duration floored at 1.
                double amount =
                        holding
                                ? stored
                                : 1.0F
                                - charge
                                / Math.max(
                                        1,
                                        tag.m_128451_(
                                                "ShockChargeDuration"
                                        )
                                );
                // Centre is p.m_20318_(partial) raised by 0.035.
                Vec3 center =
                        p.m_20318_(
                                partial
                        )
                                .m_82520_(
                                        0.0,
                                        0.035,
                                        0.0
                                );
                // The ground ring contracts as amount rises: the outer radius goes from 1.35 to
                // 0.75 and the inner from 1.25 to 0.65, keeping a 0.10 band. It has 48 segments
                // and rotates with the tick count.
                ring(
                        pose,
                        out,
                        center,
                        new Vec3(
                                1,
                                0,
                                0
                        ),
                        new Vec3(
                                0,
                                0,
                                1
                        ),
                        1.35
                                - amount
                                * 0.60,
                        1.25
                                - amount
                                * 0.60,
                        GREEN,
                        0.45F,
                        p.f_19797_
                                * 0.08,
                        48
                );

                // Eight streaks start on a circle that shrinks from 1.25 to 0.75, 0.10 up. Each
                // leans inward to 65% of that radius, 0.45 rad further round, and rises to 0.30 +
                // amount. Example: amount 0.5 gives a start radius of 1.0 and an end at radius
                // 0.65, height 0.80.
                for (int i = 0; i < 8;
                     i++) {
                    double a =
                            6.2831855F
                                    * i
                                    / 8.0F
                                    + p.f_19797_
                                    * 0.07;
                    double r =
                            1.25
                                    - amount
                                    * 0.50;
                    Vec3 s = center
                            .m_82520_(
                                    Math.cos(
                                            a
                                    )
                                            * r,
                                    0.10,
                                    Math.sin(
                                            a
                                    )
                                            * r
                            );
                    Vec3 end = center
                            .m_82520_(
                                    Math.cos(
                                            a
                                                    + 0.45
                                    )
                                            * r
                                            * 0.65,
                                    0.30
                                            + amount,
                                    Math.sin(
                                            a
                                                    + 0.45
                                    )
                                            * r
                                            * 0.65
                            );
                    // The width vector is a fixed diagonal in the xz plane, not tied to the
                    // streak's direction.
                    ribbon(
                            pose,
                            out,
                            s,
                            end,
                            new Vec3(
                                    0.025,
                                    0,
                                    0.025
                            ),
                            GREEN,
                            0.50F
                    );
                }
            }
            // Flames around a held charge appear only once the fraction passes 0.10. They are
            // drawn 0.08 above the player position at scale 0.70, with stored as their strength.
            if (holding
                    && stored > 0.10F) {
                Vec3 center =
                        p.m_20318_(
                                partial
                        );
                pose.m_85836_();
                pose.m_85837_(
                        center.f_82479_,
                        center.f_82480_
                                + 0.08,
                        center.f_82481_
                );
                pose.m_85841_(
                        1.0F,
                        -1.0F,
                        1.0F
                );
                volatileFlames(
                        pose,
                        out,
                        p.f_19797_
                                + partial,
                        stored,
                        0.70F
                );
                pose.m_85849_();
            }
            if (shock > 0.0F) {
                Vec3 center = new Vec3(
                        tag.m_128459_(
                                "ShockX"
                        ),
                        tag.m_128459_(
                                "ShockY"
                        ),
                        tag.m_128459_(
                                "ShockZ"
                        )
                );
                // The age passed in is how much of the 26-tick window has elapsed. The radius is
                // floored at 1 so that a ShockRadius below 1 still gives a visible shell.
                shockwave(
                        pose,
                        out,
                        center,
                        cam,
                        26.0F - shock,
                        Math.max(
                                1.0,
                                tag.m_128459_(
                                        "ShockRadius"
                                )
                        ),
                        tag.m_128457_(
                                "ShockPower"
                        )
                );
            }
            pose.m_85849_();
        }

        // Called once, for ENERGY, after every player has written geometry into the consumer taken
        // from the same buffer source.
        buffers.m_109912_(ENERGY);
    }

    /**
     * Draws one expanding shockwave: a two-layer shell sphere, two soft horizontal rings, ten
     * twisting arcs over mostly the upper shell, and 26 spikes near its equator. age runs from 0
     * to 26 across the window render() uses. The radius expands over roughly the first 11 ticks,
     * and the fade spans the later part of the window.
     */
    private static void shockwave(PoseStack pose,
                                  VertexConsumer out,
                                  Vec3 center,
                                  Vec3 camera,
                                  float age,
                                  double maximum,
                                  float power) {
        // progress reaches 1 at age 10.4, and the radius eases out as 0.22 + (maximum - 0.22) × (1
        // - (1 - progress)^1.65). Example: maximum 5 at age 4.9 gives progress 0.5 and radius ≈
        // 0.22 + 4.78 × 0.68 ≈ 3.48.
        float progress = Mth.m_14036_(
                (age + 0.6F) / 11.0F,
                0.0F,
                1.0F
        );
        // The argument to ClientBondState.smooth goes from 0 at age 7 to 1 at age 26, the end of
        // the window render() passes in.
        float fade = 1.0F
                - ClientBondState
                .smooth(
                        (age - 7.0F)
                                / 19.0F
                );
        double radius = 0.22
                + (maximum - 0.22)
                * (1.0
                - Math.pow(
                        1.0F - progress,
                        1.65
                ));
        // Checked after the radius is computed; once fade reaches 0 or below, no geometry is
        // emitted.
        if (fade <= 0.0F) return;

        // Two translucent layers of the turbulent shell, brighter toward
        // the silhouette as seen from the camera.
        for (int layer = 0; layer < 2;
             layer++) {
            // Each grid cell emits its four corners in perimeter order: (y,x), (y+1,x), (y+1,x+1),
            // (y,x+1). This is what needs SHELL's extra row and column.
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 64;
                     x++) {
                    shellVertex(
                            pose,
                            out,
                            SHELL[y][x],
                            center,
                            camera,
                            radius,
                            age,
                            fade,
                            layer
                    );
                    shellVertex(
                            pose,
                            out,
                            SHELL[y + 1][x],
                            center,
                            camera,
                            radius,
                            age,
                            fade,
                            layer
                    );
                    shellVertex(
                            pose,
                            out,
                            SHELL[y + 1][x + 1],
                            center,
                            camera,
                            radius,
                            age,
                            fade,
                            layer
                    );
                    shellVertex(
                            pose,
                            out,
                            SHELL[y][x + 1],
                            center,
                            camera,
                            radius,
                            age,
                            fade,
                            layer
                    );
                }
            }
        }

        Vec3 u =
                new Vec3(1, 0, 0);
        Vec3 v =
                new Vec3(0, 0, 1);
        // The lower ring sits 0.38 below the centre at full fade and turns one way. The upper ring
        // sits 0.12 above, at 97.5% of the radius and half the fade, and turns the other way. Both
        // widen slightly as the radius grows.
        softRing(
                pose,
                out,
                center.m_82520_(
                        0.0,
                        -0.38,
                        0.0
                ),
                u,
                v,
                radius,
                0.28
                        + radius
                        * 0.025,
                fade,
                0.06 * age
        );
        softRing(
                pose,
                out,
                center.m_82520_(
                        0.0,
                        0.12,
                        0.0
                ),
                u,
                v,
                radius * 0.975,
                0.20
                        + radius
                        * 0.018,
                fade * 0.50F,
                -0.04 * age
        );

        // Ten arcs are spaced evenly in longitude and drift round faster at higher power, at 0.028
        // + 0.018 × power rad per unit of age.
        for (int arc = 0; arc < 10;
             arc++) {
            double longitude =
                    6.2831855F * arc
                            / 10.0F
                            + age
                            * (0.028
                            + 0.018
                            * power);
            Vec3 previous = null;

            for (int j = 0; j <= 16;
                 j++) {
                // Each arc climbs from latitude -0.20 through 17 points, and its span is 1.10 ±
                // 0.30 rad depending on the arc index.
                double latitude =
                        -0.20
                                + j / 16.0
                                * (1.10
                                + 0.30
                                * Math.sin(
                                        arc
                                                * 1.7
                                ));
                // Longitude twists with latitude at 0.65 rad per rad so the arcs spiral. A
                // travelling sine wobble, whose amplitude rises from 0.03 to 0.075 as power goes
                // from 0 to 1, adds motion along each arc.
                double a =
                        longitude
                                + latitude
                                * 0.65
                                + (0.03
                                + 0.045
                                * power)
                                * Math.sin(
                                        j
                                                * 0.9
                                                - age
                                                * 0.7
                                                + arc
                                );
                // Arc points sit at 0.996 to 1.020 of the shell radius, so the arcs hug the shell
                // surface.
                double r =
                        radius
                                * (1.008
                                + 0.012
                                * Math.sin(
                                        j
                                                * 1.6
                                                + arc
                                ));
                Vec3 point = center
                        .m_82520_(
                                Math.cos(
                                        a
                                )
                                        * Math.cos(
                                        latitude
                                )
                                        * r,
                                Math.sin(
                                        latitude
                                )
                                        * r,
                                Math.sin(
                                        a
                                )
                                        * Math.cos(
                                        latitude
                                )
                                        * r
                        );

                // A segment is drawn only once a previous point exists, so j = 0 just seeds the
                // chain and each arc gets 16 segments.
                if (previous != null) {
                    // taper is a half-sine over j/17, thin at both ends and widest mid-arc. The
                    // width also grows with the radius and with 1 + power, and lies along the
                    // horizontal tangent at a. Example: radius 3, power 0 and j = 8 give (0.012 +
                    // 0.024) × 0.996 ≈ 0.036.
                    double taper =
                            Math.sin(
                                    j
                                            / 17.0
                                            * Math.PI
                            );
                    double w =
                            (0.012
                                    + radius
                                    * 0.008)
                                    * taper
                                    * (1.0F
                                    + power);
                    Vec3 width = new Vec3(
                            -Math.sin(
                                    a
                            )
                                    * w,
                            0.0,
                            Math.cos(
                                    a
                            )
                                    * w
                    );
                    // A faint pass at 3.5× width and 11% alpha comes first, then a solid pass;
                    // arcs 0, 3, 6 and 9 use CORE for the solid pass.
                    ribbon(
                            pose,
                            out,
                            previous,
                            point,
                            width
                                    .m_82490_(
                                            3.5
                                    ),
                            GREEN,
                            fade * 0.11F
                    );
                    ribbon(
                            pose,
                            out,
                            previous,
                            point,
                            width,
                            arc % 3 == 0
                                    ? CORE
                                    : GREEN,
                            fade * 0.72F
                    );
                }

                previous = point;
            }
        }

        // Twenty-six spikes sit just inside the radius at heights from -0.13 to 0.43 above the
        // centre. Their outward length is scaled by fade and by 1 + 4 × power, so they shrink as
        // the shockwave fades.
        for (int i = 0; i < 26; i++) {
            double a =
                    6.2831855F * i
                            / 26.0F
                            + 0.025
                            * age;
            double height =
                    0.15
                            + 0.28
                            * Math.sin(
                                    i
                                            * 3.1
                            );
            double extent = (0.15
                    + 0.38
                    * (0.5
                    + 0.5
                    * Math.sin(
                    i
                            * 9.2
            )))
                    * fade
                    * (1.0F
                    + 4.0F * power);
            Vec3 radial = new Vec3(
                    Math.cos(a),
                    0.0,
                    Math.sin(a)
            );
            Vec3 side = new Vec3(
                    -Math.sin(a),
                    0.0,
                    Math.cos(a)
            );
            Vec3 foot = center
                    .m_82549_(
                            radial.m_82490_(
                                    radius
                                            - 0.12
                            )
                    )
                    .m_82520_(
                            0.0,
                            height,
                            0.0
                    );
            Vec3 tip = foot
                    .m_82549_(
                            radial.m_82490_(
                                    extent
                            )
                    )
                    .m_82520_(
                            0.0,
                            0.10
                                    * Math.sin(
                                    i
                            ),
                            0.0
                    );
            // Passing tip twice collapses each quad into a triangle, running from a base of
            // half-width 0.07 × (1 + power) to a point.
            quad(
                    pose,
                    out,
                    foot.m_82549_(
                            side.m_82490_(
                                    0.07
                                            * (1.0F
                                            + power)
                            )
                    ),
                    tip,
                    tip,
                    foot.m_82546_(
                            side.m_82490_(
                                    0.07
                                            * (1.0F
                                            + power)
                            )
                    ),
                    CORE,
                    fade * 0.65F
            );
        }
    }

    /**
     * Places one shell vertex by pushing unit direction n out to a slightly rippled radius. Its
     * alpha comes from how edge-on the surface is to the camera.
     */
    private static void shellVertex(
            PoseStack p,
            VertexConsumer out,
            Vec3 n,
            Vec3 center,
            Vec3 camera,
            double radius,
            float age,
            float fade,
            int layer
    ) {
        // Two travelling sine terms add at most ±0.018 to the unit radius, so the shell ripples by
        // under 2% of its size.
        double turbulence =
                0.010
                        * Math.sin(
                                n.f_82479_
                                        * 13.0
                                        + n.f_82480_
                                        * 9.0
                                        + age
                                        * 0.5
                        )
                        + 0.008
                        * Math.sin(
                        n.f_82481_
                                * 19.0
                                - n.f_82480_
                                * 7.0
                                - age
                                * 0.7
                );
        // Layer 1 sits 2.8% further out than layer 0.
        double r =
                radius
                        * (1.0
                        + turbulence
                        + layer
                        * 0.028);
        double x =
                center.f_82479_
                        + n.f_82479_ * r;
        double y =
                center.f_82480_
                        + n.f_82480_ * r;
        double z =
                center.f_82481_
                        + n.f_82481_ * r;
        double vx =
                camera.f_82479_ - x;
        double vy =
                camera.f_82480_ - y;
        double vz =
                camera.f_82481_ - z;
        double length =
                Math.sqrt(
                        vx * vx
                                + vy * vy
                                + vz * vz
                );
        // rim is 1 - |cos| of the angle between n and the direction to the camera: 0 where the
        // surface faces the camera and 1 at the silhouette. The max(0.001, length) guard avoids
        // dividing by zero when the camera sits on the shell.
        float rim = (float) (1.0
                - Math.abs(
                (
                        vx
                                * n.f_82479_
                                + vy
                                * n.f_82480_
                                + vz
                                * n.f_82481_
                )
                        / Math.max(
                        0.001,
                        length
                )
        ));
        // Layer 0 brightens sharply toward the edge (rim cubed) and layer 1 more gently (rim
        // squared). Example: rim 0.5 gives 0.024 + 0.025 = 0.049 on layer 0 and 0.025 + 0.0175 =
        // 0.0425 on layer 1, each times fade.
        float alpha = fade
                * (layer == 0
                ? 0.024F
                + 0.20F
                * rim
                * rim
                * rim
                : 0.025F
                + 0.07F
                * rim
                * rim);
        int color = layer == 0
                ? 0x49ff76
                : 0xbbff8e;
        rawVertex(
                p,
                out,
                x,
                y,
                z,
                color,
                alpha
        );
    }

    /**
     * Draws a ring whose cross-section fades in and out. Five radial offsets split the band into
     * four strips, and each strip edge carries its own opacity, so alpha is 0 at both rims and
     * peaks at 0.86 on the nominal radius.
     */
    private static void softRing(
            PoseStack p,
            VertexConsumer out,
            Vec3 center,
            Vec3 u,
            Vec3 v,
            double radius,
            double width,
            float alpha,
            double rotation
    ) {
        int count = 80;
        // Offsets and opacities pair by index. Example: width 0.3 puts the edges at radius -0.3,
        // -0.108, +0, +0.072 and +0.3, with opacity 0, 0.17, 0.86, 0.36 and 0.
        double[] offsets =
                {
                        -1.0,
                        -0.36,
                        0.0,
                        0.24,
                        1.0
                };
        float[] opacity =
                {
                        0.0F,
                        0.17F,
                        0.86F,
                        0.36F,
                        0.0F
                };

        for (int band = 0; band < 4;
             band++) {
            for (int i = 0; i < count;
                 i++) {
                double a =
                        6.2831855F * i
                                / count
                                + rotation;
                double b =
                        6.2831855F * (i + 1)
                                / count
                                + rotation;
                Vec3 aa =
                        u.m_82490_(
                                Math.cos(a)
                        )
                                .m_82549_(
                                        v.m_82490_(
                                                Math.sin(a)
                                        )
                                );
                Vec3 bb =
                        u.m_82490_(
                                Math.cos(b)
                        )
                                .m_82549_(
                                        v.m_82490_(
                                                Math.sin(b)
                                        )
                                );
                // Within a strip, the first two corners take this band's offset and opacity and
                // the last two take the next band's, so each strip has one colour while alpha
                // differs between its edges. The two inner strips use CORE.
                vertex(
                        p,
                        out,
                        center.m_82549_(
                                aa.m_82490_(
                                        radius
                                                + width
                                                * offsets[band]
                                )
                        ),
                        band == 1
                                || band == 2
                                ? CORE
                                : GREEN,
                        alpha
                                * opacity[band]
                );
                vertex(
                        p,
                        out,
                        center.m_82549_(
                                bb.m_82490_(
                                        radius
                                                + width
                                                * offsets[band]
                                )
                        ),
                        band == 1
                                || band == 2
                                ? CORE
                                : GREEN,
                        alpha
                                * opacity[band]
                );
                vertex(
                        p,
                        out,
                        center.m_82549_(
                                bb.m_82490_(
                                        radius
                                                + width
                                                * offsets[
                                        band + 1
                                                ]
                                )
                        ),
                        band == 1
                                || band == 2
                                ? CORE
                                : GREEN,
                        alpha
                                * opacity[
                        band + 1
                                ]
                );
                vertex(
                        p,
                        out,
                        center.m_82549_(
                                aa.m_82490_(
                                        radius
                                                + width
                                                * offsets[
                                        band + 1
                                                ]
                                )
                        ),
                        band == 1
                                || band == 2
                                ? CORE
                                : GREEN,
                        alpha
                                * opacity[
                        band + 1
                                ]
                );
            }
        }
    }

    /**
     * Passes the beam to EnergyBeam.render with this class's GREEN and CORE colours.
     */
    private static void beam(PoseStack pose,
                             VertexConsumer out,
                             Vec3 a,
                             Vec3 b,
                             float strength,
                             float time,
                             float power) {
        EnergyBeam.render(
                pose,
                out,
                a,
                b,
                strength,
                time,
                power,
                GREEN,
                CORE
        );
    }

    /**
     * Three mutually perpendicular rings at the impact point, using the same axis pairs as aura,
     * an inner radius of 79% of the outer, 20 segments, and a rotation that advances with age.
     */
    private static void burst(PoseStack pose,
                              VertexConsumer out,
                              Vec3 at,
                              double radius,
                              float alpha,
                              float age) {
        for (int axis = 0; axis < 3;
             axis++) {
            Vec3 u = axis == 0
                    ? new Vec3(1, 0, 0)
                    : new Vec3(0, 1, 0);
            Vec3 v = axis == 2
                    ? new Vec3(1, 0, 0)
                    : new Vec3(0, 0, 1);
            ring(
                    pose,
                    out,
                    at,
                    u,
                    v,
                    radius,
                    radius * 0.79,
                    GREEN,
                    alpha,
                    age * 0.10,
                    20
            );
        }
    }

    /**
     * Draws a flat annulus in the plane of u and v as count quads, each spanning one angular step
     * from the outer to the inner radius. It is circular only when u and v are perpendicular unit
     * vectors, which every caller in this class passes. Example: count 24 gives steps of 6.2831855
     * / 24 ≈ 0.262 rad, all shifted by rotation.
     */
    public static void ring(PoseStack p,
                            VertexConsumer out,
                            Vec3 center,
                            Vec3 u,
                            Vec3 v,
                            double outer,
                            double inner,
                            int color,
                            float alpha,
                            double rotation,
                            int count) {
        for (int i = 0; i < count; i++) {
            double a =
                    6.2831855F * i
                            / count
                            + rotation;
            double b =
                    6.2831855F * (i + 1)
                            / count
                            + rotation;
            Vec3 first = u.m_82490_(
                    Math.cos(a)
            )
                    .m_82549_(
                            v.m_82490_(
                                    Math.sin(a)
                            )
                    );
            Vec3 second = u.m_82490_(
                    Math.cos(b)
            )
                    .m_82549_(
                            v.m_82490_(
                                    Math.sin(b)
                            )
                    );
            // Corners go outer-first, outer-second, inner-second, inner-first, tracing each quad's
            // perimeter.
            quad(
                    p,
                    out,
                    center.m_82549_(
                            first.m_82490_(
                                    outer
                            )
                    ),
                    center.m_82549_(
                            second.m_82490_(
                                    outer
                            )
                    ),
                    center.m_82549_(
                            second.m_82490_(
                                    inner
                            )
                    ),
                    center.m_82549_(
                            first.m_82490_(
                                    inner
                            )
                    ),
                    color,
                    alpha
            );
        }
    }

    /**
     * Flat strip from a to b, offset by +width and -width at both ends, so its full width is 2 ×
     * |width| along its whole length. It has no area when width is parallel to b - a.
     */
    public static void ribbon(PoseStack p,
                              VertexConsumer out,
                              Vec3 a,
                              Vec3 b,
                              Vec3 width,
                              int color,
                              float alpha) {
        quad(
                p,
                out,
                a.m_82549_(width),
                b.m_82549_(width),
                b.m_82546_(width),
                a.m_82546_(width),
                color,
                alpha
        );
    }

    /**
     * Emits four vertices with one colour and alpha. Callers supply the corners in perimeter
     * order, and the ENERGY render type decides how they are assembled.
     */
    private static void quad(PoseStack p,
                             VertexConsumer out,
                             Vec3 a,
                             Vec3 b,
                             Vec3 c,
                             Vec3 d,
                             int color,
                             float alpha) {
        vertex(p, out, a, color, alpha);
        vertex(p, out, b, color, alpha);
        vertex(p, out, c, color, alpha);
        vertex(p, out, d, color, alpha);
    }

    private static void vertex(
            PoseStack p,
            VertexConsumer out,
            Vec3 a,
            int c,
            float alpha
    ) {
        rawVertex(
                p,
                out,
                a.f_82479_,
                a.f_82480_,
                a.f_82481_,
                c,
                alpha
        );
    }

    /**
     * Writes one vertex: the position goes through the current pose's matrix, and the colour int
     * is split into three 0 to 1 channels, highest byte first, plus the given alpha. Example:
     * 0x80ff00 gives 0.502, 1.0 and 0.0. The remaining calls pass the same fixed values for every
     * vertex, so only position, colour and alpha vary.
     */
    private static void rawVertex(
            PoseStack p,
            VertexConsumer out,
            double x,
            double y,
            double z,
            int c,
            float alpha
    ) {
        out
                .m_252986_(
                        p.m_85850_()
                                .m_252922_(),
                        (float) x,
                        (float) y,
                        (float) z
                )
                .m_85950_(
                        (c >> 16 & 255)
                                / 255.0F,
                        (c >> 8 & 255)
                                / 255.0F,
                        (c & 255)
                                / 255.0F,
                        alpha
                )
                .m_7421_(
                        0.99609375F,
                        0.99609375F
                )
                .m_86008_(
                        OverlayTexture
                                .f_118083_
                )
                .m_85969_(15728880)
                .m_252939_(
                        p.m_85850_()
                                .m_252943_(),
                        0.0F,
                        1.0F,
                        0.0F
                )
                .m_5752_();
    }
}
