/*
 * Draws a growing, fading green shell around a cast point and says which entities to highlight,
 * for as long as a timed cast set by accept is active. accept stores the target ids, centre, start
 * tick and expiry in static fields, and the client tick, logout, highlight and render handlers all
 * read that shared state. Before drawing or highlighting, the code checks that the stored level is
 * still the client's level, that the value from level.m_46467_() is below expires, and that
 * Bonding.active holds for the local player.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.common.Bonding;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class LifeVisuals {
    /**
     * A null level means no cast is active; clear resets every field together so that highlight
     * and render both see nothing.
     */
    private static Set<UUID> targets = Set.of(); private static ClientLevel level; private static long expires;
    /**
     * cast is the start tick that the animation age is measured from, which can differ from the
     * tick accept ran on.
     */
    private static long cast; private static Vec3 center = Vec3.f_82478_;
    private static final Vec3[][] UNIT_SHELL = unitShell();
    private static final Vec3 X = new Vec3(1,0,0), Z = new Vec3(0,0,1);
    /**
     * 17 by 65 points covering latitude -π/2..π/2 in 16 steps and longitude 0..2π in 64 steps. The
     * extra row and column let render read lat+1 and lon+1, and column 64 repeats column 0 so the
     * seam closes.
     */
    private static Vec3[][] unitShell() { Vec3[][] grid = new Vec3[17][65]; for (int lat=0; lat<=16; lat++) for (int lon=0; lon<=64; lon++) { double a=(lat/16.0-0.5)*Math.PI, b=lon*Math.PI/32.0; grid[lat][lon]=new Vec3(Math.cos(a)*Math.cos(b),Math.sin(a),Math.cos(a)*Math.sin(b)); } return grid; }
    private static final RenderType ENERGY = RenderType.m_234338_(SpawnSuitRenderer.TEXTURE);

    public static void clear() { targets = Set.of(); level = null; cast = 0L; expires = 0L; center = Vec3.f_82478_; }
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); }
    /**
     * Runs only in the END phase; it drops the cast once the client has switched levels or the
     * expiry tick is reached.
     */
    @SubscribeEvent public static void tick(TickEvent.ClientTickEvent event) { if (event.phase == TickEvent.Phase.END && level != null && (level != Minecraft.m_91087_().f_91073_ || level.m_46467_() >= expires)) clear(); }
    /**
     * Set.copyOf drops duplicate ids and throws on a null id. expires is counted from the current
     * level time, not from started; with no level it is 0, so nothing shows.
     */
    public static void accept(List<UUID> ids, Vec3 c, int ticks, long started) { level = Minecraft.m_91087_().f_91073_; targets = Set.copyOf(ids); center = c; cast = started; expires = level == null ? 0L : level.m_46467_() + ticks; }
    /** Whether the entity is a live target of the current cast, as seen by a bonded local player. */
    public static boolean highlight(Entity e) { Minecraft mc = Minecraft.m_91087_(); return level != null && level == mc.f_91073_ && e.m_9236_() == level && e.m_6084_() && mc.f_91074_ != null && mc.f_91074_.m_6084_() && Bonding.active(mc.f_91074_) && level.m_46467_() < expires && targets.contains(e.m_20148_()); }
    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // Filtering to one stage keeps the shell from being drawn more than once per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.m_91087_(); if (mc.f_91073_ != level || level == null || mc.f_91074_ == null || !Bonding.active(mc.f_91074_) || level.m_46467_() >= expires) return;
        // Age runs at twice the tick rate, so the visible window of age 0..65 lasts 32.5 ticks
        // after cast; a start in the future gives a negative age and is skipped.
        float age = (level.m_46467_() - cast + e.getPartialTick()) * 2.0F; if (age < 0 || age > 65) return;
        // Example: at age 27.5 the radius is 1+99×0.5 = 50.5, and from age 55 it stays 100; alpha
        // holds .12 until age 35, is .06 at 50 and reaches 0 at 65.
        double radius = 1 + 99 * Math.min(1, age / 55.0F); float alpha = .12F * (1 - Math.max(0,age-35)/30.0F);
        // The offset is centre minus camera, with y raised by 1, so the shell origin sits one
        // block above the cast point.
        PoseStack pose = e.getPoseStack(); Vec3 cam = e.getCamera().m_90583_(); pose.m_85836_(); pose.m_85837_(center.f_82479_-cam.f_82479_, center.f_82480_+1-cam.f_82480_, center.f_82481_-cam.f_82481_);
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_(); VertexConsumer out = buffers.m_6299_(ENERGY);
        // Each quad is emitted twice with opposite winding so the shell is visible from both sides.
        for (int lat=0; lat<16; lat++) for (int lon=0; lon<64; lon++) { Vec3 a=UNIT_SHELL[lat][lon],b=UNIT_SHELL[lat+1][lon],c=UNIT_SHELL[lat+1][lon+1],d=UNIT_SHELL[lat][lon+1]; vertex(pose,out,a,radius,alpha); vertex(pose,out,b,radius,alpha); vertex(pose,out,c,radius,alpha); vertex(pose,out,d,radius,alpha); vertex(pose,out,d,radius,alpha); vertex(pose,out,c,radius,alpha); vertex(pose,out,b,radius,alpha); vertex(pose,out,a,radius,alpha); }
        // The ring sits at the already-offset origin with an inner edge .22 inside the shell,
        // drawn with three times the shell alpha (.36 at full strength).
        NecroVisuals.ring(pose,out,Vec3.f_82478_,X,Z,radius,radius-.22,0x89FFAC,alpha*3,age*.01,96); pose.m_85849_(); buffers.m_109912_(ENERGY);
    }
    /**
     * Scales a unit-shell point by radius and writes it with a fixed green tint, 15 in both packed
     * light fields and an up-facing normal.
     */
    private static void vertex(PoseStack pose, VertexConsumer out, Vec3 v, double radius, float alpha) { out.m_252986_(pose.m_85850_().m_252922_(),(float)(v.f_82479_*radius),(float)(v.f_82480_*radius),(float)(v.f_82481_*radius)).m_85950_(.20F,1,.38F,alpha).m_7421_(.99609375F,.99609375F).m_86008_(OverlayTexture.f_118083_).m_85969_(15<<20|15<<4).m_252939_(pose.m_85850_().m_252943_(),0,1,0).m_5752_(); }
}
