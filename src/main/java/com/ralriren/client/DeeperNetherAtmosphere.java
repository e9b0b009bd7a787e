/*
 * Tints and thickens the fog when the camera is near a pact anchor in one chosen dimension. Every
 * 10 client ticks, tick() picks the anchor: the pact's stored Anchor while the pact is locked,
 * otherwise the anchor of the nearest Malebolgia within 110 blocks of the player. strength() turns
 * the camera's horizontal distance to a point 9 blocks toward negative z from that anchor into a
 * 0..1 blend, which the two fog handlers use to pull colour and distances toward fixed values.
 */
package com.ralriren.client;

import com.ralriren.nether.Malebolgia;
import com.ralriren.nether.PactEncounter;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class DeeperNetherAtmosphere {
    /**
     * Shared between tick() and the fog handlers; null means no effect.
     */
    private static BlockPos anchor;
    private static int timer;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Outside the checked dimension, the anchor is cleared at once rather than waiting for the
        // next 10-tick refresh.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91073_.m_46472_() != Level.f_46429_) {
            anchor = null;
            return;
        }
        // The anchor is refreshed every 10 ticks and keeps its last value between refreshes.
        if (++timer % 10 != 0) return;
        anchor = null;
        CompoundTag pact = PactEncounter.data(mc.f_91074_);
        if (PactEncounter.locked(mc.f_91074_) && pact.m_128441_("Anchor")) {
            anchor = BlockPos.m_122022_(pact.m_128454_("Anchor"));
            return;
        }
        List<Malebolgia> actors = mc.f_91073_.m_45976_(Malebolgia.class, mc.f_91074_.m_20191_().m_82400_(110));
        double near = Double.MAX_VALUE;
        for (Malebolgia m : actors) {
            double d = m.m_20280_(mc.f_91074_);
            if (d < near) {
                near = d;
                anchor = m.anchor();
            }
        }
    }

    private static float strength() {
        Minecraft mc = Minecraft.m_91087_();
        if (anchor == null || mc.f_91074_ == null) return 0;
        Vec3 p = mc.f_91063_.m_109153_().m_90583_();
        double dx = p.f_82479_ - anchor.m_123341_();
        double dz = p.f_82481_ - (anchor.m_123343_() - 9);
        // Full strength within 73 blocks, none beyond 88, linear in between; 80 blocks gives 8 /
        // 15, about 0.53.
        return Mth.m_14036_((float) ((88 - Math.sqrt(dx * dx + dz * dz)) / 15), 0, 1);
    }

    @SubscribeEvent
    public static void color(ViewportEvent.ComputeFogColor e) {
        float s = strength();
        // Leaves fog alone while the camera is in fluid or other special fog.
        if (s <= 0 || e.getCamera().m_167685_() != FogType.NONE) return;
        e.setRed(e.getRed() * (1 - s) + 0.25F * s);
        e.setGreen(e.getGreen() * (1 - s) + 0.055F * s);
        e.setBlue(e.getBlue() * (1 - s) + 0.022F * s);
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.RenderFog e) {
        float s = strength();
        if (s <= 0 || e.getType() != FogType.NONE) return;
        e.setNearPlaneDistance(e.getNearPlaneDistance() * (1 - s) + 24 * s);
        e.setFarPlaneDistance(e.getFarPlaneDistance() * (1 - s) + 145 * s);
        // Cancelling the event is what makes the changed near and far distances take effect.
        e.setCanceled(true);
    }
}
