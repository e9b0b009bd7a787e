/*
 * Builds vein meshes at class initialization by casting rays onto suit shell meshes, then draws
 * them on the player's model bones each frame with a pulsing alpha. bake traces two-dimensional
 * polylines and turns each segment into a strip through line, which places the strip's corners
 * with surface. It keeps a thin core mesh and a wider glow mesh. render picks parts by onlyArm and
 * applies bone transforms through part and limb. prepare is empty, but calling it initializes the
 * class and so runs every bake.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ClientAbilities;
import com.ralriren.client.SpawnSuitRenderer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

import org.joml.Vector3f;

/** Pulsing healing vein lines projected onto the suit shell meshes. */
public final class HealingVeins {
    /**
     * Core and glow are built from identical centerlines and differ only in strip width.
     */
    private record Veins(SuitMesh core, SuitMesh glow) {}

    /**
     * The four numbers bound the veins in the shell's x/y space; left and right arm ranges are
     * mirror images.
     */
    private static final Veins BODY = bake(SuitGeometry.BODY, -3, 3, 1, 10.5f), RARM = bake(SuitGeometry.RIGHT_UPPER_ARM, -2.7f,.7f,-1.6f,3.5f), LARM = bake(SuitGeometry.LEFT_UPPER_ARM, -.7f,2.7f,-1.6f,3.5f);
    private static final Veins RFORE = bake(SuitGeometry.RIGHT_FOREARM, -2.7f,.7f,.4f,5.4f), LFORE = bake(SuitGeometry.LEFT_FOREARM, -.7f,2.7f,.4f,5.4f);
    /**
     * THIGH is baked once and drawn on both legs.
     */
    private static final Veins THIGH = bake(SuitGeometry.THIGH, -1.5f,1.5f,.5f,5.4f), RSHIN = bake(SuitGeometry.RIGHT_SHIN,-1.5f,1.5f,.4f,5.5f), LSHIN = bake(SuitGeometry.LEFT_SHIN,-1.5f,1.5f,.4f,5.5f);
    private HealingVeins() {}
    public static void prepare() {}

    private static Veins bake(SuitMesh shell, float x0, float x1, float y0, float y1) {
        var Core = new SuitMesh.Builder(); var Glow = new SuitMesh.Builder();
        // side picks which end of z the rays come from; two branches of five segments plus two
        // side twigs give 7 strips per branch, 28 per mesh at most.
        for (int side = -1; side <= 1; side += 2) for (int branch = 0; branch < 2; branch++) {
            // x sits at fraction 1/3 or 2/3 between x0 and x1 depending on branch.
            float x = Mth.m_14179_((branch + 1) / 3.0f, x0, x1), baseLength = x1 - x0;
            for (int i = 0; i < 5; i++) {
                float ax = x + .22f * Mth.m_14031_(i * 1.7f + branch), ay = Mth.m_14179_(i / 5.0f, y0, y1);
                float bx = x + .22f * Mth.m_14031_((i + 1) * 1.7f + branch), by = Mth.m_14179_((i + 1) / 5.0f, y0, y1);
                line(Core, shell, ax, ay, bx, by, .04f, side); line(Glow, shell, ax, ay, bx, by, .11f, side);
                if (i == 1 || i == 3) {
                    // Branch 0's twigs head toward -x, branch 1's toward +x. For BODY,
                    // dx*baseLength is ±.19*6 = ±1.14 and ey sits (10.5-1)*.14 = 1.33 below ay.
                    float dx = branch == 0 ? -.19f : .19f, ex = Mth.m_14036_(ax + dx * baseLength, x0, x1), ey = ay - (y1-y0)*.14f;
                    line(Core, shell, ax, ay, ex, ey, .028f, side); line(Glow, shell, ax, ay, ex, ey, .075f, side);
                }
            }
        }
        return new Veins(Core.build(), Glow.build());
    }

