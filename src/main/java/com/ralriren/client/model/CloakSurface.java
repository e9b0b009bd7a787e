/*
 * Builds and draws a cloth cloak around a player model as a 33 by 33 grid of points in model
 * pixels. render shapes each point from per-row profile tables and per-column curves, then layers
 * in the suit variant, movement, flight, camouflage, shield, gather and absorb shapes. It ties the
 * upper rows to the torso and arms, keeps cloth off limb boxes and above raycast ground samples,
 * and emits every cell as a two-sided quad. Ground samples and the flight weight live in a
 * per-player cache keyed by UUID, which is capped at 128 entries, cleared when the client level
 * changes and pruned periodically. renderAmbush reuses the same point grid to wrap a cylinder
 * around a target.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ArsenalVisuals;
import com.ralriren.client.BattleVisuals;
import com.ralriren.client.ClientAbilities;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.common.SuitActions;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Each instance owns the point grid, limb boxes, matrices and ground cache, and both render and
 * renderAmbush overwrite them, so calls on one instance must run one after another.
 */
public final class CloakSurface {
    /**
     * Column 0 and column COLUMNS are the two side edges (u of -1 and 1); row 0 is the collar (v
     * of 0) and row ROWS is the hem (v of 1).
     */
    public static final int COLUMNS = 32;
    public static final int ROWS = 32;
    /**
     * STRIDE is the number of points per row, 33, so index(x, y) = y * 33 + x and points holds 33
     * * 33 = 1089 entries.
     */
    private static final int STRIDE = COLUMNS + 1;
    /**
     * Solid-colour quads all use this single fixed texture coordinate, 255/256 on both axes.
     */
    private static final float UV = 255.0f / 256.0f;

    /**
     * Seven knot positions increasing from 0 to 1, at which the tables below are given; profile
     * interpolates between neighbouring knots.
     */
    private static final float[] V = {0f, .16f, .24f, .38f, .55f, .82f, 1f};

    /**
     * Per-knot values for height (Y), side radius (RX, or SLIM_RX while shrouded), depth radius
     * (RZ) and angular half-width in radians (SPAN, since theta = u * span); each table needs one
     * entry per knot in V.
     */
    private static final float[] Y = {-1.8f, -1.3f, -.7f, 6f, 12f, 23.2f, 23.7f};
    private static final float[] RX = {5.5f, 5f, 9.1f, 9.4f, 10.4f, 12f, 12.5f};
    private static final float[] SLIM_RX = {5.5f, 5f, 8.1f, 6.4f, 5.1f, 6.4f, 14.5f};
    private static final float[] RZ = {4.5f, 4.3f, 4f, 4.2f, 4.5f, 5f, 5.5f};
    private static final float[] SPAN = {2.2f, 2.2f, 2.43f, 2.26f, 1.34f, 1.34f, 1.36f};

    /**
     * Example: row 16 has v = 0.5, which lies between knots .38 and .55 at fraction .12 / .17 ≈
     * .706, so ROW_Y[16] ≈ 6 + 6 * .706 ≈ 10.24.
     */
    private static final float[] ROW_Y = sampleRows(Y);
    private static final float[] ROW_RX = sampleRows(RX);
    private static final float[] ROW_RZ = sampleRows(RZ);
    private static final float[] ROW_SPAN = sampleRows(SPAN);
    private static final float[] ROW_SLIM_RX = sampleRows(SLIM_RX);
    /**
     * Column tables: COL_U maps x to u in -1..1, COL_ABS holds |u|, and COL_HEM_POWER holds |u|
     * raised to 3.6, which stays small near the centre and reaches 1 only at the edges.
     */
    private static final float[] COL_U = new float[COLUMNS + 1];
    private static final float[] COL_ABS = new float[COLUMNS + 1];
    private static final float[] COL_HEM_POWER = new float[COLUMNS + 1];
    static {
        for (int x = 0; x <= COLUMNS; x++) {
            // Example: x = 8 gives u = -0.5 and a hem power of about 0.0825; x = 16 gives u = 0.
            float u = x / (float)COLUMNS * 2f - 1f;
            COL_U[x] = u;
            COL_ABS[x] = Math.abs(u);
            COL_HEM_POWER[x] = (float)Math.pow(Math.abs(u), 3.6f);
        }
    }

    /**
     * forms draws the extra folds layer; the static CloakForms helpers supply the flight and
     * camouflage target shapes.
     */
    private final CloakForms forms = new CloakForms();
    /**
     * axeSocket and axeGrip are filled only when gather is positive, to locate the palm in model
     * pixels.
     */
    private final PoseStack axeSocket = new PoseStack();
    private final Vector3f axeGrip = new Vector3f();
    /**
     * Receives the x, y, z of whichever target form is being blended in, and is overwritten for
     * each form in turn.
     */
    private final float[] formPoint = new float[3];
    /**
     * Each call rewrites the entries it later reads; with a step of 2, only even-indexed points
     * are written and read.
     */
    private final float[][] points = new float[(ROWS + 1) * STRIDE][3];
    /**
     * Eight boxes, two per limb. Each box is packed as three 6-float axis rows: x and y
     * coefficients, a constant, the z coefficient, and the widened min and max along that axis.
     */
    private final float[][] limbBounds = new float[8][18];
    /**
     * limbTransform accumulates the upper-part transform and then the lower-part transform;
     * inverseLimb is its inverse, which takes body points into the box's own space.
     */
    private final Matrix4f limbTransform = new Matrix4f();
    private final Matrix4f inverseLimb = new Matrix4f();

    /**
     * tick records the player tick of the last ground sampling and flightTick the tick of the last
     * flight update; both start at Integer.MIN_VALUE to mark first use. previous and current hold
     * the last two ticks so values can be interpolated by partial.
     */
    private static final class Ground {
        int tick = Integer.MIN_VALUE;
        int flightTick = Integer.MIN_VALUE;
        float previousFlight, currentFlight;
        /**
         * Heights are in model pixels: a hit at the player's own height reads 24, each block lower
         * adds 16, and a missed ray reads 48.
         */
        final float[] previous = new float[12];
        final float[] current = new float[12];
    }
    // One bounded cache shared by all rendered players. The twelve samples are:
    // the point under the player, left/middle/right behind, then a ring of eight.
    private final Map<UUID, Ground> groundCache = new HashMap<>();
    /**
     * Tracks which client level the cache belongs to, so a level change clears every entry.
     */
    private WeakReference<ClientLevel> owner = new WeakReference<>(null);
    /**
     * Game time of the last sweep that removed entries whose player is no longer found in the
     * level.
     */
    private long lastPrune;

