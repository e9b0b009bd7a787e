/*
 * Draws glowing rays at the weapon head during the hellforged axe charge, or during a forged
 * katana draw that is not being held. An intensity envelope over the action's elapsed ticks scales
 * the rays' reach, width and alpha, and nothing is drawn below 0.01. On each of two mirrored
 * sides, four rays are built as seven-segment polylines. Each segment is drawn as three stacked
 * ribbons through NecroVisuals.ribbon.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.NecroVisuals;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.SuitActions;
import com.ralriren.cosmetic.Cosmetics;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Draws flickering glow rays around the weapon head while the hellforged axe charge or the forged
 * katana draw builds up, fading in and out over the action.
 */
public final class AxeChargeGlow {
    private static final RenderType GLOW = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);

    public static void render(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer player, float partialTick) {
        boolean forged = ClientSuitState.action(player) == SuitActions.Action.KATANA_FORGED_DRAW;
        // Leaves for any other action, and for the forged draw while the player is holding it.
        if (!(forged || ClientSuitState.action(player) == SuitActions.Action.AXE_HELLFORGED)
                || (forged && ClientSuitState.holding(player))) return;
        float tick = ClientSuitState.elapsed(player, partialTick);
        // Fade-in times fade-out. The axe ramps up from tick 7 to 37 and down from 42 to 49, so
        // tick 22 gives 0.5. The forged draw ramps up from 10 to 15 and down from 19 to 23.
        float intensity = forged
                ? Mth.m_14036_((tick - 10F) / 5F, 0F, 1F) * (1F - Mth.m_14036_((tick - 19F) / 4F, 0F, 1F))
                : Mth.m_14036_((tick - 7F) / 30F, 0F, 1F) * (1F - Mth.m_14036_((tick - 42F) / 7F, 0F, 1F));
        if (intensity < 0.01F) return;
        // Height of the ray origin. It is fixed for the forged draw; otherwise it depends on
        // whether the selected axe cosmetic's model is "hellforged".
        double center = forged ? -2.4D
                : Cosmetics.selected(player, "axe").model().equals("hellforged") ? -1.375D : -1.1875D;
        VertexConsumer out = buffers.m_6299_(GLOW);
        float age = player.f_19797_ + partialTick;
        // Sides -1 and +1 mirror the rays across Z at ±0.19, spreading to ±0.27 at the tips.
        for (int side = -1; side <= 1; side += 2) {
            for (int ray = 0; ray < 4; ray++) {
                // Four rays a quarter turn apart, rotated by 0.3 radians.
                double fan = ray * Math.PI * 0.5D + 0.3D;
                // Each ray has its own speed and offset, so the four flicker out of step.
                double phase = age * (0.17D + ray * 0.023D) + ray * 2.7D;
                Vec3 last = new Vec3(Math.cos(fan) * 0.035D, center + Math.sin(fan) * 0.045D, side * 0.19D);
                for (int point = 1; point <= 7; point++) {
                    double u = point / 7D;
                    // Reach swings between 0.13 and 0.43 before it is scaled by intensity.
                    double reach = (0.28D + 0.15D * Math.sin(phase)) * intensity;
                    double wander = Math.sin(u * 13D - phase * 2.2D) * 0.035D * u * intensity;
                    Vec3 next = new Vec3(Math.cos(fan) * reach * u + wander,
                            center + Math.sin(fan) * reach * u * 1.7D - Math.abs(wander), side * (0.19D + u * 0.08D));
                    // Width runs perpendicular to the ray's fan direction in XY. Its scale tapers
                    // from intensity + 0.03 at the base to 0.03 at the tip.
                    Vec3 widthVector = new Vec3(-Math.sin(fan) * 0.019D, Math.cos(fan) * 0.019D, 0D)
                            .m_82490_(intensity * (1D - u) + 0.03D);
                    // Three layers per segment: a wide faint halo at 2.8 times the width, the main
                    // body, and a narrow bright core at 0.3 times.
                    NecroVisuals.ribbon(pose, out, last, next, widthVector.m_82490_(2.8D), 3800899, 0.16F * intensity);
                    NecroVisuals.ribbon(pose, out, last, next, widthVector, 9699122, 0.82F * intensity);
                    NecroVisuals.ribbon(pose, out, last, next, widthVector.m_82490_(0.3D), 15466432, 0.95F * intensity);
                    last = next;
                }
            }
        }
    }
}
