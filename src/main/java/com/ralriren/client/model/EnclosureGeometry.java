/*
 * Draws either a closing cocoon or a shield shell around the player. Every mesh is built once when
 * the class loads. All of them take their points from the same surface function, so the shield,
 * the cocoon core, the eight petals and the seam strips share one shape and differ only by
 * horizontal scale and angle. Each frame, render reads cocoon progress and shield strength. Any
 * cocoon progress above zero selects the cocoon path, so the shield is drawn only while cocoon
 * progress is zero or below.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.BattleVisuals;
import com.ralriren.client.ClientBondState;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.Bonding;
import com.ralriren.common.Cocoon;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

public final class EnclosureGeometry {
    private static final SuitMesh SHIELD = shell(false);
    private static final SuitMesh CORE = shell(true);
    private static final SuitMesh SEAMS = seams();
    private static final SuitMesh[] PETALS = new SuitMesh[8];

    static {
        for (int i = 0; i < PETALS.length; i++) {
            PETALS[i] = petal(i);
        }
    }

    public static float cocoon(AbstractClientPlayer p, float pt) {
        CompoundTag t = Bonding.data(p);
        // While the cocoon is active, progress is the stored CocoonAge plus the time returned by
        // since, divided by 24. Otherwise the CocoonRetract cooldown divided by 24 is used, so
        // closing and opening each span 24 units before smoothing.
        return Cocoon.active(p)
                ? ClientBondState.smooth((t.m_128451_("CocoonAge") + ClientCombatState.since(p, pt)) / 24f)
                : ClientBondState.smooth(ClientCombatState.cooldown(p, "CocoonRetract", pt) / 24f);
    }

    public static boolean sealed(AbstractClientPlayer p, float pt) {
        return cocoon(p, pt) > 0.92f || BattleVisuals.shield(p, pt) > 0.85f;
    }

    // Point on the ribbed shell surface: a is the angle around, t runs bottom to top.
    private static Vector3f point(float a, float t, boolean cocoon) {
        // The radius factor is 0 at t = 0 and t = 1 and 1 at t = 0.5, where y is -11.5 + 0.5 *
        // 35.3 = 6.15. The ribs vary the radius by 6 percent, eight times around for the cocoon
        // and sixteen for the shield.
        float radius = (float) Math.pow(Math.sin(Math.PI * t), 0.55);
        float rib = 1 + 0.06f * Mth.m_14089_(a * (cocoon ? 8 : 16) + t * 8);
        return new Vector3f(Mth.m_14031_(a) * (cocoon ? 10.2f : 10.5f) * radius * rib,
                -11.5f + t * 35.3f, Mth.m_14089_(a) * (cocoon ? 7.5f : 7.1f) * radius * rib);
    }

    private static SuitMesh shell(boolean cocoon) {
        var b = new SuitMesh.Builder();
        for (int y = 0; y < 14; y++) {
            for (int i = 0; i < 32; i++) {
                float a = i * (float) Math.PI * 2 / 32;
                float c = (i + 1) * (float) Math.PI * 2 / 32;
                float v = y / 14f;
                float w = (y + 1) / 14f;
                // Every point at t = 0 has radius zero, so the bottom row is a fan of triangles
                // rather than quads. Every third column takes the lighter colour.
                if (y == 0) {
                    b.triangle(point(a, 0, cocoon), point(c, w, cocoon), point(a, w, cocoon),
                            cocoon ? 0x353337 : 0xA42B3B);
                } else {
                    b.quad(point(a, v, cocoon), point(c, v, cocoon), point(c, w, cocoon),
                            point(a, w, cocoon), cocoon ? (i % 3 == 0 ? 0x353337 : 0x24232A)
                                    : (i % 3 == 0 ? 0xA42B3B : 0x66152B));
                }
            }
        }
        if (!cocoon) {
            // The spikes form four rings of twelve at t = 0.22, 0.39, 0.56 and 0.73, with odd
            // rings shifted half a step so they interleave. Lengths cycle through 3.5, 4.8 and
            // 6.1. A thin dark cone starts 72 percent along each spike and ends at the same tip.
            for (int row = 0; row < 4; row++) {
                for (int i = 0; i < 12; i++) {
                    float a = (i + (row % 2) * 0.5f) * (float) Math.PI * 2 / 12;
                    float t = 0.22f + row * 0.17f;
                    Vector3f p = point(a, t, false);
                    float l = 3.5f + (i % 3) * 1.3f;
                    b.cone(p.x, p.y, p.z, p.x + Mth.m_14031_(a) * l, p.y - 2.8f, p.z + Mth.m_14089_(a) * l,
                            1.25f, 4, 0xB03544);
                    b.cone(p.x + Mth.m_14031_(a) * l * 0.72f, p.y - 2f, p.z + Mth.m_14089_(a) * l * 0.72f,
                            p.x + Mth.m_14031_(a) * l, p.y - 2.8f, p.z + Mth.m_14089_(a) * l,
                            0.35f, 4, 0x261A23);
                }
            }
        }
        return b.build();
    }

    private static SuitMesh petal(int index) {
        var b = new SuitMesh.Builder();
        float a = index * (float) Math.PI * 2 / 8;
        for (int y = 0; y < 12; y++) {
            for (int x = 0; x < 4; x++) {
                float v = y / 12f;
                float w = (y + 1) / 12f;
                // Each petal covers four strips of 0.24 rad, 0.96 rad in all, around its centre
                // angle. That is wider than the 0.785 rad spacing of eight petals, so neighbours
                // overlap from 0.305 to 0.48 rad past a centre. The 1.045 scale places petals just
                // outside the core.
                float l = a - 0.48f + x * 0.24f;
                float r = l + 0.24f;
                Vector3f p = point(l, v, true).mul(1.045f, 1, 1.045f);
                Vector3f q = point(r, v, true).mul(1.045f, 1, 1.045f);
                Vector3f s = point(r, w, true).mul(1.045f, 1, 1.045f);
                Vector3f t = point(l, w, true).mul(1.045f, 1, 1.045f);
                if (y == 0) {
                    b.triangle(p, s, t, 0x626261);
                } else {
                    b.quad(p, q, s, t, x == 1 ? 0x626261 : x == 2 ? 0x3A4140 : 0x411C2B);
                }
            }
        }
        for (int row = 0; row < 4; row++) {
            Vector3f p = point(a, 0.18f + row * 0.2f, true);
            float length = 3 + ((index + row) % 3);
            b.cone(p.x, p.y, p.z, p.x + Mth.m_14031_(a) * length, p.y - 5f, p.z + Mth.m_14089_(a) * length,
                    0.9f, 4, 0x777B70);
        }
        return b.build();
    }

    private static SuitMesh seams() {
        var b = new SuitMesh.Builder();
        for (int i = 0; i < 8; i++) {
            for (int j = 2; j < 12; j++) {
                // Each seam is 0.012 rad wide, set 0.44 rad past a petal centre, inside the
                // overlap between neighbouring petals. It is scaled 1.06 to sit outside the petals
                // and covers t from 2/14 to 12/14.
                float a = i * (float) Math.PI * 2 / 8 + 0.44f;
                Vector3f p = point(a, j / 14f, true).mul(1.06f, 1, 1.06f);
                Vector3f q = point(a + 0.012f, j / 14f, true).mul(1.06f, 1, 1.06f);
                Vector3f r = point(a + 0.012f, (j + 1) / 14f, true).mul(1.06f, 1, 1.06f);
                Vector3f s = point(a, (j + 1) / 14f, true).mul(1.06f, 1, 1.06f);
                b.quad(p, q, r, s, 0x55B97B);
            }
        }
        return b.build();
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
            AbstractClientPlayer p, float pt) {
        float c = cocoon(p, pt), shield = BattleVisuals.shield(p, pt);
        if (c <= 0 && shield <= 0) {
            return;
        }
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE));
        if (c > 0) {
            if (c > 0.75f) {
                CORE.render(pose, out, light, overlay, 1, 1, 1, 1);
            }
            for (int i = 0; i < 8; i++) {
                // Petals close in a staggered order, swinging and tilting shut as the cocoon forms.
                float close = ClientBondState.smooth(Mth.m_14036_(c * 1.35f - (i % 3) * 0.12f, 0.0f, 1.0f));
                pose.m_85836_();
                // An open petal is turned by up to 1.6 rad and pushed up to 0.55 outward along its
                // own angle. Its tilt axis is horizontal and at right angles to that angle, and
                // the tilt is wrapped in offsets of +0.45 and -0.45 so it pivots at that height.
                pose.m_252781_(Axis.f_252436_.m_252961_((1 - close) * 1.6f));
                float a = i * (float) Math.PI * 2 / 8;
                pose.m_85837_(Mth.m_14031_(a) * (1 - close) * 0.55, 0.0, Mth.m_14089_(a) * (1 - close) * 0.55);
                pose.m_85837_(0.0, 0.45, 0.0);
                pose.m_252781_(Axis.m_253057_(new Vector3f(Mth.m_14089_(a), 0, -Mth.m_14031_(a)))
                        .m_252961_((1 - close) * 0.85f));
                pose.m_85837_(0.0, -0.45, 0.0);
                PETALS[i].render(pose, out, light, overlay, 1, 1, 1, 1);
                pose.m_85849_();
            }
            if (c > 0.9f) {
                // Seams use the 0xF000F0 light value, and the last argument varies around 0.16
                // with tick age plus partial tick.
                SEAMS.render(pose, buffers.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE)),
                        0xF000F0, overlay, 0.5f, 1, 0.6f, 0.16f + 0.1f
                                * Mth.m_14031_((p.f_19797_ + pt) * 0.07f));
            }
        } else {
            pose.m_85836_();
            pose.m_85837_(0.0, 0.45, 0.0);
            // At shield 0 the scale is 0.82, 0.65, 0.82, and at shield 1 it is 1 on every axis,
            // applied about height 0.45.
            pose.m_85841_(0.82f + 0.18f * shield, 0.65f + 0.35f * shield, 0.82f + 0.18f * shield);
            pose.m_85837_(0.0, -0.45, 0.0);
            SHIELD.render(pose, out, light, overlay, 1, 1, 1, 1);
            pose.m_85849_();
        }
    }
}
