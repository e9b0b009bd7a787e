/*
 * Draws a three-layer green arc in front of the body for part of the katana draw action, fading as
 * it expands.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.ClientCombatState;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.NecroVisuals;
import com.ralriren.client.SpawnSuitRenderer;
import com.ralriren.common.SuitActions;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;

public final class KatanaDrawVisuals {
    public static void render(PoseStack pose, MultiBufferSource buffers, AbstractClientPlayer p, SpawnSuitModel model, float partial) {
        if (ClientSuitState.action(p) != SuitActions.Action.KATANA_DRAW || ClientSuitState.holding(p)) return;
        float t = ClientSuitState.elapsed(p, partial);
        // The arc shows only for elapsed values from 6 to 12. The radius grows by .8 per unit from
        // 1.5 and caps at 4.9 once t passes 10.25, and the fade starts at t 8.
        if (t < 6 || t > 12) return;
        float radius = Math.min(4.9f, 1.5f + (t - 6) * .8f), fade = 1 - ClientCombatState.ease((t - 8) / 4);
        pose.m_85836_();
        model.f_102810_.m_104299_(pose);
        var out = buffers.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
        for (int i = 0; i < 22; i++) {
            // Twenty-two segments span -1.05 to 1.05 radians, about 120 degrees, centred on -z at
            // height .55.
            double a = -1.05 + i * 2.1 / 22, b = -1.05 + (i + 1) * 2.1 / 22;
            var from = new Vec3(Math.sin(a) * radius, .55 + Math.sin(a) * .09, -Math.cos(a) * radius);
            var to = new Vec3(Math.sin(b) * radius, .55 + Math.sin(b) * .09, -Math.cos(b) * radius);
            var width = new Vec3(0, .035 * fade, 0);
            // Three ribbons go on each segment: a wide faint halo at 3 times the width, a mid
            // band, and a thin bright core at a quarter of the width.
            NecroVisuals.ribbon(pose, out, from, to, width.m_82490_(3), 0x36ff48, .23f * fade);
            NecroVisuals.ribbon(pose, out, from, to, width, 0xb2ff55, .8f * fade);
            NecroVisuals.ribbon(pose, out, from, to, width.m_82490_(.25), 0xf1ffd6, fade);
        }
        pose.m_85849_();
    }
}
