/*
 * Draws a cloud of dark smoke quads around nearby players for whom ShadowWalk.active is true, on
 * the client only. The world handler places the shared pose at each qualifying player relative to
 * the camera and calls render, which writes sixteen quads through vertex. All players share one
 * SMOKE batch, flushed once at the end.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.common.ShadowWalk;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class ShadowWalkVisuals {
    public static final ResourceLocation TEXTURE = new ResourceLocation("minecraft", "textures/particle/big_smoke_0.png");
    private static final RenderType SMOKE = RenderType.m_110473_(TEXTURE);

    private ShadowWalkVisuals() { }

    public static void render(AbstractClientPlayer player, PoseStack pose, MultiBufferSource buffers, float partial) {
        final float age = player.f_19797_ + partial;
        // Elapsed counts up from 0 as the cooldown runs down from DURATION. For example, elapsed 4
        // gives alpha 0.30 + 0.40 * 0.5 = 0.50, and 8 or more holds at 0.70.
        final float elapsed = ShadowWalk.DURATION - ClientCombatState.cooldown(player, "ShadowWalkTicks", partial);
        // fade in over the first few ticks of the effect
        final float alpha = 0.30F + 0.40F * Mth.m_14036_(elapsed / 8F, 0F, 1F);
        final VertexConsumer out = buffers.m_6299_(SMOKE);
        for (int i = 0; i < 16; i++) {
            // Successive quads step about 137.5 degrees apart so the sixteen do not line up, and
            // the set turns 0.012 rad per tick.
            final float angle = i * 2.39996F + age * 0.012F;
            // The value i % 4 picks rings at 0.18, 0.34, 0.50 or 0.66 and widens the quad from
            // 0.52 to 0.85.
            final float radial = 0.18F + (i % 4) * 0.16F;
            final float x = Mth.m_14089_(angle) * radial;
            final float z = Mth.m_14031_(angle) * radial;
            // Each quad bobs by up to 0.055 with its own phase i, above three height tiers 0.042
            // apart.
            final float y = 0.17F + Mth.m_14031_(age * 0.06F + i) * 0.055F + (i % 3) * 0.042F;
            final float w = 0.52F + (i % 4) * 0.11F;
            final float h = 0.29F + (i % 3) * 0.045F;
            pose.m_85836_();
            pose.m_252880_(x, y, z);
            // billboard the quad towards the camera
            pose.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
            // Grey stays between 0.018 and 0.036, so the smoke reads as nearly black.
            final float shade = 0.018F + (i % 3) * 0.009F;
            vertex(pose, out, -w, -h, 0F, 1F, shade, alpha);
            vertex(pose, out, w, -h, 1F, 1F, shade, alpha);
            vertex(pose, out, w, h, 1F, 0F, shade, alpha);
            vertex(pose, out, -w, h, 0F, 0F, shade, alpha);
            pose.m_85849_();
        }
    }

    private static void vertex(PoseStack pose, VertexConsumer out, float x,
            float y, float u, float v, float shade, float alpha) {
        // Corners lie at z 0 with normal 0, 0, 1, so the billboard rotation set beforehand orients
        // both.
        out.m_252986_(pose.m_85850_().m_252922_(), x, y, 0F).m_85950_(shade, shade, shade, alpha)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0x00F000F0).m_252939_(pose.m_85850_().m_252943_(), 0F, 0F, 1F).m_5752_();
    }

    @SubscribeEvent
    public static void world(RenderLevelStageEvent event) {
        final Minecraft mc = Minecraft.m_91087_();
        // The event fires for several stages, and drawing only at AFTER_PARTICLES draws the smoke
        // once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || mc.f_91073_ == null)
            return;
        final float partialTick = event.getPartialTick();
        final Vec3 camera = event.getCamera().m_90583_();
        final PoseStack pose = event.getPoseStack();
        final MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        boolean drew = false;
        final List<AbstractClientPlayer> players = mc.f_91073_.m_6907_();
        // Only the first 128 listed players can get smoke.
        for (int i = 0, n = Math.min(128, players.size()); i < n; i++) {
            final AbstractClientPlayer player = players.get(i);
            if (player.m_5833_() || player.m_20238_(camera) > 64D * 64D || !ShadowWalk.active(player))
                continue;
            pose.m_85836_();
            // Each axis blends previous and current coordinates by partialTick, minus the camera
            // position.
            pose.m_85837_(Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_()) - camera.f_82479_,
                    Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_()) - camera.f_82480_,
                    Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_()) - camera.f_82481_);
            render(player, pose, buffers, partialTick);
            pose.m_85849_();
            drew = true;
        }
        // The shared batch is ended once, after all players, and only if a quad was written.
        if (drew)
            buffers.m_109912_(SMOKE);
    }

}
