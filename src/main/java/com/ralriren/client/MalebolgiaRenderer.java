/*
 * Draws the Malebolgia entity from six procedurally built meshes, each created once at class load
 * and shared by every renderer instance. Each frame the entity's slam age is turned into three
 * eased weights, raise, impact and idle, which blend sampled idle motion with a scripted slam
 * pose. The body is drawn under a pivot rotation with the head nested in that pose and the jaw
 * nested in the head's pose, so each child inherits its parent's motion. Each arm is rebuilt as a
 * two-segment chain whose joints are pulled back to fixed bone lengths before the segments and
 * hand are drawn.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.nether.Malebolgia;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MalebolgiaRenderer extends EntityRenderer<Malebolgia> {
    /**
     * Packed RGB tints shared by several parts; other parts pass their own literal colours.
     */
    private static final int HIDE = 0x72503A, DARK = 0x3B2B24, FUR = 0xA45428, BONE = 0xD3B482;
    /**
     * Meshes are built once when the class loads and reused for every frame and every entity.
     */
    private static final SuitMesh BODY = body(), HEAD = head(), JAW = jaw();
    private static final SuitMesh EYES = eyes(), HAND = hand(), ARM = arm();

    /**
     * Zeroes the inherited shadow radius.
     */
    public MalebolgiaRenderer(final EntityRendererProvider.Context context) { super(context); f_114477_ = 0.0F; }
    @Override public ResourceLocation m_5478_(final Malebolgia malebolgia) { return SpawnSuitRenderer.TEXTURE; }

    /**
     * Every part goes through here, so all boxes share the same 0.18 bevel.
     */
    private static void box(final SuitMesh.Builder b, final float cx, final float cy, final float cz, final float sx,
                            final float sy, final float sz, final int hex) {
        b.bevelBox(cx, cy, cz, sx, sy, sz, 0.18F, hex);
    }

    private static SuitMesh body() {
        final SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.35F);
        box(b, 0, 10, 0, 10, 20, 8, DARK);
        box(b, 0, 20, 0, 17, 18, 10, HIDE);
        box(b, 0, 27, -0.35F, 22, 7, 11, HIDE);
        // The loop runs with -1 and 1, so every side-specific part is mirrored across x = 0.
        for (final int side : new int[]{-1, 1}) {
            box(b, side * 4.7F, 24, 5.2F, 7, 7, 2, 0x856044);
            box(b, side * 12, 27, -0.6F, 8, 8, 12, DARK);
            // Rows step down 1.8 and inward 0.4 each, e.g. row 2 sits at x = ±5.2, y = 15.4.
            for (int row = 0; row < 5; row++)
                box(b, side * (6 - row * 0.4F), 19 - row * 1.8F, 5.3F, 4, 1.1F, 1.0F, 0x593924);
            // Nine back spines per side step outward by 1.15; wing % 3 sets the tip height to 32,
            // 33 or 34 and wing % 2 alternates the colour, e.g. wing 4 starts at x = ±9.6, peaks
            // at 33 and uses FUR.
            for (int wing = 0; wing < 9; wing++) {
                final float x = side * (5.0F + wing * 1.15F);
                b.cone(x, 29.0F, 1.0F, x + side * 0.4F, 32 + (wing % 3), 2, 0.85F, 4,
                        wing % 2 == 0 ? FUR : DARK);
            }
            for (int gear = 0; gear < 5; gear++)
                box(b, side * (2.0F + gear * 0.8F), 21 - gear, 8.4F, 0.8F, 3.0F, 0.15F, 0x49201B);
        }
        box(b, 0, 30, 0, 10, 6, 10, DARK);
        return b.build();
    }

    private static SuitMesh head() {
        final SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.35F);
        box(b, 0, 34, 1, 15, 9, 12, HIDE); box(b, 0, 32.4F, 10, 10, 4, 12, DARK);
        box(b, 0, 33.8F, 16, 7, 2.5F, 3.8F, 0x271F19);
        for (final int side : new int[]{-1, 1})
            box(b, side * 2, 34.2F, 18, 1.5F, 0.7F, 0.3F, 0x0B0C09);
        box(b, 0, 29.5F, 14.5F, 9, 6.6F, 3, 0x150E0C);
        for (final int side : new int[]{-1, 1}) {
            box(b, side * 4, 35.9F, 7.3F, 5.5F, 2.6F, 2, 0x251F18);
            b.plate(new float[][]{{side * 1.1F, 36.65F, 9.1F}, {side * 7, 37.9F, 9.1F},
                    {side * 7, 36.9F, 9.1F}, {side * 1.1F, 35.9F, 9.1F}}, DARK);
            box(b, side * 8, 32, 4, 2.6F, 9, 5, FUR);
            b.cone(side * 8.8F, 36, 4, side * 10, 26, 6, 1.5F, 4, FUR);
            box(b, side * 4, 35.65F, 8.9F, 0.4F, 1.2F, 0.08F, 0x0C1A06);
            b.cone(side * 6.4F, 34, 1, side * 17, 36, 0, 3.8F, 4, DARK);
            for (int horn = 0; horn < 5; horn++)
                b.cone(side * (8 + horn * 1.6F), 35 + horn * 0.2F, 1, side * (9 + horn * 1.6F),
                        38 + horn * 0.2F, 1, 0.7F, 4, BONE);
            b.cone(side * 4.3F, 32, 17, side * 4, 26.8F, 17.6F, 0.65F, 4, BONE);
            b.cone(side * 7, 31, 5, side * 8.5F, 34, 6, 0.8F, 4, BONE);
        }
        // Nine teeth from x = -4.4 to 4.4 in steps of 1.1; tooth % 3 shortens every second and
        // third tooth by 0.35 or 0.7.
        for (int tooth = 0; tooth < 9; tooth++) {
            final float x = -4.4F + tooth * 1.1F;
            b.cone(x, 32, 17.3F, x, 29.2F - (tooth % 3) * 0.35F, 17.6F, 0.36F, 4, BONE);
        }
        // Seventeen mane spikes cover x = -8 to 8; tips rise in four 0.3 steps, lean inward by the
        // 0.92 factor, and every third spike takes the redder tint.
        for (int mane = 0; mane < 17; mane++) {
            final float x = -8 + mane, top = 39 + (mane % 4) * 0.3F;
            b.cone(x, 37, 4, x * 0.92F, top, 7, 1.1F, 4, mane % 3 == 0 ? 0xA75123 : FUR);
        }
        for (final int side : new int[]{-1, 1})
            for (int wrinkle = 0; wrinkle < 8; wrinkle++)
                b.cone(side * (7.2F + wrinkle * 0.2F), 36 - wrinkle, 1, side * (9 + wrinkle * 0.3F),
                        32 - wrinkle * 1.3F, 3, 1.3F, 4, wrinkle % 2 == 0 ? FUR : DARK);
        return b.build();
    }

    private static SuitMesh jaw() {
        final SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.35F);
        box(b, 0, 26, 11.5F, 10, 2.3F, 13, HIDE); box(b, 0, 27.4F, 13.5F, 8, 1, 8, 0x4E2420);
        for (int tooth = 0; tooth < 11; tooth++) {
            final float x = -4 + tooth * 0.8F;
            b.cone(x, 27, 17.4F, x, 29 + (tooth % 3) * 0.5F, 17.7F, 0.35F, 4, BONE);
        }
        return b.build();
    }
    /**
     * Two flat quads, one per side, kept out of HEAD because they are drawn in the emissive pass.
     */
    private static SuitMesh eyes() {
        final SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.0F);
        for (final int side : new int[]{-1, 1}) {
            final Vector3f innerTop = new Vector3f(side * 1.75F, 35.9F, 8.75F);
            final Vector3f outerMid = new Vector3f(side * 6, 35.5F, 8.75F);
            final Vector3f innerBottom = new Vector3f(side * 1.75F, 35.1F, 8.75F);
            final Vector3f outerTop = new Vector3f(side * 6, 36.75F, 8.75F);
            // Winding flipped per side so both quads face outward
            if (side > 0) b.quad(innerBottom, outerMid, outerTop, innerTop, 0x91FA35);
            else b.quad(innerTop, outerTop, outerMid, innerBottom, 0x91FA35);
        }
        return b.build();
    }

    /**
     * Palm sits at the local origin with four fingers and claws along +z; the render method places
     * it at the computed hand point.
     */
    private static SuitMesh hand() {
        final SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.35F);
        box(b, 0, 0, 0, 7.3F, 3.8F, 7.2F, HIDE);
        for (int finger = 0; finger < 4; finger++) {
            final float x = -2.7F + finger * 1.8F;
            box(b, x, -0.6F, 6.2F, 1.15F, 2.2F, 8.8F, DARK);
            b.cone(x, -1, 10.6F, x, -4.4F, 14, 0.72F, 4, BONE);
        }
        box(b, -4.4F, -0.5F, 1, 3, 3, 2.2F, HIDE);
        return b.build();
    }

    /**
     * Short slab along +y; segment stretches its y axis by the bone length.
     */
    private static SuitMesh arm() {
        final SuitMesh.Builder b = new SuitMesh.Builder().materialScale(0.35F);
        box(b, 0, 0.5F, 0, 3.2F, 1, 3.2F, HIDE); box(b, 0, 0.5F, 1.6F, 2.2F, 0.94F, 0.5F, DARK);
        return b.build();
    }

    /**
     * Clamps to 0..1, then applies 3x² - 2x³, e.g. x = 0.25 gives 0.0625 * 2.5 = 0.15625, and x =
     * 0.5 gives 0.5.
     */
    private static float smooth(float x) { x = Mth.m_14036_(x, 0, 1); return x * x * (3 - 2 * x); }
    /**
     * Scales by 16 inside its own push and pop, so callers' poses are unchanged; emissive parts
     * use the second render type with full-bright light 0xF000F0, ignoring the light argument, and
     * the tint stays white.
     */
    private static void draw(final SuitMesh mesh, final PoseStack p, final MultiBufferSource b, final int light,
                             final boolean emissive) {
        p.m_85836_(); p.m_85841_(16, 16, 16);
        mesh.render(p,
                b.m_6299_(emissive ? RenderType.m_110488_(SpawnSuitRenderer.TEXTURE)
                        : RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)),
                emissive ? 0xF000F0 : light, OverlayTexture.f_118083_, 1, 1, 1, 1);
        p.m_85849_();
    }

    // Moves b along the a->b direction so that it sits exactly length away from a
    private static void preserveLength(final Vector3f a, final Vector3f b, final float length) {
        // Subtracting a yields the direction, so b becomes a + unit(b - a) * length; e.g. a =
        // (0,0,0), b = (3,4,0), length 10 gives (6,8,0).
        b.sub(a).normalize().mul(length).add(a);
    }

    private static void segment(final Vector3f from, final Vector3f to, final PoseStack p,
                                final MultiBufferSource b, final int light) {
        // The length is read before normalize below mutates delta; reversing these steps would
        // scale every bone to length 1.
        final Vector3f delta = new Vector3f(to).sub(from); final float length = delta.length();
        p.m_85836_(); p.m_252880_(from.x, from.y, from.z);
        // Turns ARM's +y axis onto the from-to direction, then the y scale stretches it by the
        // distance.
        p.m_252781_(new Quaternionf().rotationTo(new Vector3f(0, 1, 0), delta.normalize()));
        p.m_85841_(1, length, 1); draw(ARM, p, b, light, false); p.m_85849_();
    }

    @Override public void m_7392_(final Malebolgia self, final float yaw, final float partial, final PoseStack p,
                                 final MultiBufferSource buffers, final int packedLight) {
        // Raises block light to at least 13 while keeping sky light, so the model never renders
        // darker than that block level.
        final int light = LightTexture.m_109885_(Math.max(13, LightTexture.m_109883_(packedLight)),
                LightTexture.m_109894_(packedLight));
        // t follows the entity's own tick count, while age comes from the entity's slam state.
        final float t = self.f_19797_ + partial, age = self.slamAge(partial);
        // raise eases in over ages 0 to 26 and out over 65 to 90; at age 13 it is smooth(0.5) =
        // 0.5.
        final float raise = smooth(age / 26) * (1 - smooth((age - 65) / 25));
        // impact ramps over ages 27 to 42 with the same fade-out, so between 42 and 65 both
        // weights are 1.
        final float impact = smooth((age - 27) / 15) * (1 - smooth((age - 65) / 25));
        // idle is 1 at age 0, reaches 0 by age 4 and returns between 80 and 90; it blends sampled
        // idle motion against slower sine motion used during a slam.
        final float idle = 1 - smooth(age / 4) * (1 - smooth((age - 80) / 10));
        // Idle samples are keyed to level game time rather than entity ticks.
        final float animTick = self.m_9236_().m_46467_() + partial;
        final Vector3f headIdle = MalebolgiaIdleMotion.sample("head", animTick).mul(idle);
        final Vector3f bodyIdle = MalebolgiaIdleMotion.sample("body", animTick).mul(idle);
        final float bob = MalebolgiaIdleMotion.sample("bob", animTick).x * idle
                + (float) Math.sin(t * 0.023D) * 0.09F * (1 - idle);
        final float mouth = MalebolgiaIdleMotion.sample("jaw", animTick).x * idle
                + (float) Math.sin(t * 0.095D) * 2F * (1 - idle);

        // Outer pose for the whole model, closed only at the end of the method; the non-uniform
        // scale stretches the model vertically.
        p.m_85836_(); p.m_85837_(0, 18 - self.m_20186_(), 0); p.m_85841_(0.85F, 1.43F, 0.90F);
        p.m_252880_(0, bob, 0);
        // Translate up, rotate, translate back: the body tilt pivots at height 20, with degrees
        // converted to radians by 0.017453292.
        p.m_252880_(0, 20, 0);
        p.m_252781_(new Quaternionf().rotationXYZ(bodyIdle.x * 0.017453292F,
                bodyIdle.y * 0.017453292F, bodyIdle.z * 0.017453292F));
        p.m_252880_(0, -20, 0);
        draw(BODY, p, buffers, light, false);
        // Head pivots at (0, 32, 2) with a base pitch of 23 degrees, then idle yaw and roll,
        // applied about x, then y, then z.
        p.m_85836_(); p.m_252880_(0, 32, 2);
        p.m_252781_(Axis.f_252529_.m_252977_(23 + headIdle.x + (float) Math.sin(t * 0.018D) * 1.3F * (1 - idle)));
        p.m_252781_(Axis.f_252436_.m_252977_(headIdle.y));
        p.m_252781_(Axis.f_252403_.m_252977_(headIdle.z));
        p.m_252880_(0, -32, -2); draw(HEAD, p, buffers, light, false);
        // The jaw's push sits inside the head pose, so it pivots at (0, 27, 5) on top of the head
        // rotation and opens 3 degrees at rest plus mouth plus up to 9 at full impact.
        draw(EYES, p, buffers, light, true); p.m_85836_();
        p.m_252880_(0, 27, 5); p.m_252781_(Axis.f_252529_.m_252977_(3 + mouth + impact * 9));
        // Pops the jaw and then the head, leaving the body pose in place for the arms.
        p.m_252880_(0, -27, -5); draw(JAW, p, buffers, light, false); p.m_85849_(); p.m_85849_();

        final Vector3f leftShoulder = new Vector3f(-12, 26, 2);
        // Elbow and hand lerp from rest to raised targets, then from that result toward impact
        // targets.
        final Vector3f leftElbow = new Vector3f(-17, 15, 5).lerp(new Vector3f(-15, 37, 8), raise).lerp(new Vector3f(-10, 35, 21), impact);
        final Vector3f leftHand = new Vector3f(-15, 10, 10).lerp(new Vector3f(-10, 48, 18), raise).lerp(new Vector3f(0, 24.5F, 30), impact);
        // Lengths are measured before idle offsets are added, so preserveLength pulls jittered
        // joints back to the keyframed lengths; the elbow is fixed first because the hand is
        // measured from it.
        final float leftUpper = leftShoulder.distance(leftElbow), leftLower = leftElbow.distance(leftHand);
        leftElbow.add(MalebolgiaIdleMotion.sample("left_elbow", animTick).mul(idle));
        leftHand.add(MalebolgiaIdleMotion.sample("left_hand", animTick).mul(idle));
        preserveLength(leftShoulder, leftElbow, leftUpper); preserveLength(leftElbow, leftHand, leftLower);
        segment(leftShoulder, leftElbow, p, buffers, light); segment(leftElbow, leftHand, p, buffers, light);
        p.m_85836_(); p.m_252880_(leftHand.x, leftHand.y, leftHand.z);
        // Hand pitch is -45 degrees at full raise and returns to 0 once impact also reaches 1.
        p.m_252781_(Axis.f_252529_.m_252977_(-45 * raise + 45 * impact)); draw(HAND, p, buffers, light, false); p.m_85849_();

        // The right arm only follows idle motion; its constant lengths match the rest points,
        // since shoulder (12,26,2) to elbow (17,16,5) gives 25 + 100 + 9 = 134 and elbow to hand
        // (15,11,12) gives 4 + 25 + 49 = 78.
        final Vector3f rightElbow = new Vector3f(17, 16, 5)
                .add(MalebolgiaIdleMotion.sample("right_elbow", animTick).mul(idle));
        final Vector3f rightHand = new Vector3f(15, 11, 12)
                .add(MalebolgiaIdleMotion.sample("right_hand", animTick).mul(idle));
        preserveLength(new Vector3f(12, 26, 2), rightElbow, (float) Math.sqrt(134));
        preserveLength(rightElbow, rightHand, (float) Math.sqrt(78));
        segment(new Vector3f(12, 26, 2), rightElbow, p, buffers, light);
        segment(rightElbow, rightHand, p, buffers, light); p.m_85836_();
        p.m_252880_(rightHand.x, rightHand.y, rightHand.z); draw(HAND, p, buffers, light, false);
        // Pops the hand pose and then the outer model pose before the base renderer runs.
        p.m_85849_(); p.m_85849_(); super.m_7392_(self, yaw, partial, p, buffers, packedLight);
    }
}
