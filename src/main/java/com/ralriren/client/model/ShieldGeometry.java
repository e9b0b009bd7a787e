/*
 * Builds one thorn mesh when the class loads and draws it with a size factor. It also offers a
 * point function that turns surface coordinates u and v plus an age into a position. build runs
 * only from the THORNS initializer, and render reuses that single mesh on every call. point writes
 * into the caller's array, keeps no state and never touches THORNS.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

public final class ShieldGeometry {
    /**
     * Built once when the class loads; every render call draws this same instance.
     */
    private static final SuitMesh THORNS = build();

    private static SuitMesh build() {
        SuitMesh.Builder b = new SuitMesh.Builder();
        // There are three rows, at heights 2.5, 9.5 and 16.5.
        for (int r = 0; r < 3; r++) {
            for (int i = 0; i < 12; i++) {
                // The angle steps by pi/6, so twelve steps make a full turn. Row 1 adds half a
                // step so its thorns sit between those of rows 0 and 2.
                float a = (i + (r % 2) * 0.5F) * 3.1415927F / 6.0F;
                float x = Mth.m_14031_(a), z = Mth.m_14089_(a), y = 2.5F + r * 7.0F;
                // Length cycles through 3.4, 4.9 and 6.4 by i % 3, and the bottom row adds 1.3;
                // for example, i = 2 in row 0 gives 7.7.
                float len = 3.4F + (i % 3) * 1.5F + (r == 0 ? 1.3F : 0.0F);
                float rx = r == 0 ? 9.0F : 8.8F, rz = 6.4F;
                // The tip drops 2.3 below the base for even i and 3.3 for odd i.
                b.cone(x * rx, y, z * rz, x * (rx + len), y - 2.3F - i % 2, z * (rz + len),
                        1.0F, 4, 0x971D32);
                // A thin dark cone starts 70 percent of the way out and ends at the same tip as
                // the main cone.
                b.cone(x * (rx + len * .7F), y - 1.6F, z * (rz + len * .7F),
                        x * (rx + len), y - 2.3F - i % 2, z * (rz + len),
                        .32F, 4, 0x35121D);
            }
        }
        return b.build();
    }

    public static void point(float[] p, float u, float v, float age) {
        float a = u * 3.1415927F * 1.015F, side = Mth.m_14031_(v * 3.1415927F);
        // For a non-negative u*10 + v*3, panel stays within [0, 0.35] and peaks at whole-number
        // crossings.
        float panel = Math.abs((u * 10.0F + v * 3.0F) % 1.0F - .5F) * .7F;
        float rx = 5.8F + 4.4F * side + panel, rz = 4.9F + 1.6F * side + panel;
        // The downward pull needs |u| near 1 and v under .25; for example, u = 1 and v = 0 gives y
        // = -2.2 - 8 = -10.2.
        p[0] = Mth.m_14031_(a) * rx; p[1] = -2.2F + v * 26.0F - 8.0F
                * (float)Math.pow(Math.abs(u), 6.0) * Math.max(0.0F, 1.0F - v * 4.0F); p[2] = Mth.m_14089_(a) * rz;
        // Only v above .85 gets this extra term, and its multiplier grows to 1.05 at v = 1.
        if (v > .85F) p[1] += (v - .85F) * 7 * Mth.m_14031_(u * 19);
        // age appears only in this z term, so changing it moves points along z and leaves the
        // other coordinates alone.
        p[2] += .12F * Mth.m_14031_(age * .13F + v * 11 + u * 8);
    }
    public static void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float amount) {
        // An amount of zero or less draws nothing and leaves the pose untouched.
        if (amount <= 0.0F) return;
        pose.m_85836_();
        // amount goes to the middle call, which sits between y offsets of 0.5 and -0.5.
        pose.m_252880_(0, 0.5F, 0); pose.m_85841_(amount, amount, amount); pose.m_252880_(0, -0.5F, 0);
        THORNS.render(pose, buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)),
                light, overlay, 1, 1, 1, 1);
        pose.m_85849_();
    }
}