    private static Vector3f surface(SuitMesh shell, float x, float y, int side) {
        // With side 1 the ray starts at z=12 pointing to -z, and with side -1 at z=-12 pointing to
        // +z; the hit is pushed .032 along its normal so the strip lies just outside the shell.
        var hit = shell.ray(new Vector3f(x, y, side * 12), new Vector3f(0, 0, -side));
        return hit == null ? null : new Vector3f(hit.point()).fma(.032f, hit.normal());
    }

    private static void line(SuitMesh.Builder mesh, SuitMesh shell, float ax, float ay, float bx, float by, float width, int side) {
        // Near-zero segments are skipped because the normal below divides by length.
        float dx = bx - ax, dy = by - ay, length = (float) Math.sqrt(dx*dx+dy*dy); if (length < .001f) return;
        // (nx,ny) is the segment's perpendicular scaled to width, so a strip is 2*width across; a
        // segment along +x gives nx=0, ny=width.
        float nx = -dy / length * width, ny = dx / length * width;
        var a = surface(shell, ax+nx, ay+ny, side); var b = surface(shell, bx+nx, by+ny, side);
        var c = surface(shell, bx-nx, by-ny, side); var d = surface(shell, ax-nx, ay-ny, side);
        // If any corner's ray misses, the whole strip is dropped rather than drawn partly.
        if (a != null && b != null && c != null && d != null) mesh.quad(a,b,c,d,0x73F49A);
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer player, SpawnSuitModel model, float partial, HumanoidArm onlyArm) {
        if (!ClientAbilities.healing(player) || player.m_20145_() || ClientAbilities.hidden(player)) return;
        // phase advances 2π for every 20 units of f_19797_ + partial.
        float phase = ((player.f_19797_ + partial) * 6.2831855f) / 20.0f;
        // The pulse factor is squared: when m_14031_(phase) is 1 alpha is .48, and when it is -1
        // alpha is .14.
        float alpha = .14f + .34f * (.5f + .5f * Mth.m_14031_(phase)) * (.5f + .5f * Mth.m_14031_(phase));
        // Body and legs are drawn only when no single arm was requested.
        if (onlyArm == null) { part(pose, buffers, model.f_102810_, BODY, alpha); limb(pose, buffers, model.f_102813_, model.rightShin, THIGH, RSHIN, alpha); limb(pose, buffers, model.f_102814_, model.leftShin, THIGH, LSHIN, alpha); }
        if (onlyArm == null || onlyArm == HumanoidArm.RIGHT) limb(pose, buffers, model.f_102811_, model.rightForearm, RARM, RFORE, alpha);
        if (onlyArm == null || onlyArm == HumanoidArm.LEFT) limb(pose, buffers, model.f_102812_, model.leftForearm, LARM, LFORE, alpha);
    }

    private static void limb(PoseStack pose, MultiBufferSource buffers, ModelPart upper, ModelPart lower, Veins upperVeins, Veins lowerVeins, float alpha) {
        // The lower part is drawn while pose still carries upper.m_104299_, so its bone transform
        // stacks on the upper one.
        pose.m_85836_(); upper.m_104299_(pose); draw(pose, buffers, upperVeins, alpha); part(pose, buffers, lower, lowerVeins, alpha); pose.m_85849_();
    }

    private static void part(PoseStack pose, MultiBufferSource buffers, ModelPart bone, Veins v, float alpha) {
        pose.m_85836_(); bone.m_104299_(pose); draw(pose, buffers, v, alpha); pose.m_85849_();
    }

    private static void draw(PoseStack pose, MultiBufferSource buffers, Veins v, float alpha) {
        VertexConsumer lines = buffers.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
        // Glow goes first at 16% of alpha, then the core at full alpha, both full-bright with a
        // white tint.
        v.glow.render(pose, lines, 0xF000F0, OverlayTexture.f_118083_,1,1,1,alpha * .16f); v.core.render(pose, lines, 0xF000F0, OverlayTexture.f_118083_,1,1,1,alpha);
    }
}
