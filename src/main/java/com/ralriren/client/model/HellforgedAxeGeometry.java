/*
 * Builds a demon axe model once, in the static initializer, as five meshes: haft, blades, cage,
 * core and inlays. The blade faces are made by walking the paired OUTER and INNER outlines and
 * mirroring them across x and z. render draws the haft at a growth-driven scale, then spreads and
 * twists the head around the cage centre. After that it draws the meshes and hand-emitted strips
 * in layers: solid parts, chain skulls, waving tails, then the core, inlays and halo under a
 * shared pulse. vertices reports the combined size of the five built meshes.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.ArsenalVisuals;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

public final class HellforgedAxeGeometry {
    public static final String MODEL = "hellforged";
    private static final SuitMesh HAFT, BLADES, CAGE, CORE, INLAYS;
    private static final int FULL = 0x00f000f0, OVERLAY = OverlayTexture.f_118083_;
    /**
     * Both outlines hold ten points paired by index, and they share their first and last points,
     * so the blade edge closes onto the haft at both ends.
     */
    private static final float[][] OUTER = {{3, -30}, {7, -34}, {8, -29}, {12, -30}, {11.8f, -27}, {15, -24}, {14.6f, -20}, {12, -16}, {7, -11}, {3.3f, -9.5f}};
    private static final float[][] INNER = {{3, -30}, {4.8f, -29}, {5.2f, -26}, {7.1f, -25}, {7.4f, -23.5f}, {8.5f, -22}, {8.1f, -20}, {6.6f, -18}, {4.2f, -14}, {3.3f, -9.5f}};

    static {
        var haft = new SuitMesh.Builder();
        var blades = new SuitMesh.Builder();
        var cage = new SuitMesh.Builder();
        var core = new SuitMesh.Builder().materialScale(0);
        var inlays = new SuitMesh.Builder().materialScale(0);
        haft.bevelBox(0, -5.8f, 0, 1.42f, 32.4f, 1.42f, 0.25f, 0x241F25);
        // Twelve collars run from y 8.6 down to 8.6 - 11 * 1.65 = -9.55; indices 0, 3, 6 and 9 get
        // the grey colour and the rest the red one.
        for (int i = 0; i < 12; i++) {
            float y = 8.6f - i * 1.65f;
            haft.bevelBox(0,y,0,1.63f,0.62f,1.63f,0.13f,i%3==0?0x4F5155:0x741F30);
            for (int f : new int[] {-1, 1})
                haft.plate(new float[][] {{-0.65f, y - .25f, f * .831f}, {0.65f, y + .08f, f * .831f}, {0.65f, y + .32f, f * .831f}, {-0.65f, y, f * .831f}}, 0xB74349);
        }
        haft.bevelBox(0, 10, 0, 2.7f, 1.7f, 2.7f, 0.35f, 0x747D7D);
        haft.bevelBox(0, 10, 0, 2.2f, 0.55f, 2.81f, 0.12f, 0x8A2236);
        haft.cone(0, 11, 0, 0, 14.4f, 0, 1.35f, 6, 0xA6B4AD);
        haft.bevelBox(0, -16.5f, 0, 2.8f, 10, 2.35f, 0.32f, 0x222A2F);
        haft.bevelBox(0, -12.7f, 0, 3.8f, 1.7f, 3.1f, 0.3f, 0x8C2035);
        haft.bevelBox(0, -11.8f, 0, 2.4f, 0.6f, 2.5f, 0.12f, 0x9AA6A1);
        // The loop runs over the nine segments between consecutive outline points; the i + 1 reads
        // mean the bound has to stay at length - 1.
        for (int side : new int[] {-1, 1}) for (int i = 0; i < OUTER.length - 1; i++) {
            var o = OUTER[i];
            var on = OUTER[i + 1];
            var a = INNER[i];
            var an = INNER[i + 1];
            // The ridge lies 67% of the way from the inner to the outer point, for example segment
            // 1: x = 4.8 + 2.2 * .67 = 6.274 and y = -29 - 5 * .67 = -32.35. The outer quad then
            // slopes from z 1.05 down to 0 to form the cutting edge.
            float rx = a[0] + (o[0] - a[0]) * .67f;
            float ry = a[1] + (o[1] - a[1]) * .67f;
            float nx = an[0] + (on[0] - an[0]) * .67f;
            float ny = an[1] + (on[1] - an[1]) * .67f;
            for (int face : new int[] {-1, 1}) {
                quad(blades, v(side * a[0], a[1], face * .72f), v(side * rx, ry, face * 1.05f), v(side * nx, ny, face * 1.05f), v(side * an[0], an[1], face * .72f), side * face, i % 3 == 0 ? 0x465052 : 0x303B40);
                quad(blades, v(side * rx, ry, face * 1.05f), v(side * o[0], o[1], 0), v(side * on[0], on[1], 0), v(side * nx, ny, face * 1.05f), side * face, i % 2 == 0 ? 0xCDD5C8 : 0x9FABAA);
                // A red strip covers the inner 18% of each face, raised to z .77 to .84 so it sits
                // just above the .72 to 1.05 face quad.
                float bx = a[0] + (o[0] - a[0]) * .18f;
                float by = a[1] + (o[1] - a[1]) * .18f;
                float cx = an[0] + (on[0] - an[0]) * .18f;
                float cy = an[1] + (on[1] - an[1]) * .18f;
                quad(blades, v(side * a[0], a[1], face * .77f), v(side * bx, by, face * .84f), v(side * cx, cy, face * .84f), v(side * an[0], an[1], face * .77f), side * face, 0x8E263A);
            }
            // This quad closes the inner edge across the blade's thickness, from z -.72 to .72.
            blades.quad(v(side * a[0], a[1], -.72f), v(side * an[0], an[1], -.72f), v(side * an[0], an[1], .72f), v(side * a[0], a[1], .72f), 0x20252B);
        }
        for (int side : new int[] {-1, 1}) for (int f : new int[] {-1, 1}) {
            float z = f * .88f;
            cage.plate(new float[][] {{side * .8f, -26.5f, z}, {side * 3, -29.7f, z}, {side * 6.2f, -26, z}, {side * 5.4f, -24.5f, z}, {side * 2.1f, -24.8f, z}}, 0x871E31);
            cage.plate(new float[][] {{side * 1.5f, -18.5f, z}, {side * 6.4f, -18.8f, z}, {side * 5.5f, -16, z}, {side * 2, -14.9f, z}}, 0x651A2B);
            cage.cone(side * 2.3f, -25.6f, f * 1.6f, side * .75f, -23.6f, f * 2.6f, .78f, 4, 0xB2B7A8);
            cage.cone(side * 2.2f, -18.5f, f * 1.6f, side * .72f, -20, f * 2.6f, .65f, 4, 0x919B95);
            // Six strips cover segments 2 to 7, and s + 1 reaches INNER[8] at most. Fractions
            // alternate between .38 and .46, and each strip's end fraction equals the next strip's
            // start, so the strips join into one zigzag line.
            for (int s = 2; s < 8; s++) {
                float fraction = s % 2 == 0 ? .38f : .46f;
                float nextFraction = s % 2 == 0 ? .46f : .38f;
                float[] a, b, o, on;
                a = INNER[s];
                b = INNER[s + 1];
                o = OUTER[s];
                on = OUTER[s + 1];
                float x = a[0] + (o[0] - a[0]) * fraction;
                float y = a[1] + (o[1] - a[1]) * fraction;
                float nx = b[0] + (on[0] - b[0]) * nextFraction;
                float ny = b[1] + (on[1] - b[1]) * nextFraction;
                quad(inlays, v(side*(x-.09f), y, f*1.1f), v(side*(nx-.09f), ny, f*1.1f), v(side*(nx+.09f), ny, f*1.1f), v(side*(x+.09f), y, f*1.1f), side*f, 0x8AFF74);
            }
            cage.link(side * 3.2f, -17, f * 1.32f, side * .8f, 1, 0, 0, .65f, .96f, .19f, 0x98A29A);
            cage.link(side * 4.05f, -16.15f, f * 1.24f, side * .8f, 1, 0, 1.1f, .6f, .89f, .18f, 0x6A7775);
        }
        cage.bevelBox(0, -21.8f, 0, 4.5f, 7.2f, 2.65f, 0.72f, 0x141E23);
        // Four facets meet at a peak at z ±2.8 to form a diamond, and a flat highlight plate
        // floats just beyond it at ±2.86.
        for (int f : new int[] {-1, 1}) {
            var top = v(0, -26, f * 1.45f);
            var right = v(1.75f, -22, f * 1.72f);
            var bottom = v(0, -18.2f, f * 1.45f);
            var left = v(-1.75f, -22, f * 1.72f);
            var peak = v(.1f, -22.4f, f * 2.8f);
            facet(core, top, right, peak, f, 0x78F77A);
            facet(core, right, bottom, peak, f, 0x2EB95C);
            facet(core, bottom, left, peak, f, 0x58EC75);
            facet(core, left, top, peak, f, 0xD1FFC0);
            core.plate(new float[][] {{-.12f, -25.2f, f * 2.86f}, {.4f, -22.8f, f * 2.86f}, {.1f, -20, f * 2.86f}, {-.28f, -22.2f, f * 2.86f}}, 0xC9FFD6);
        }
        cage.cone(0, -27, 0, 0, -32, 0, 1.35f, 4, 0x969F99);
        HAFT = haft.build();
        BLADES = blades.build();
        CAGE = cage.build();
        CORE = core.build();
        INLAYS = inlays.build();
    }

    private HellforgedAxeGeometry() {
    }

    /**
     * This helper swaps the last two vertices when f is negative, so faces mirrored to the back
     * side keep an outward winding.
     */
    private static void facet(SuitMesh.Builder b, Vector3f a, Vector3f c, Vector3f d, int f, int color) {
        if (f < 0) b.triangle(a, d, c, color);
        else b.triangle(a, c, d, color);
    }

    private static Vector3f v(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    /**
     * For a negative side it reverses the order of the last three vertices, with the same purpose
     * as facet but for quads.
     */
    private static void quad(SuitMesh.Builder b, Vector3f a, Vector3f c, Vector3f d, Vector3f e, int side, int color) {
        if (side < 0) b.quad(a, e, d, c, color);
        else b.quad(a, c, d, e, color);
    }
    public static int vertices() {
        return HAFT.vertexCount() + BLADES.vertexCount() + CAGE.vertexCount() + CORE.vertexCount() + INLAYS.vertexCount();
    }

    /**
     * The method returns at once when growth is 0 or less. It pushes two nested pose levels: the
     * outer one holds the stem scale for everything, and the inner one adds the head spread, so
     * the ribbons drawn after the inner pop get only the stem scale.
     */
    public static void render(PoseStack pose, MultiBufferSource buffers, int light, float growth, float time, ResourceLocation texture) {
        if (growth <= 0) return;
        pose.m_85836_();
        // At growth 1 / 2.4 ≈ 0.42 the ease argument reaches 1, well before the head finishes.
        float stem = ArsenalVisuals.ease(growth * 2.4f);
        pose.m_85841_(stem, stem, stem);
        var solid = buffers.m_6299_(RenderType.m_110458_(texture));
        HAFT.render(pose, solid, light, OVERLAY, 1, 1, 1, 1);
        pose.m_85836_();
        // Spread and twist the head around its pivot while it grows
        pose.m_252880_(0, -1.3625f, 0);
        // The ease argument runs from 0 at growth .12 to 1 at growth 1. Height follows only 35% of
        // the spread, so the head widens more than it stretches.
        float spread = .04f + .96f * ArsenalVisuals.ease((growth - .12f) / .88f);
        pose.m_85841_(spread, .65f + .35f * spread, 1);
        pose.m_252781_(Axis.f_252436_.m_252961_((1 - growth) * 1.8f));
        pose.m_252880_(0, 1.3625f, 0);
        BLADES.render(pose, solid, light, OVERLAY, 1, 1, 1, 1);
        CAGE.render(pose, solid, light, OVERLAY, 1, 1, 1, 1);
        for (int f = -1; f <= 1; f += 2) {
            pose.m_85836_();
            // This places one skull on each face at y -14.7 pixels (-0.91875 * 16), and turns the
            // front one half a turn.
            pose.m_252880_(0, -0.91875f, f * 1.4f / 16);
            if (f > 0) pose.m_252781_(Axis.f_252436_.m_252977_(180));
            pose.m_85841_(.64f, .64f, .64f);
            SuitGeometry.CHAIN_SKULL.render(pose, solid, light, OVERLAY, 1, 1, 1, 1);
            pose.m_85849_();
        }
        tails(pose, solid, light, time, growth);
        // The core is drawn twice: once dim in the solid buffer, then again at the end under
        // another render type, tinted by pulse.
        CORE.render(pose, solid, FULL, OVERLAY, .5f, .65f, .5f, 1);
        // Two sine waves mix here, so pulse stays within .83 ± .17, that is .66 to 1.0.
        float pulse = .83f + .13f * (float) Math.sin(time * .09f) + .04f * (float) Math.sin(time * .23f);
        var glow = buffers.m_6299_(RenderType.m_234338_(texture));
        INLAYS.render(pose, glow, FULL, OVERLAY, .8f, 1, .8f, .6f + .2f * pulse);
        CORE.render(pose, buffers.m_6299_(RenderType.m_110488_(texture)), FULL, OVERLAY, .85f * pulse, pulse, .8f * pulse, 1);
        halo(pose, buffers.m_6299_(RenderType.m_234338_(texture)), pulse);
        pose.m_85849_();
        // Ribbons are drawn outside the head transform and stop once growth reaches .995.
        if (growth < .995f) CapeAxeGeometry.ribbons(pose, buffers, light, growth, time);
        pose.m_85849_();
    }

    /**
     * For each face it emits four quads whose first and last vertices are the same centre point,
     * which gives a fan of triangles. Alpha falls from .2 * pulse at the centre to 0 on an ellipse
     * with radii 2.45 by 4.8.
     */
    private static void halo(PoseStack p, VertexConsumer out, float pulse) {
        for (int f = -1; f <= 1; f += 2) for (int i = 0; i < 4; i++) {
            double a = i * Math.PI / 2;
            double b = (i + 1) * Math.PI / 2;
            float z = f * 2.95f;
            glowVertex(p, out, 0, -22.2f, z, .2f * pulse);
            glowVertex(p, out, (float) Math.sin(a) * 2.45f, -22.2f + (float) Math.cos(a) * 4.8f, z, 0);
            glowVertex(p, out, (float) Math.sin(b) * 2.45f, -22.2f + (float) Math.cos(b) * 4.8f, z, 0);
            glowVertex(p, out, 0, -22.2f, z, .2f * pulse);
        }
    }

    private static void glowVertex(PoseStack p, VertexConsumer out, float x, float y, float z, float alpha) {
        // Positions are divided by 16 to turn pixel units into model units. A fixed texture
        // coordinate, a fixed normal and the FULL light apply to every vertex.
        out.m_252986_(p.m_85850_().m_252922_(), x / 16, y / 16, z / 16).m_85950_(.41f, 1, .27f, alpha).m_7421_(0.99609375f, .99609375f).m_86008_(OVERLAY).m_85969_(FULL).m_252939_(p.m_85850_().m_252943_(), 0, 0, -1).m_5752_();
    }

    /**
     * There are two tails with five segments each, and each segment is one quad whose vertices
     * come in the order start-left, end-left, end-right, start-right.
     */
    private static void tails(PoseStack p, VertexConsumer out, int light, float time, float growth) {
        for (int side = -1; side <= 1; side += 2) for (int i = 0; i < 5; i++) {
            float a = i / 5.0f;
            float b = (i + 1) / 5.0f;
            tail(p, out, side, a, -1, light, time, growth);
            tail(p, out, side, b, -1, light, time, growth);
            tail(p, out, side, b, 1, light, time, growth);
            tail(p, out, side, a, 1, light, time, growth);
        }
    }

    private static void tail(PoseStack p, VertexConsumer out, int side, float t, int edge, int light, float time, float growth) {
        // At t 0 a tail is 1.1 wide, centred at x ±5.1, and it narrows to a point at x ±3.9 when t
        // is 1.
        float x = side * (5.1f - t * 1.2f) + edge * (1 - t) * .55f;
        float y = -13.4f + t * 6.3f;
        // The sway amplitude grows with t, so the root stays fixed at z .12 while the tip moves up
        // to ±.7; the alpha follows growth.
        float z = .12f + (float) Math.sin(time * .105f - t * 4 + side) * t * .7f;
        out.m_252986_(p.m_85850_().m_252922_(), x / 16, y / 16, z / 16).m_85950_(0.38f + .14f * (1 - t), 0.025f, 0.068f, growth).m_7421_(.99609375f, .99609375f).m_86008_(OVERLAY).m_85969_(light).m_252939_(p.m_85850_().m_252943_(), 0, 0, -1).m_5752_();
    }
}