    // Reusable matrices/scratch; the renderer runs on a single thread.
    private final Matrix4f torso = new Matrix4f(), left = new Matrix4f(), right = new Matrix4f();
    /**
     * rest holds the unattached point, bodyPoint its torso-transformed copy and armPoint its
     * arm-transformed copy.
     */
    private final Vector3f rest = new Vector3f(), bodyPoint = new Vector3f(), armPoint = new Vector3f();

    /**
     * Draws nothing and touches no cache for the shadow suit, while cocooned, when absorbed or
     * gather reach about 1, or when the formed length is zero or below. Otherwise it fills points
     * one grid point at a time, then draws the cells and any suit extras.
     */
    public void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
            AbstractClientPlayer player, SpawnSuitModel model, float armSwing, float partial,
            float age) {
        if (model.shadowSuit) return;
        boolean ninja = model.ninjaSuit;
        boolean knight = model.knightSuit;
        boolean futureSuit = model.futureSuit;
        if (EnclosureGeometry.cocoon(player, partial) > 0f) return;
        float absorbed = BattleVisuals.absorbed(player, partial);
        if (absorbed >= 0.999f) return;
        float shield = BattleVisuals.shield(player, partial);
        float gather = ArsenalVisuals.gather(player, partial);
        if (gather >= 0.999f) return;
        Vector3f grip = axeGrip;
        // The palm origin is transformed by the socket's last pose matrix and multiplied by 16, so
        // grip uses the same pixel units as points; the push and pop keep the socket stack
        // balanced.
        if (gather > 0f) {
            axeSocket.m_85836_();
            model.translateToPalm(player.m_5737_(), axeSocket);
            axeSocket.m_85850_().m_252922_().transformPosition(grip.set(0f, 0f, 0f)).mul(16f);
            axeSocket.m_85849_();
        }
        // Maps model.formation from .56..0.97 onto 0..1 before easing. For example, formation .765
        // gives .5, which ease keeps at .5, and anything at or below .56 gives 0.
        float length = (model.formation - 0.56f) / .41f;
        length = ease(length);
        float ambush = ClientCombatState.cooldown(player, "AmbushTicks", partial);
        // As the cooldown falls from 40, swallow counts up from 0. Over its first 6 ticks the
        // cloak shrinks to nothing; it stays hidden while swallow is 6 to 26, then regrows over
        // the last 14 ticks.
        if (ambush > 0f) {
            float swallow = 40f - ambush;
            length *= swallow < 6f ? 1f - ease(swallow / 6f)
                    : swallow < 26f ? 0f : ease((swallow - 26f) / 14f);
        }
        if (length <= 0f) return;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // A different level, including no level, invalidates every cached ground sample.
        if (owner.get() != level) {
            groundCache.clear();
            owner = new WeakReference<>(level);
        }
        long gameTime = player.m_9236_().m_46467_();
        // Pruning runs once more than 100 ticks of game time have passed, or when game time went
        // backwards; with no level, every entry is dropped.
        if (gameTime - lastPrune > 100 || gameTime < lastPrune) {
            groundCache.keySet().removeIf(id -> level == null || level.m_46003_(id) == null);
            lastPrune = gameTime;
        }
        // The ring samples are traced only while cloakMode is above .01; otherwise they copy the
        // centre sample.
        Ground ground = sampleGround(player, model.cloakMode > 0.01f);
        float flight = flightWeight(ground, player, model.cloakMode, partial);
        float camouflage = ClientAbilities.camoWrap(player, partial) * (1f - flight);
        // Limb boxes are rebuilt under the same camouflage threshold that later gates their use,
        // so the collision step reads boxes built this frame.
        if (camouflage < 0.55f) prepareLimbBounds(model);
        float groundBase = Mth.m_14179_(partial, ground.previous[0], ground.current[0]);
        // Torso and arm matrices are rebuilt from the model parts every frame; each arm matrix is
        // offset 5 pixels outward and 2 pixels in negative y from its part.
        bone(torso, model.f_102810_);
        bone(right, model.f_102811_).translate(5f, -2f, 0f);
        bone(left, model.f_102812_).translate(-5f, -2f, 0f);
        // shroud is the cloak-mode weight, reduced as flight grows; braid is the chains-mode
        // weight.
        float shroud = model.cloakMode * (1f - flight);
        float braid = model.chainsMode;
        // The worn cloak flares open during the cloak action.
        float hood = 0f;
        SuitActions.Action action = ClientSuitState.action(player);
        if (action == SuitActions.Action.CLOAK) {
            float elapsed = ClientSuitState.elapsed(player, partial);
            // hood rises over the first 6 ticks of the cloak action and falls back between ticks
            // 19 and 28.
            hood = ease(elapsed / 6f) * (1f - ease((elapsed - 19f) / 9f));
        }
        // Fist actions and the chain action part the shroud. Normally it drops to 30 percent over
        // 5 ticks and recovers from tick 12 to 22; a heavy punch takes 8 ticks to drop and
        // recovers from tick 24 to 32.
        if (SuitActions.fist(action) || action == SuitActions.Action.CHAIN) {
            float elapsed = ClientSuitState.elapsed(player, partial);
            float clear = action == SuitActions.Action.HEAVY_PUNCH
                    ? 1f - 0.7f * ease(elapsed / 8f) * (1f - ease((elapsed - 24f) / 8f))
                    : 1f - 0.7f * ease(elapsed / 5f) * (1f - ease((elapsed - 12f) / 10f));
            shroud *= clear;
        }
        // Camouflage seals the cloth around the body and suppresses the flare.
        shroud = Math.max(shroud, camouflage);
        hood *= (1f - camouflage);
        float inertia = ClientCombatState.inertia(player, partial);
        float dashX = ClientCombatState.directionX(player, partial);
        float dashZ = ClientCombatState.directionZ(player, partial);
        float stride = Mth.m_14036_(armSwing, 0f, 1f);
        // airborne is 0 while the ground under the player reads 24.7 or less, and reaches 1 at
        // 33.7, a drop of about 0.6 block below the feet.
        float airborne = ease((groundBase - (24f + 0.7f)) / 9f);
        // The difference of player.f_20883_ and f_20884_ is passed through Mth.m_14177_, clamped
        // to plus or minus 18 and divided by 18, giving -1..1.
        float turn = Mth.m_14036_(Mth.m_14177_(player.f_20883_ - player.f_20884_), -18f, 18f) / 18f;
        // Scales the JumpPose cooldown so that a value of 18 gives 8 pixels.
        float jump = ClientCombatState.cooldown(player, "JumpPose", partial) / 18f * 8f;
        Entity camera = Minecraft.m_91087_().m_91288_();
        // Beyond a squared distance of 576 (24 blocks), only every other grid point is computed
        // and drawn; COLUMNS and ROWS are even, so the last row and column are still reached.
        int step = camera != null && player.m_20280_(camera) > 24 * 24 ? 2 : 1;
        for (int x = 0; x <= COLUMNS; x += step) {
            float u = COL_U[x], au = COL_ABS[x];
            for (int y = 0; y <= ROWS; y += step) {
                float v = y / (float)ROWS;
                float tieWeight = 1f - ease(v / .16f); // follows every neck motion, then loosens
                // The hem-power lift applies only in the tie rows, since tieWeight reaches 0 at v
                // .16. For the plain suit, the outer corner of row 0 loses 10.8 pixels of y, so
                // -1.8 becomes -12.6.
                float bodyY = (futureSuit ? FutureCloakProfile.ROW_Y[y] : ROW_Y[y])
                        - (futureSuit ? .6f : ninja ? 2.5f : knight ? 3.5f : 10.8f)
                        * COL_HEM_POWER[x] * tieWeight;
                float rx = ROW_RX[y] + 2.2f * au * au * tieWeight;
                float rz = ROW_RZ[y];
                float span = ROW_SPAN[y];
                // Both garments keep the human collar and neck as the tie/anchor
                // before their own silhouette takes over.
                if (ninja) {
                    // The ninja tie fades out between v .14 and .49, widening the collar; lower
                    // down, span leans by +.15 for positive u and -.08 for negative u.
                    float tie = 1f - ease((v - .14f) / .35f);
                    rx += tie * (1.45f + 1.25f * au);
                    span += tie * .24f + (u > 0f ? 0.15f : -0.08f) * ease((v - .25f) / .65f);
                }
                if (knight) {
                    // The knight collar bulges between v .05 and about .69, and the mantle grows
                    // from v .47 to .89, adding to both radii and the span.
                    float collar = ease((v - .05f) / .16f) * (1f - ease((v - .34f) / .35f));
                    float mantle = ease((v - .47f) / .42f);
                    rx += collar * (3f + 1.2f * au) + mantle * (2.2f + 1.1f * au);
                    rz += collar * .55f + mantle * .85f;
                    span += collar * .14f + mantle * .08f;
                }
                if (futureSuit) {
                    // From v .23 to the hem, the future suit's side radius is pulled toward a
                    // constant 8.2.
                    float yoke = ease((v - .23f) / .77f);
                    rx = Mth.m_14179_(yoke, rx, 8.2f);
                    rz += .18f;
                }
                // The shroud's fan width goes from 2.2 to 3.2 radians between v .15 and .25. span
                // then blends toward it by shroud, and toward a narrow width of about 1.23 by
                // braid.
                float fanBlend = ease((v - .15f) / .1f);
                float fan = Mth.m_14179_(fanBlend, 2.2f, 3.2f);
                span = Mth.m_14179_(shroud, span, fan);
                span = Mth.m_14179_(braid, span, 1.23f + .3f * tieWeight);
                if (knight) span = Mth.m_14179_((1f - shroud) * ease((v - .32f) / .34f), span, 1.64f);
                // theta is the angle around the body; sine gives the sideways component and cosine
                // the depth component, so cosine is non-negative while |theta| is at most π/2.
                float theta = u * span, sine = Mth.m_14031_(theta), cosine = Mth.m_14089_(theta);
                float upper = ease((v - .36f) / .64f);
                float tip = ease((v - .8f) / .2f);
                // triangle adds about 5 vertical ribs across the width; they drift slowly with age
                // and grow from .22 to .89 pixels lower down.
                float relief = triangle(u * 5.25f + .11f * Mth.m_14031_(age * .035f - v * 3f))
                        * (.22f + upper * .67f);
                // Under the shroud, the side radius follows the slimmer profile, capped at 7.3 for
                // the future suit.
                rx = Mth.m_14179_(shroud, rx, futureSuit ? Math.min(ROW_SLIM_RX[y], 7.3f) : ROW_SLIM_RX[y]);
                float draped = shroud * (1f - tieWeight) * (1f - tip) * triangle(v * 2.8f + u * .6f) * .55f;
                rz += draped;
                rx += draped * .45f;
                rz = Mth.m_14179_(shroud, rz, 3f + tieWeight * 1.4f + tip * (futureSuit ? 2.2f : 10.5f));
                rx *= 1f - braid * .12f + hood * .75f * upper;
                // tooth repeats every four columns as 1.3, .2, -1, .2 for x mod 4 = 0, 1, 2, 3,
                // and drives the tails, hem flare and a small height offset; the future suit uses
                // 1 everywhere.
                float tooth = futureSuit ? 1f : x % 4 == 0 ? 1.3f : x % 4 == 2 ? -1f : .2f;
                float tails = shroud * tooth * tip * 1.4f;
                float lateral = u * tooth * .35f * tip * (1f - shroud);
                float radialX = sine * (rx + relief + tails) + lateral;
                float radialZ = cosine * (rz + relief + tails);
                float clothY = bodyY;
                if (ninja) {
                    float cloth = 1f - flight;
                    float hang = tip * cloth;
                    // The first modulus that matches decides the hem length: x = 0 gives 1, x = 2
                    // gives .7 and x = 1 gives .31, so hang can lower a column by up to 7 pixels.
                    float shred = x % 7 == 0 ? 1f : x % 5 == 2 ? .7f : x % 3 == 1 ? .31f : 0f;
                    clothY -= hang * (1.5f + 5.5f * shred);
                    radialX += hang * (u > 0f ? 3.7f : -1.9f)
                            + upper * cloth * Mth.m_14031_(age * .075f - v * 5f + u * 4f) * (.1f + .2f * au);
                    radialZ += upper * cloth * (.36f * Mth.m_14031_(u * 12f + v * 7f) + .22f * triangle(u * 4.2f));
                }
                if (knight) {
                    float cloth = 1f - flight;
                    float point = tip * cloth;
                    // Same first-match rule: x = 1 gives 1 and x = 3 gives .76, so the pointed
                    // panels drop by up to 6.45 pixels.
                    float panel = x % 9 == 1 ? 1f : x % 7 == 3 ? .76f : x % 5 == 0 ? .43f : .1f;
                    clothY -= point * (0.45f + 6f * panel);
                    radialZ += cloth * upper * (.44f * triangle(u * 6.5f - v * 1.1f)
                            + .2f * Mth.m_14031_(age * .048f + u * 7f - v * 5f));
                    radialX += cloth * upper * Mth.m_14031_(age * .046f - v * 5.5f + u * 3f)
                            * (.12f + .17f * au);
                }
                if (futureSuit) clothY += tip * FutureCloakProfile.TAIL[x];
                // clothZ collects the depth offsets: the open-cloak tip flare, the braid push,
                // stride and airborne lift, jump, and a slow ripple. When shrouded, the lift is
                // limited to points whose cosine is positive.
                float clothZ = radialZ + (1f - shroud) * (futureSuit ? .25f : 7f + tooth * 1.6f) * tip
                        + braid * (1.1f + 2.7f * upper)
                        + (stride * 5.8f + airborne * 4.5f) * upper * Mth.m_14179_(shroud, 1f,
                                Math.max(0f, cosine))
                        + jump * upper + Mth.m_14031_(age * .065f - v * 6f + u * 2f) * .17f * upper;
                // side adds turning sway, and shifts by 12 pixels against the dash direction at
                // full inertia in the lower rows.
                float side = radialX + (turn * 2.7f * upper
                        + Mth.m_14031_(age * .04f - v * 4f) * .14f * upper)
                        - dashX * 12f * inertia * upper;
                float outer = ease((au - .23f) / .5f);
                // A forward dash (dashZ > 0) also spreads the sides by u and pulls the outer
                // columns most; otherwise depth shifts uniformly.
                if (dashZ > 0f) {
                    side += u * 5f * inertia * upper;
                    clothZ -= dashZ * 23f * inertia * upper * (.2f + .8f * outer);
                } else {
                    clothZ -= dashZ * 13f * inertia * upper;
                }
                clothY -= inertia * 3.8f * upper;
                clothY -= (stride * 3.8f + airborne * 5.3f) * upper;
                clothY -= hood * (au * 7f + v) * upper;
                clothY += tip * (1f - tooth) * .18f;
                // Blend toward the flight form while gliding.
                if (flight > 0f) {
                    if (futureSuit) FutureCloakProfile.flight(formPoint, u, v, age);
                    else CloakForms.flight(formPoint, u, v, age);
                    side = Mth.m_14179_(flight, side, formPoint[0]);
                    clothY = Mth.m_14179_(flight, clothY, formPoint[1]);
                    clothZ = Mth.m_14179_(flight, clothZ, formPoint[2]);
                }
                // Camouflage blends the cloth into its sealed wrap form.
                if (camouflage > 0f) {
                    float widen = ease(camouflage / .7f);
                    CloakForms.camouflage(formPoint, u, v, age, widen);
                    side = Mth.m_14179_(widen, side, formPoint[0]);
                    clothY = Mth.m_14179_(widen, clothY, formPoint[1]);
                    clothZ = Mth.m_14179_(widen, clothZ, formPoint[2]);
                }
                // Shield blending comes after flight and camouflage, so at full strength it
                // overrides both.
                if (shield > 0f) {
                    ShieldGeometry.point(formPoint, u, v, age);
                    side = Mth.m_14179_(shield, side, formPoint[0]);
                    clothY = Mth.m_14179_(shield, clothY, formPoint[1]);
                    clothZ = Mth.m_14179_(shield, clothZ, formPoint[2]);
                }
                // length shrinks the cloth toward a fixed anchor, with y going toward -.8 and z
                // toward 3.6, while side is left unchanged. For example, length .5 turns a y of
                // 23.2 into 11.2.
                clothY = -.8f + (clothY + .8f) * length;
                clothZ = 3.6f + (clothZ - 3.6f) * length;
                // root keeps rows down to v .4 fully on the torso-transformed point and releases
                // them by v 1 (v .7 gives .5); camouflage at .7 or above turns the attachment off.
                rest.set(side, clothY, clothZ); torso.transformPosition(rest, bodyPoint);
                float root = (1f - ease((v - .4f) / .6f)) * (1f - ease(camouflage / .7f));
                side = Mth.m_14179_(root, side, bodyPoint.x);
                clothY = Mth.m_14179_(root, clothY, bodyPoint.y);
                clothZ = Mth.m_14179_(root, clothZ, bodyPoint.z);
                // Shoulder cloth follows the arm on its own side.
                float pulled = ease((au * rx - 3.8f) / 3.5f) * ease((v - .15f) / .08f)
                        * (1f - ease((v - .38f) / .2f)) * (1f - shroud) * (1f - flight) * (1f - camouflage);
                if (pulled > 0f) {
                    (u < 0f ? right : left).transformPosition(rest, armPoint);
                    side = Mth.m_14179_(pulled, side, armPoint.x);
                    clothY = Mth.m_14179_(pulled, clothY, armPoint.y);
                    clothZ = Mth.m_14179_(pulled, clothZ, armPoint.z);
                }
                // Collision runs for rows below v .24. For points with cosine >= 0, depth is
                // raised to at least a smoothed maximum of the far faces of the boxes that the ray
                // at (side, clothY) crosses. For the rest, which only occurs when shroud > .7,
                // depth is capped by each box's near face.
                if (camouflage < 0.55f && v > .24f && (cosine >= 0f || shroud > .7f)) {
                    if (cosine >= 0f) {
                        float nearest = -100f;
                        // nearest starts at -100 and a missed box returns -100, so with no hit
                        // nearest stays near -100 and leaves clothZ unchanged.
                        for (float[] limb : limbBounds) {
                            nearest = smoothMax(nearest, backOfLimb(limb, side, clothY), .4f);
                        }
                        clothZ = smoothMax(clothZ, nearest, .4f);
                    } else {
                        for (float[] limb : limbBounds) clothZ = Math.min(clothZ, frontOfLimb(limb, side, clothY));
                    }
                }
                // Under camouflage above .1, only the centre sample is used; otherwise the three
                // samples behind (chosen by u) are blended with the ring sample at angle theta,
                // weighted by shroud.
                float groundSample = camouflage > .1f ? groundBase
                        : Mth.m_14179_(shroud, groundAt(ground, u, partial), groundAround(ground, theta, partial));
                // Without flight, clothY is capped at groundSample - .12, so the cloth stays on
                // the near side of the sampled ground; in full flight the cap has no effect.
                clothY = Mth.m_14179_(flight, Math.min(clothY, groundSample - .12f), clothY);
                if (gather > 0f) {
                    // The cloth spirals into the axe grip.
                    float pull = ease(gather * (.9f + v * .32f));
                    // The point is rotated by spin radians about a vertical axis through the grip
                    // and drawn toward it by pull; the vertical wobble peaks at pull .5 with an
                    // amplitude of 0.5 pixel.
                    float spin = gather * (3.8f + v * 2.6f);
                    float xCloth = side - grip.x, zCloth = clothZ - grip.z;
                    side = grip.x + (xCloth * Mth.m_14089_(spin) - zCloth * Mth.m_14031_(spin)) * (1f - pull);
                    clothZ = grip.z + (xCloth * Mth.m_14031_(spin) + zCloth * Mth.m_14089_(spin)) * (1f - pull);
                    clothY = Mth.m_14179_(pull, clothY, grip.y) + Mth.m_14031_(spin + u * 4f) * 2f * pull * (1f - pull);
                }
                if (absorbed > 0f) {
                    // The surface is drawn inward toward the core while it
                    // twists, collapsing the whole silhouette into that point.
                    float twist = absorbed * (7f + v * 5f),
                            draw = ease(absorbed * (1f + v * .25f));
                    float xCloth = side, zCloth = clothZ;
                    // cave widens the spiral up to 1.6 times at absorbed .5 before draw shrinks it
                    // to nothing; y heads toward 4.5.
                    float cave = 1f + Mth.m_14031_(absorbed * 3.1415927f) * .6f;
                    side = (xCloth * Mth.m_14089_(twist) - zCloth * Mth.m_14031_(twist)) * cave * (1f - draw);
                    clothZ = (xCloth * Mth.m_14031_(twist) + zCloth * Mth.m_14089_(twist)) * cave * (1f - draw);
                    clothY = Mth.m_14179_(draw, clothY, 4.5f) + Mth.m_14031_(twist + u * 7f) * 2f * draw * (1f - draw);
                }
                float[] point = points[index(x, y)];
                point[0] = side; point[1] = clothY; point[2] = clothZ;
            }
        }
        // Shield and folds are drawn before the cloth, and the folds receive flight scaled by
        // length along with the same step.
        ShieldGeometry.render(pose, buffers, light, overlay, shield);
        if (!futureSuit) forms.folds(pose, buffers, light, overlay, age, flight * length, step);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(
                CosmeticVisuals.texture(player, "suit")));
        // Every cell is drawn from both sides; the inner face is shaded darker.
        for (int y = 0; y < ROWS; y += step) for (int x = 0; x < COLUMNS; x += step) {
            // Each cell uses its four corners, step apart. The inner face passes them in reverse
            // order, which flips the computed normal.
            float[] p00 = points[index(x, y)], p10 = points[index(x + step, y)];
            float[] p11 = points[index(x + step, y + step)], p01 = points[index(x, y + step)];
            // weave darkens the columns in about 10.5 bands across the width, ranging between .82
            // and 1.
            float weave = .91f + .09f * triangle((x + .5f) / COLUMNS * 10.5f);
            if (futureSuit) {
                texturedQuad(pose, consumer, p00, p10, p11, p01, light, overlay,
                        weave, x, y, step, false);
                texturedQuad(pose, consumer, p01, p11, p10, p00, light, overlay,
                        weave, x, y, step, true);
            } else if (ninja) {
                float herring = .88f + .12f * triangle(x * .24f + y * .085f);
                quadColor(pose, consumer, p00, p10, p11, p01, light, overlay,
                        weave * herring, false, .77f, .073f, .1f);
                quadColor(pose, consumer, p01, p11, p10, p00, light, overlay,
                        weave * herring, true, .77f, .073f, .1f);
            } else if (knight) {
                // A torn cell skips both its faces.
                if (knightTear(x, y, flight, camouflage)) continue;
                float pleat = .82f + .18f * triangle(x * .23f - y * .045f);
                quadColor(pose, consumer, p00, p10, p11, p01, light, overlay,
                        weave * pleat, false, .78f, .058f, .062f);
                quadColor(pose, consumer, p01, p11, p10, p00, light, overlay,
                        weave * pleat, true, .78f, .058f, .062f);
            } else {
                quad(pose, consumer, p00, p10, p11, p01, light, overlay, weave, false);
                quad(pose, consumer, p01, p11, p10, p00, light, overlay, weave, true);
            }
        }
        // The future collar is drawn in the torso's pose, grown by length and shrunk by gather and
        // absorbed.
        if (futureSuit) {
            pose.m_85836_();
            model.f_102810_.m_104299_(pose);
            FutureSuitGeometry.COLLAR.renderGrowing(pose, consumer, light, overlay,
                    length * (1f - gather) * (1f - absorbed), false,
                    1f, 1f, 1f, 1f);
            pose.m_85849_();
        }
        if (ninja) {
            NinjaScarf.render(pose, buffers, light, overlay, player, model, gather, absorbed,
                    age);
        }
        if (knight) {
            KnightMantle.render(pose, buffers, light, overlay, player, model, length, age);
        }
    }

    /** Wraps the cloak around an ambushed target, closing as {@code closing} rises. */
    public void renderAmbush(PoseStack pose, MultiBufferSource buffers, int light, Player player,
            Vec3 feet, float width, float height, float age, float closing) {
        // As seal rises, the arc widens from 2.75 radians to a full 2π turn, and winding spins the
        // wrap with age.
        boolean futureSuit = CosmeticVisuals.future(player);
        float seal = ease(closing);
        // radius is in blocks and is at least .68; points are stored multiplied by 16 so quad's
        // division by 16 returns blocks.
        float radius = Math.max(.68f, width * .95f);
        float arc = Mth.m_14179_(seal, 2.75f, 6.2831855f);
        float winding = age * .09f * seal;
        Entity camera = Minecraft.m_91087_().m_91288_();
        int step = camera != null && camera.m_20238_(feet) > 24 * 24 ? 2 : 1;
        for (int y = 0; y <= ROWS; y += step) {
            // fold is 0 above v .65 and reaches 1 at the bottom row, where it adds the ragged hem,
            // outward flare and stronger sway.
            float v = y / (float)ROWS, fold = ease((v - .65f) / .35f);
            for (int x = 0; x <= COLUMNS; x += step) {
                float u = x / (float)COLUMNS;
                float theta = (u - .5f) * arc + winding;
                float sway = triangle(u * 7f + v * 2f - age * .035f) * (.045f + .09f * fold);
                float thinHem = fold * (x % 7 == 0 ? .24f : x % 5 == 2 ? .14f
                        : x % 3 == 1 ? .07f : 0f);
                float r = radius * (.98f + .12f * v) + fold * .22f + sway;
                // Row 0 sits .43 of height above feet, and v = 1 ends .62 of height below it, plus
                // a small ripple.
                float yy = height * (.43f - v * 1.05f) - thinHem +
                        Mth.m_14031_(age * .19f + u * 13f + v * 5f) * .045f * v;
                float[] point = points[index(x, y)];
                point[0] = Mth.m_14089_(theta) * r * 16f;
                point[1] = yy * 16f;
                point[2] = Mth.m_14031_(theta) * r * 16f;
            }
        }
        // The pose is translated to feet, so the grid is built relative to that point.
        pose.m_85836_();
        pose.m_85837_(feet.f_82479_, feet.f_82480_, feet.f_82481_);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110452_(
                CosmeticVisuals.texture(player, "suit")));
        for (int y = 0; y < ROWS; y += step) for (int x = 0; x < COLUMNS; x += step) {
            float[] p00 = points[index(x, y)], p10 = points[index(x + step, y)];
            float[] p11 = points[index(x + step, y + step)], p01 = points[index(x, y + step)];
            // Here the shading ranges from .68 to 1.
            float weave = .84f + .16f * triangle(x * .29f + y * .09f);
            if (futureSuit) {
                texturedQuad(pose, consumer, p00, p10, p11, p01, light,
                        OverlayTexture.f_118083_, weave, x, y, step, false);
                texturedQuad(pose, consumer, p01, p11, p10, p00, light,
                        OverlayTexture.f_118083_, weave, x, y, step, true);
            } else {
                quad(pose, consumer, p00, p10, p11, p01, light, OverlayTexture.f_118083_, weave, false);
                quad(pose, consumer, p01, p11, p10, p00, light, OverlayTexture.f_118083_, weave, true);
            }
        }
        pose.m_85849_();
    }

    /**
     * Loads the part's three position fields as a translation, then applies rotateZYX with its
     * three rotation fields, overwriting target and returning it for chaining.
     */
    private static Matrix4f bone(Matrix4f target, ModelPart part) {
        return target.identity()
                .translate(part.f_104200_, part.f_104201_, part.f_104202_)
                .rotateZYX(part.f_104205_, part.f_104204_, part.f_104203_);
    }

    /**
     * Interpolates a table at v against the shared knots V.
     */
    private static float profile(float[] values, float v) { return profile(V, values, v); }

    /**
     * Precomputes a table at each row's v = y / ROWS, so the render loop indexes by row instead of
     * searching knots.
     */
    private static float[] sampleRows(float[] values) {
        float[] result = new float[ROWS + 1];
        for (int y = 0; y <= ROWS; y++) result[y] = profile(values, y / (float)ROWS);
        return result;
    }

    /**
     * Uses the first segment whose upper knot is at or above v, so positions must be strictly
     * increasing to avoid dividing by zero; a v past the last knot returns the last value.
     */
    private static float profile(float[] positions, float[] values, float v) {
        for (int i = 0; i < positions.length - 1; i++) {
            if (v <= positions[i + 1]) {
                return Mth.m_14179_((v - positions[i]) / (positions[i + 1] - positions[i]),
                        values[i], values[i + 1]);
            }
        }
        return values[values.length - 1];
    }

    /**
     * Updates once per player tick. target is shroud while player.m_21255_() holds, and 0
     * otherwise. elapsed is 1 on first use and otherwise the ticks since the last update clamped
     * to 1..5, so the step given to Mth.m_14121_ is .13 per tick, up to .65. The result eases
     * between the last two values.
     */
    private static float flightWeight(Ground ground, AbstractClientPlayer player, float shroud, float partial) {
        float target = player.m_21255_() ? shroud : 0f;
        if (ground.flightTick != player.f_19797_) {
            int elapsed = ground.flightTick == Integer.MIN_VALUE ? 1
                    : Mth.m_14045_(player.f_19797_ - ground.flightTick, 1, 5);
            ground.previousFlight = ground.currentFlight;
            ground.currentFlight = Mth.m_14121_(ground.currentFlight, target, .13f * elapsed);
            ground.flightTick = player.f_19797_;
        }
        return ease(Mth.m_14179_(partial, ground.previousFlight, ground.currentFlight));
    }

    /**
     * A wave of period 1 ranging over -1..1: t = 0 gives -1, .25 gives 0, and .5 gives 1.
     */
    private static float triangle(float t) { return 1f - 4f * Math.abs(t - (float)Math.floor(t) - .5f); }

    private static int index(int x, int y) { return y * STRIDE + x; }

    /**
     * Smoothstep on t clamped to 0..1: .25 gives .15625 and .5 gives .5.
     */
    private static float ease(float t) { t = Mth.m_14036_(t, 0f, 1f); return t * t * (3f - 2f * t); }

    /**
     * Plain cloak colour of .62, .035, .065, scaled by weave.
     */
    static void quad(PoseStack pose, VertexConsumer consumer, float[] a, float[] b, float[] c,
            float[] d, int light, int overlay, float weave, boolean under) {
        quadColor(pose, consumer, a, b, c, d, light, overlay, weave, under, .62f, .035f, .065f);
    }

    /**
     * The normal is the cross product of edges a to b and a to d. Its squared length is floored at
     * 1e-5, so a cell collapsed to a point, as when absorption draws everything together, never
     * divides by zero. Positions are divided by 16 to convert pixels to blocks.
     */
    private static void quadColor(PoseStack pose, VertexConsumer consumer, float[] a, float[] b,
            float[] c, float[] d, int light, int overlay, float weave, boolean under,
            float red, float green, float blue) {
        float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        float vx = d[0] - a[0], vy = d[1] - a[1], vz = d[2] - a[2];
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float inverse = Mth.m_264536_(Math.max(1e-5f, nx * nx + ny * ny + nz * nz));
        // Inner faces are shaded darker than outer ones.
        weave *= under ? .7f : 1f;
        for (int i = 0; i < 4; i++) {
            float[] p = i == 0 ? a : i == 1 ? b : i == 2 ? c : d;
            consumer.m_252986_(pose.m_85850_().m_252922_(), p[0] / 16f, p[1] / 16f, p[2] / 16f)
                    .m_85950_(red * weave, green * weave, blue * weave, 1f)
                    .m_7421_(UV, UV).m_86008_(overlay).m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), nx * inverse, ny * inverse, nz * inverse)
                    .m_5752_();
        }
    }

    // Maps each grid cell onto a 255-pixel region in the lower half of the
    // 512-pixel suit texture.
    private static void texturedQuad(PoseStack pose, VertexConsumer consumer, float[] a,
            float[] b, float[] c, float[] d, int light, int overlay, float weave, int x, int y,
            int step, boolean under) {
        float ux = b[0] - a[0], uy = b[1] - a[1], uz = b[2] - a[2];
        float vx = d[0] - a[0], vy = d[1] - a[1], vz = d[2] - a[2];
        float nx = uy * vz - uz * vy, ny = uz * vx - ux * vz, nz = ux * vy - uy * vx;
        float inverse = Mth.m_264536_(Math.max(1e-5f, nx * nx + ny * ny + nz * nz));
        // Inner faces are shaded at .67 of the outer brightness.
        weave *= under ? .67f : 1f;
        for (int i = 0; i < 4; i++) {
            float[] p = i == 0 ? a : i == 1 ? b : i == 2 ? c : d;
            // Inner faces receive their corners in reverse order, so corner = 3 - i maps each one
            // back to its grid corner and both faces show the same texels.
            int corner = under ? 3 - i : i;
            // Example: cell x = 31 at step 1, corner 1 gives u = 1, which maps to texture x 255.5
            // / 512; rows map to 256.5..511.5 in the same way.
            float u = (x + (corner == 1 || corner == 2 ? step : 0)) / (float)COLUMNS;
            float w = (y + (corner >= 2 ? step : 0)) / (float)ROWS;
            consumer.m_252986_(pose.m_85850_().m_252922_(), p[0] / 16f, p[1] / 16f, p[2] / 16f)
                    .m_85950_(weave, weave, weave, 1f)
                    .m_7421_((.5f + u * 255f) / 512f, (256.5f + w * 255f) / 512f)
                    .m_86008_(overlay).m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), nx * inverse, ny * inverse, nz * inverse)
                    .m_5752_();
        }
    }

    /** Front depth of the limb box along the ray at (x, y) minus a margin, or 100 if missed. */
    private static float frontOfLimb(float[] box, float x, float y) {
        // Slab test along the body-space z ray. The -100/100 sentinels mean a miss never lowers
        // clothZ through Math.min.
        float near = -100f, far = 100f;
        // Each axis row gives the box coordinate as start + direction * z along the ray. An axis
        // that does not depend on z either lies inside its slab for every z or misses entirely.
        for (int axis = 0; axis < 3; axis++) {
            int index = axis * 6;
            float start = box[index] * x + box[index + 1] * y + box[index + 2];
            float direction = box[index + 3];
            if (Math.abs(direction) < 1e-5f) {
                if (start < box[index + 4] || start > box[index + 5]) return 100f;
            } else {
                float enter = (box[index + 4] - start) / direction;
                float leave = (box[index + 5] - start) / direction;
                near = Math.max(near, Math.min(enter, leave));
                far = Math.min(far, Math.max(enter, leave));
                if (near > far) return 100f;
            }
        }
        // near is the smallest z inside every slab, so cloth capped by it stays .4 short of the
        // box.
        return near - .4f;
    }

    /**
     * Slots 0-1 are the right arm, 2-3 the left arm, 4-5 the right leg and 6-7 the left leg, each
     * upper part then lower part; arms shift their boxes 1 pixel to their own side.
     */
    private void prepareLimbBounds(SpawnSuitModel model) {
        limbBounds(0, model.f_102811_, model.rightForearm, -1f, -1, 4f, true);
        limbBounds(2, model.f_102812_, model.leftForearm, 1f, 1, 4f, true);
        limbBounds(4, model.f_102813_, model.rightShin, 0f, -1, 6f, false);
        limbBounds(6, model.f_102814_, model.leftShin, 0f, 1, 6f, false);
    }

    private void limbBounds(int index, ModelPart upper, ModelPart lower, float offsetX,
            int outward, float upperLength, boolean arm) {
        // The upper box is 4.6 wide around offsetX. In y it runs from -2.1 for arms or -.15 for
        // legs to upperLength + .15, and in z from -2.4 to 2.3. The lower box reaches 4.3 toward
        // the outward side and 2.5 inward.
        limbTransform.identity().translate(upper.f_104200_, upper.f_104201_, upper.f_104202_)
                .rotateZYX(upper.f_104205_, upper.f_104204_, upper.f_104203_);
        storeLimbBounds(index, offsetX - 2.3f, offsetX + 2.3f, arm ? -2.1f : -.15f,
                upperLength + .15f, -2.4f, 2.3f);
        // The lower part's transform is appended to the upper one, so the forearm or shin box
        // follows both joints.
        limbTransform.translate(lower.f_104200_, lower.f_104201_, lower.f_104202_)
                .rotateZYX(lower.f_104205_, lower.f_104204_, lower.f_104203_);
        storeLimbBounds(index + 1, offsetX - (outward < 0 ? 4.3f : 2.5f),
                offsetX + (outward > 0 ? 4.3f : 2.5f), -.2f, 6.15f, -2.8f, 2.5f);
    }

    private void storeLimbBounds(int index, float minX, float maxX, float minY, float maxY,
            float minZ, float maxZ) {
        // The inverse's rows are packed so that box coordinate = m0a * x + m1a * y + m3a + m2a *
        // z, leaving body z as the ray parameter; every bound is widened by .45.
        inverseLimb.set(limbTransform).invert();
        float[] b = limbBounds[index];
        b[0] = inverseLimb.m00(); b[1] = inverseLimb.m10();
        b[2] = inverseLimb.m30(); b[3] = inverseLimb.m20();
        b[4] = minX - .45f; b[5] = maxX + .45f;
        b[6] = inverseLimb.m01(); b[7] = inverseLimb.m11();
        b[8] = inverseLimb.m31(); b[9] = inverseLimb.m21();
        b[10] = minY - .45f; b[11] = maxY + .45f;
        b[12] = inverseLimb.m02(); b[13] = inverseLimb.m12();
        b[14] = inverseLimb.m32(); b[15] = inverseLimb.m22();
        b[16] = minZ - .45f; b[17] = maxZ + .45f;
    }

    /** Back depth of the limb box along the ray at (x, y) plus a margin, or -100 if missed. */
    private static float backOfLimb(float[] box, float x, float y) {
        float near = -100f, far = 100f;
        for (int axis = 0; axis < 3; axis++) {
            int index = axis * 6;
            float start = box[index] * x + box[index + 1] * y + box[index + 2];
            float direction = box[index + 3];
            if (Math.abs(direction) < 1e-5f) {
                if (start < box[index + 4] || start > box[index + 5]) return -100f;
            } else {
                float enter = (box[index + 4] - start) / direction;
                float leave = (box[index + 5] - start) / direction;
                near = Math.max(near, Math.min(enter, leave));
                far = Math.min(far, Math.max(enter, leave));
                if (near > far) return -100f;
            }
        }
        // far is the largest z still inside every slab, so cloth raised to it sits .4 beyond the
        // box.
        return far + .4f;
    }

    /**
     * Gives the plain max when a and b differ by radius or more; closer values are raised by up to
     * radius / 4 (0.1 at radius .4 when equal), rounding the crease between them.
     */
    private static float smoothMax(float a, float b, float radius) {
        float h = Math.max(radius - Math.abs(a - b), 0f) / radius;
        return Math.max(a, b) + h * h * radius * .25f;
    }

    private Ground sampleGround(AbstractClientPlayer player, boolean spread) {
        // When the cache holds 128 entries and this player is new, the entry with the smallest
        // stored tick is removed first, so the size stays at most 128.
        if (groundCache.size() >= 128 && !groundCache.containsKey(player.m_20148_())) {
            UUID oldest = null; int oldestTick = Integer.MAX_VALUE;
            for (Map.Entry<UUID, Ground> entry : groundCache.entrySet()) {
                if (entry.getValue().tick < oldestTick) {
                    oldest = entry.getKey(); oldestTick = entry.getValue().tick;
                }
            }
            if (oldest != null) groundCache.remove(oldest);
        }
        Ground ground = groundCache.computeIfAbsent(player.m_20148_(), id -> new Ground());
        // Samples once per player tick; later frames in the same tick reuse the result.
        if (ground.tick == player.f_19797_) return ground;
        boolean first = ground.tick == Integer.MIN_VALUE;
        // current is shifted into previous before resampling. On first use, previous is set equal
        // to current, so interpolation never starts from zeros.
        System.arraycopy(ground.current, 0, ground.previous, 0, 12);
        ground.tick = player.f_19797_;
        // While player.m_21255_() holds, every sample reads 48, the miss value, and no ray is
        // traced.
        if (player.m_21255_()) {
            for (int i = 0; i < 12; i++) ground.current[i] = 48f;
            if (first) System.arraycopy(ground.current, 0, ground.previous, 0, 12);
            return ground;
        }
        // player.f_20883_ is multiplied by π / 180, taking it from degrees to radians.
        float yaw = player.f_20883_ * 0.017453292f;
        float sy = Mth.m_14031_(yaw), cy = Mth.m_14089_(yaw);
        for (int i = 0; i < 12; i++) {
            // Without spread, ring entries copy the centre value instead of being traced.
            if (i >= 4 && !spread) { ground.current[i] = ground.current[0]; continue; }
            double angle = (i - 4) * Math.PI / 4.0;
            // Offsets are in blocks. Index 0 lies at the player; 1 to 3 lie .78 along the offset
            // direction and .65 to either side; the ring 4 to 11 sits at radius .94 in 45-degree
            // steps, with index 4 straight along that direction.
            double right = i >= 4 ? Math.sin(angle) * .94 : i == 1 ? -.65 : i == 3 ? .65 : 0;
            double forward = i >= 4 ? Math.cos(angle) * .94 : i == 0 ? 0 : .78;
            double sx = player.m_20185_() + sy * forward + cy * right;
            double sz = player.m_20189_() - cy * forward + sy * right;
            // Each ray starts .55 above the player and runs 2.2 down, hitting block collision
            // shapes and ignoring fluids. A hit at the feet gives 24, a hit .5 block lower gives
            // 32, and the lowest possible hit, 1.65 blocks down, gives 50.4.
            Vec3 start = new Vec3(sx, player.m_20186_() + .55, sz);
            Vec3 end = start.m_82520_(0, -2.2, 0);
            HitResult hit = player.m_9236_().m_45547_(
                    new ClipContext(start, end, ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE, player));
            ground.current[i] = hit.m_6662_() == HitResult.Type.MISS ? 48f
                    : 24f + (float)(player.m_20186_() - hit.m_82450_().f_82480_) * 16f;
        }
        if (first) System.arraycopy(ground.current, 0, ground.previous, 0, 12);
        return ground;
    }

    private static float groundAround(Ground g, float theta, float partial) {
        // Maps theta onto the ring's 8 slots of π/4 each and blends neighbours: theta 0 reads slot
        // 4, π/8 reads halfway between slots 4 and 5, and -π/4 wraps to slot 11. The +8 keeps the
        // remainder positive while theta is above -2π.
        float sample = ((theta / 6.2831855f * 8f) + 8f) % 8f;
        int i = (int)sample, j = (i + 1) % 8;
        return Mth.m_14179_(sample - i, Mth.m_14179_(partial, g.previous[4 + i], g.current[4 + i]),
                Mth.m_14179_(partial, g.previous[4 + j], g.current[4 + j]));
    }

    private static float groundAt(Ground g, float u, float partial) {
        float left = Mth.m_14179_(partial, g.previous[1], g.current[1]);
        float center = Mth.m_14179_(partial, g.previous[2], g.current[2]);
        float right = Mth.m_14179_(partial, g.previous[3], g.current[3]);
        // u = -1 reads sample 1, u = 0 reads sample 2 and u = 1 reads sample 3, blending linearly
        // in between.
        return u < 0f ? Mth.m_14179_(u + 1f, left, center) : Mth.m_14179_(u, center, right);
    }

    private static boolean knightTear(int x, int y, float flight, float camouflage) {
        // Fixed torn cells near the hem, such as columns 3 to 5 from row 25 down, are skipped only
        // while flight and camouflage are both at most .25; at step 2, only cells with even x and
        // y are checked.
        if (flight > .25f || camouflage > .25f) return false;
        return (y >= 25 && Math.abs(x - 4) <= 1)
                || (y >= 22 && x == 9)
                || (y >= 27 && Math.abs(x - 15) <= 1)
                || (y >= 24 && x == 21)
                || (y >= 26 && Math.abs(x - 28) <= 1)
                || (y >= 18 && y <= 19 && x >= 11 && x <= 12)
                || (y >= 20 && y <= 21 && x >= 25 && x <= 26);
    }
}
