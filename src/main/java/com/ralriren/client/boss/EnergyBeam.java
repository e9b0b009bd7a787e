/*
 * Draws a glowing beam between two world points into a caller-supplied vertex consumer. It uses
 * three concentric eight-sided tubes plus three animated helices that spiral along the length.
 * vertex and quad are also public, as shared helpers for emitting full-bright coloured vertices
 * with fixed texture coordinates.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.NecroVisuals;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.phys.Vec3;

public final class EnergyBeam {
    public static void render(PoseStack pose, VertexConsumer out, Vec3 start, Vec3 end, float strength, float time, float power, int color, int core) {
        // Zero-length beams are dropped because normalising delta would be undefined. Non-positive
        // strength is dropped because it would draw nothing visible.
        Vec3 delta = end.m_82546_(start); if (delta.m_82556_() < 1.0E-6D || strength <= 0f) return;
        // u and v form a basis perpendicular to the beam. Crossing with X instead of Y when the
        // beam is nearly vertical keeps the cross product from collapsing to zero.
        Vec3 dir = delta.m_82541_(); Vec3 u = dir.m_82537_(Math.abs(dir.f_82480_) > .95D ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).m_82541_(); Vec3 v = dir.m_82537_(u).m_82541_();
        // three nested octagonal tubes: core, inner glow, outer haze
        int steps = Math.min(64, Math.max(4, (int) (delta.m_82553_() * 2))); for (int shell = 0; shell < 3; shell++) { double radius = (shell == 0 ? .045D : shell == 1 ? .075D : .15D) * strength * (1f + power); float alpha = (shell == 0 ? .95f : shell == 1 ? .5f : .07f) * strength;
            // Each of the 8 sides is a quad running the full beam length between two adjacent
            // points on the ring. Only the innermost shell uses the core colour.
            for (int side = 0; side < 8; side++) { double a = side * 6.2831855f / 8f, b = (side + 1) * 6.2831855f / 8f; Vec3 ra = u.m_82490_(Math.cos(a) * radius).m_82549_(v.m_82490_(Math.sin(a) * radius)); Vec3 rb = u.m_82490_(Math.cos(b) * radius).m_82549_(v.m_82490_(Math.sin(b) * radius)); quad(pose, out, start.m_82549_(ra), end.m_82549_(ra), end.m_82549_(rb), start.m_82549_(rb), shell == 0 ? core : color, alpha); } }
        // three helices winding around the beam
        for (int h = 0; h < 3; h++) { Vec3 last = start; for (int i = 1; i <= steps; i++) { float t = (float) i / steps; double angle = t * delta.m_82553_() * 4D - time * .7D + h * 6.2831855f / 3f; double amp = (.09 + .065 * Math.sin(i * 1.8 + time)) * (1f + 3f * power) * strength * Math.sin(t * Math.PI); Vec3 point = start.m_82549_(delta.m_82490_(t)).m_82549_(u.m_82490_(Math.cos(angle) * amp)).m_82549_(v.m_82490_(Math.sin(angle) * amp)); NecroVisuals.ribbon(pose, out, last, point, u.m_82490_(.018D * strength * (1f + power)), core, .8f * strength); last = point; } }
    }
    /**
     * color is unpacked as 0xRRGGBB, while alpha is passed separately.
     */
    public static void vertex(PoseStack pose, VertexConsumer out, Vec3 p, int color, float alpha) { out.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(((color >> 16) & 255) / 255f, ((color >> 8) & 255) / 255f, (color & 255) / 255f, alpha).m_7421_(255f / 256f, 255f / 256f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0).m_5752_(); }

    public static void quad(PoseStack pose, VertexConsumer out, Vec3 a, Vec3 b, Vec3 c, Vec3 d, int col, float alpha) { vertex(pose, out, a, col, alpha); vertex(pose, out, b, col, alpha); vertex(pose, out, c, col, alpha); vertex(pose, out, d, col, alpha); }
    private EnergyBeam() {}
}
