/*
 * Draws a client-side darkness effect while the local player is enveloped: a per-tick density
 * fades in and out, then darkens the fog color, pulls in the fog planes and draws drifting
 * fog-bank quads around the camera. The tick handler owns the shared static state (level, player,
 * on flag, current and previous density). The render handlers read it only through strength(),
 * which blends the last two densities by the partial tick.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.common.Bonding;
import com.ralriren.common.DarknessEnvelopment;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class DarknessVisuals {
    public static final ResourceLocation TEXTURE = new ResourceLocation("ralriren", "textures/vfx/darkness_fog.png");
    private static final RenderType BANKS = FogBankRenderType.TYPE;
    private static ClientLevel world;
    private static LocalPlayer viewer;
    private static boolean on;
    private static float density;
    private static float oldDensity;

    private DarknessVisuals() {
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // A new level or player restarts the fade from zero, so darkness from an earlier session
        // does not carry over.
        if (world != mc.f_91073_ || viewer != mc.f_91074_) {
            oldDensity = 0.0F;
            density = 0.0F;
        }
        world = mc.f_91073_;
        viewer = mc.f_91074_;
        on = viewer != null && world != null && DarknessEnvelopment.active(viewer);
        // The previous value is saved before the update so strength() can blend between the last
        // two ticks.
        oldDensity = density;
        // Rising by 0.0125 per tick takes 80 ticks to reach full density, while falling by 0.0625
        // clears it in 16, all kept within 0 to 1.
        density = Mth.m_14036_(density + (on ? 0.0125F : -0.0625F), 0.0F, 1.0F);
    }

    public static boolean enabled() {
        Minecraft mc = Minecraft.m_91087_();
        // Stricter than the tick flag: it also needs the cached level and player to still be
        // current and the DarknessActive tag set in the viewer's Bonding data.
        return on && viewer == mc.f_91074_ && world == mc.f_91073_ && viewer != null && viewer.m_6084_()
            && Bonding.data(viewer).m_128471_("DarknessActive");
    }

    private static float strength() {
        Minecraft mc = Minecraft.m_91087_();
        // Returns zero whenever the cached level or player is stale, so a switch never renders one
        // frame of old density.
        return viewer == mc.f_91074_ && world == mc.f_91073_ && viewer != null
            ? Mth.m_14179_(mc.m_91296_(), oldDensity, density)
            : 0.0F;
    }

    public static boolean highlight(Entity entity) {
        return enabled() && DarknessEnvelopment.outlineTarget(viewer, entity);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void color(ViewportEvent.ComputeFogColor event) {
        float amount = strength();
        // Only air fog is tinted, so water, lava and powder-snow fog stay unchanged.
        if (amount <= 0.0F || event.getCamera().m_167685_() != FogType.NONE) {
            return;
        }
        event.setRed(Mth.m_14179_(amount, event.getRed(), 0.035F));
        event.setGreen(Mth.m_14179_(amount, event.getGreen(), 0.039F));
        event.setBlue(Mth.m_14179_(amount, event.getBlue(), 0.047F));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void fog(ViewportEvent.RenderFog event) {
        float amount = strength();
        if (amount <= 0.0F || event.getType() != FogType.NONE) {
            return;
        }
        event.setNearPlaneDistance(Mth.m_14179_(amount, event.getNearPlaneDistance(), 1.0F));
        // Squaring delays the far-plane pull: at strength 0.5 the far plane has moved only a
        // quarter of the way toward 14 blocks.
        event.setFarPlaneDistance(Mth.m_14179_(amount * amount, event.getFarPlaneDistance(), 14.0F));
        // Cancelling is how Forge applies the changed near and far distances.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void banks(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        float amount = strength();
        Minecraft mc = Minecraft.m_91087_();
        if (amount <= 0.0F || mc.f_91073_ == null || mc.f_91074_ == null || event.getCamera().m_167685_() != FogType.NONE) {
            return;
        }
        Vec3 cam = event.getCamera().m_90583_();
        // World ticks plus the partial tick, divided by 20, give a smooth time in seconds for
        // drift and bobbing.
        double time = (mc.f_91073_.m_46467_() + event.getPartialTick()) / 20.0;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer out = buffers.m_6299_(BANKS);
        pose.m_85836_();
        // Camera-relative height half a block below the player's position, because the pose stack
        // is already relative to the camera.
        float base = (float) (mc.f_91074_.m_20186_() - cam.f_82480_ - 0.5D);
        float span = 24.0F;
        float height = 5.0F;
        // Drifting fog planes along both horizontal axes, fading out toward the edges of the span.
        for (int axis = 0; axis < 2; axis++) {
            for (int i = 0; i < 8; i++) {
                // Spacing of 6 across 8 planes fills the 48-block cycle; for example, plane 3 on
                // axis 0 at time 10 gives 18 + 6.5 = 24.5, which becomes 0.5.
                float plane = -24.0F + (float) (((i * 6) + time * (axis == 0 ? 0.65D : 0.42D)) % 48.0D);
                // Planes fade over the outer 8 blocks: a plane at 20 gets edge 0.5, and one at 24
                // or beyond gets 0.
                float edge = Mth.m_14036_((24.0F - Math.abs(plane)) / 8.0F, 0.0F, 1.0F);
                float alpha = amount * edge * 0.85F;
                float bob = (float) Math.sin(time * 0.25D + i * 1.7D + axis) * 0.35F;
                quad(pose, out, axis, plane, -span, span, base + bob, height, alpha, 0.0F, 1.0F);
            }
        }
        pose.m_85849_();
        // Flushes the batch immediately, so the quads are drawn at this stage rather than later.
        buffers.m_109912_(BANKS);
    }

    private static void quad(PoseStack pose, VertexConsumer consumer, int axis, float plane, float lo, float hi, float y, float h,
                             float alpha, float u0, float u1) {
        // Corners run bottom-low, bottom-high, top-high, top-low, with v of 1 at the bottom and 0
        // at the top.
        vertex(pose, consumer, axis, plane, lo, y, u0, 1.0F, alpha);
        vertex(pose, consumer, axis, plane, hi, y, u1, 1.0F, alpha);
        vertex(pose, consumer, axis, plane, hi, y + h, u1, 0.0F, alpha);
        vertex(pose, consumer, axis, plane, lo, y + h, u0, 0.0F, alpha);
    }

    private static void vertex(PoseStack pose, VertexConsumer consumer, int axis, float plane, float along, float y, float u,
                               float v, float alpha) {
        // Axis 0 places a wall spanning x at depth z equal to plane, and axis 1 swaps them, so the
        // two sets cross at right angles.
        float x = axis == 0 ? along : plane;
        float z = axis == 0 ? plane : along;
        consumer.m_252986_(pose.m_85850_().m_252922_(), x, y, z)
            .m_85950_(0.25F, 0.27F, 0.30F, alpha)
            .m_7421_(u, v)
            .m_5752_();
    }

}
