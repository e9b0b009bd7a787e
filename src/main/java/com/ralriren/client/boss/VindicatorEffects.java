/*
 * Client-side visual feedback for the Vindicator boss. It draws expanding rings for slam impacts
 * and for the pressure attack of action 3, spawns block debris and mouth particles on the client
 * tick, darkens the screen and shows a recovery bar while the player is staggered, and sways the
 * camera roll during a stagger. Bosses come from BossVisualCache. IMPACTS records which slam time
 * has already produced debris for each boss and is reset whenever the client level changes.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.boss.BossContent;
import com.ralriren.boss.StaggeredEffect;
import com.ralriren.boss.VindicatorBoss;
import com.ralriren.client.SpawnSuitRenderer;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class VindicatorEffects {
    /**
     * Maps a boss UUID to the slam time whose debris has already been spawned.
     */
    private static final Map<UUID, Long> IMPACTS = new HashMap<>();
    /**
     * The level that IMPACTS belongs to, compared each tick to detect a world change.
     */
    private static ClientLevel ownerLevel;
    private static final RenderType PRESSURE = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);
    private static void vertex(PoseStack pose, VertexConsumer out, Vec3 p, float a) { out.m_252986_(pose.m_85850_().m_252922_(), (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_).m_85950_(.86f, .79f, .57f, a).m_7421_(.7f, .7f).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_252939_(pose.m_85850_().m_252943_(), 0, 1, 0).m_5752_(); }
    /**
     * Builds 64 quads around a circle in the u–v plane, each spanning radius ± width. Alpha pulses
     * per segment between 70% and 100% of the given value, and phase turns the pattern.
     */
    private static void ring(PoseStack pose, VertexConsumer out, Vec3 at, Vec3 u, Vec3 v, float radius, float width, float alpha, float phase) { for (int i = 0; i < 64; i++) { double a = i * Math.PI / 32D + phase, b = (i + 1) * Math.PI / 32D + phase; float pulse = alpha * (.7f + .3f * Mth.m_14031_(i * .75f + phase)); Vec3 ua = u.m_82490_(Math.cos(a)).m_82549_(v.m_82490_(Math.sin(a))), ub = u.m_82490_(Math.cos(b)).m_82549_(v.m_82490_(Math.sin(b))); vertex(pose, out, at.m_82549_(ua.m_82490_(radius - width)), pulse); vertex(pose, out, at.m_82549_(ub.m_82490_(radius - width)), pulse); vertex(pose, out, at.m_82549_(ub.m_82490_(radius + width)), pulse); vertex(pose, out, at.m_82549_(ua.m_82490_(radius + width)), pulse); } }
    /**
     * Runs only after particles. The pose is shifted by the negative camera position so that world
     * coordinates can be passed straight to ring. The push here is matched by the pop and buffer
     * flush at the end of the method.
     */
    @SubscribeEvent public static void world(RenderLevelStageEvent event) { if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return; Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ == null || mc.f_91074_ == null) return; var bosses = BossVisualCache.vindicators(); if (bosses.isEmpty()) return; PoseStack pose = event.getPoseStack(); MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(PRESSURE); Vec3 camera = event.getCamera().m_90583_(); pose.m_85836_(); pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        // The slam ring lives for 12 ticks after the slam. At impact 6, fade is 0.5, the radius is
        // 0.3 + 6 × 0.18 = 1.38 and the alpha is 0.325.
        for (VindicatorBoss boss : bosses) { if (!boss.m_6084_()) continue; float impact = mc.f_91073_.m_46467_() - boss.visualSlamAt() + event.getPartialTick(); if (impact >= 0 && impact < 12) { float fade = 1f - impact / 12f; ring(pose, out, boss.visualSlamPosition().m_82520_(0, .07, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), .3f + impact * .18f, .1f * fade, .65f * fade, 0); }
            // u is horizontal and perpendicular to the locked facing, so the vertical rings face
            // along the attack direction.
            if (boss.action() != 3) continue; float age = boss.actionAge(event.getPartialTick()); if (age < 40 || age > 113) continue; Vec3 origin = boss.m_20318_(event.getPartialTick()).m_82520_(0, 2.35, 0); Vec3 dir = Vec3.m_82498_(0, boss.lockedYaw()); Vec3 u = new Vec3(dir.f_82481_, 0, -dir.f_82479_);
            // a pressure ring every 8 ticks, each expanding for 17 ticks
            for (int delay = 40; delay <= 96; delay += 8) { float t = (age - delay) / 17f; if (t < 0 || t > 1) continue; float alpha = (1f - t) * .28f, radius = .15f + t * 5f; ring(pose, out, origin.m_82549_(dir.m_82490_(t * 2.8)), u, new Vec3(0, 1, 0), radius, .025f + (1f - t) * .035f, alpha, age * .035f); ring(pose, out, boss.m_20318_(event.getPartialTick()).m_82520_(0, .08, 0), new Vec3(1, 0, 0), new Vec3(0, 0, 1), radius, .045f, alpha * .55f, -age * .02f); } }
        pose.m_85849_(); buffers.m_109912_(PRESSURE); }
    // slam debris is spawned once per slam time and boss, for at most 4 bosses per tick
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) { if (event.phase != TickEvent.Phase.END) return; Minecraft mc = Minecraft.m_91087_(); if (ownerLevel != mc.f_91073_) { IMPACTS.clear(); ownerLevel = mc.f_91073_; } if (mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91104_()) return; IMPACTS.entrySet().removeIf(e -> mc.f_91073_.m_46467_() - e.getValue() > 40); int drawn = 0; AABB nearby = mc.f_91074_.m_20191_().m_82400_(32); for (VindicatorBoss boss : BossVisualCache.vindicators()) { if (!boss.m_6084_() || !boss.m_20191_().m_82381_(nearby)) continue; int age = (int) boss.actionAge(0); if (drawn < 4 && (IMPACTS.size() < 32 || IMPACTS.containsKey(boss.m_20148_())) && boss.visualSlamAt() > -100000 && mc.f_91073_.m_46467_() >= boss.visualSlamAt() && mc.f_91073_.m_46467_() - boss.visualSlamAt() < 8 && !Objects.equals(IMPACTS.put(boss.m_20148_(), boss.visualSlamAt()), boss.visualSlamAt())) { drawn++; Vec3 p = boss.visualSlamPosition(); BlockState state = mc.f_91073_.m_8055_(boss.m_20183_().m_7495_()); for (int i = 0; i < 22; i++) { double a = i * Math.PI * 2 / 22; mc.f_91073_.m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, state), p.f_82479_ + Math.cos(a) * .5, p.f_82480_ + .1, p.f_82481_ + Math.sin(a) * .5, Math.cos(a) * .16, .12 + mc.f_91073_.f_46441_.m_188500_() * .1, Math.sin(a) * .16); } } if (boss.action() == 3 && age >= 27 && age < 40 && age % 2 == 0) { Vec3 mouth = boss.m_20182_().m_82520_(0, 2.3, 0).m_82549_(Vec3.m_82498_(0, boss.lockedYaw()).m_82490_(.5)); mc.f_91073_.m_7106_(ParticleTypes.f_123783_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 0, .025, 0); } } }
    /**
     * Not subscribed, so the caller must invoke it. The bar fills with remaining duration over 40
     * ticks: 20 ticks left draws 30 of 60 pixels. The two gradients shade the top and bottom
     * fifths of the screen.
     */
    public static void hud(GuiGraphics graphics, float partialTick, int width, int height) { Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !StaggeredEffect.locked(mc.f_91074_)) return; MobEffectInstance effect = mc.f_91074_.m_21124_(BossContent.STAGGERED.get()); float progress = effect == null ? 0 : Mth.m_14036_(effect.m_19557_() / 40f, 0, 1); int bar = 0x221B1720; graphics.m_280024_(0, 0, width, height / 5, 0x50322B21, 0x00322B21); graphics.m_280024_(0, height * 4 / 5, width, height, 0x00322B21, 0x50322B21); int x = width / 2, y = height / 2 + 34; graphics.m_280653_(mc.f_91062_, Component.m_237115_("message.ralriren.staggered"), x, y, 0xFFE2D6B0); graphics.m_280509_(x - 30, y + 12, x + 30, y + 15, 0x99312726); graphics.m_280509_(x - 30, y + 12, x - 30 + (int) (60 * progress), y + 15, 0xFFC3AE7C); }
    /**
     * While staggered, the roll oscillates with the player's tick count plus the partial tick, so
     * the sway stays smooth between ticks.
     */
    @SubscribeEvent public static void camera(ViewportEvent.ComputeCameraAngles event) { Minecraft mc = Minecraft.m_91087_(); if (mc.f_91074_ != null && StaggeredEffect.locked(mc.f_91074_)) { float t = mc.f_91074_.f_19797_ + (float) event.getPartialTick(); event.setRoll(event.getRoll() + Mth.m_14031_(t * 1.7f) * .23f); } }
}
