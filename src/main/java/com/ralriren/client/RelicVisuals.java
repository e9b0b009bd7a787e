/*
 * Keeps client-side state for three treasure effects and draws them from Forge event hooks: block
 * positions outlined through walls for a limited time, a wobble and stretch on a relic the local
 * player is using, and short item animations that fly into a player's chest. Outside callers push
 * data in through chests and absorb, and both first call ensure, which drops all stored state when
 * the client's level object changes. Logout, or unloading the tracked level, clears the state as
 * well. Each frame, render reads the state after particles, draws the outlines into the game's
 * buffers and draws absorptions into a private buffer source.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.ralriren.common.Bonding;
import com.ralriren.treasure.SpiritRelicItem;
import com.ralriren.treasure.SpiritRelics;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Client-only treasure visuals: X-rayed loot chests, held-relic motion and flying absorptions. */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class RelicVisuals {
    /**
     * The level the stored state belongs to; ensure compares it by identity with the client's
     * current level so data from a previous world is discarded.
     */
    private static ClientLevel world;
    private static List<BlockPos> chests = List.of();
    /**
     * Game time in ticks at which outlines stop drawing; 0 means none are shown.
     */
    private static long expires;

    /**
     * One flying relic: the player it flies into, an index into SpiritRelics.Kind values, and the
     * game time it started.
     */
    private record Absorb(UUID owner, int kind, long at) {
    }

    private static final List<Absorb> ABSORBS = new ArrayList<>();
    /**
     * Private buffer source with a 1024-byte builder, used only for absorption items and flushed
     * at the end of render.
     */
    private static final MultiBufferSource.BufferSource ABSORB_BUFFERS =
            MultiBufferSource.m_109898_(new BufferBuilder(1024));

    public static void clear() {
        world = null;
        chests = List.of();
        ABSORBS.clear();
        expires = 0L;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void unload(LevelEvent.Unload event) {
        // Unloading any other level leaves the stored state intact.
        if (event.getLevel() == world) {
            clear();
        }
    }

    private static void ensure() {
        var level = Minecraft.m_91087_().f_91073_;
        if (world != level) {
            world = level;
            chests = List.of();
            ABSORBS.clear();
            expires = 0L;
        }
    }

    public static void chests(List<BlockPos> positions, int ticks) {
        ensure();
        // The copy keeps later changes to the caller's list out of rendering; for example ticks
        // 200 at game time 1000 gives expires 1200.
        chests = List.copyOf(positions);
        expires = world == null ? 0L : world.m_46467_() + ticks;
    }

    public static void absorb(UUID owner, int kind) {
        ensure();
        // Kind indexes Kind.values() in render, so only 0 to 3 is accepted.
        if (world == null || kind < 0 || kind >= 4) {
            return;
        }
        // At most 32 entries are kept; the oldest is dropped first.
        if (ABSORBS.size() >= 32) {
            ABSORBS.remove(0);
        }
        ABSORBS.add(new Absorb(owner, kind, world.m_46467_()));
    }

    @SubscribeEvent
    public static void hand(RenderHandEvent e) {
        var p = Minecraft.m_91087_().f_91074_;
        // The stack is compared by reference with the stack being used, so only the hand holding
        // it moves.
        if (p == null || !p.m_6117_() || p.m_21211_() != e.getItemStack()
                || !(e.getItemStack().m_41720_() instanceof SpiritRelicItem relic)) {
            return;
        }
        // Adding the partial tick makes the motion smooth between ticks.
        float age = p.m_21252_() + e.getPartialTick();
        e.getPoseStack().m_85837_(Math.sin(age * 3.0F) * 0.014, Math.cos(age * 2.0F) * 0.012, 0.0);
        var kind = relic.kind;
        // Crush stays 0 until age 8, then grows by 1/12 per tick with no cap; at age 20 crush is 1
        // and the vertical scale is 1 - 0.7 = 0.3.
        float crush = kind == SpiritRelics.Kind.DEMON_PARASITE
                ? Math.max(0.0F, (age - 8.0F) / 12.0F) : 0.0F;
        // Width pulses by ±3.5%; for ALL_SEEING the height grows by 0.012 per tick, so at age 50
        // it is 1.6.
        e.getPoseStack().m_85841_(1.0F + (float) Math.sin(age * 0.8) * 0.035F,
                kind == SpiritRelics.Kind.ALL_SEEING ? 1.0F + age * 0.012F : 1.0F - crush * 0.7F, 1.0F);
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        // The handler fires for several stages, and this check makes it draw once per frame.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        ensure();
        var mc = Minecraft.m_91087_();
        if (world == null || mc.f_91074_ == null) {
            return;
        }
        var pose = e.getPoseStack();
        var cam = e.getCamera().m_90583_();
        var buffers = mc.m_91269_().m_110104_();
        // Outlines show only while the player is alive, bonded, and the game time is before
        // expires.
        if (mc.f_91074_.m_6084_() && Bonding.active(mc.f_91074_) && world.m_46467_() < expires) {
            var lines = buffers.m_6299_(XrayLines.TYPE);
            for (var pos : chests) {
                // This compares squared distance, so 22500 means 150 blocks.
                if (pos.m_123331_(mc.f_91074_.m_20183_()) > 22500.0) {
                    continue;
                }
                pose.m_85836_();
                // The pose stack is relative to the camera, so each block is placed at its offset
                // from the camera.
                pose.m_85837_(pos.m_123341_() - cam.f_82479_, pos.m_123342_() - cam.f_82480_,
                        pos.m_123343_() - cam.f_82481_);
                // The box is inset by 0.03 on every side of the unit block, so it sits just inside
                // the block edges.
                LevelRenderer.m_109608_(pose, lines, 0.03, 0.03, 0.03,
                        0.97, 0.94, 0.97, 0.20F, 1.0F, 0.32F, 0.85F);
                pose.m_85849_();
            }
            // Flushes this render type's batch right away instead of leaving it for later.
            buffers.m_109912_(XrayLines.TYPE);
        }
        // Each absorption lasts 20 ticks from its start time.
        ABSORBS.removeIf(it -> world.m_46467_() - it.at > 20L);
        for (var a : ABSORBS) {
            var p = world.m_46003_(a.owner);
            // An owner who is not in the level is skipped this frame, but the entry stays until it
            // expires.
            if (p == null) {
                continue;
            }
            // t runs from 0 to 1 over 20 ticks, and t*t eases the motion; at 10 ticks t is 0.5 and
            // the item has moved a quarter of the way.
            float t = Math.min(1.0F, (world.m_46467_() - a.at + e.getPartialTick()) / 20.0F);
            // The target sits at 65% of the player's height.
            var chest = p.m_20318_(e.getPartialTick()).m_82520_(0.0, p.m_20206_() * 0.65, 0.0);
            // The start point is 0.6 along the look direction and 0.25 higher.
            var start = chest.m_82549_(p.m_20154_().m_82490_(0.6)).m_82520_(0.0, 0.25, 0.0);
            var at = start.m_165921_(chest, t * t);
            pose.m_85836_();
            pose.m_85837_(at.f_82479_ - cam.f_82479_, at.f_82480_ - cam.f_82480_, at.f_82481_ - cam.f_82481_);
            // Turns the item to face the camera.
            pose.m_252781_(e.getCamera().m_253121_());
            // The item shrinks from 0.38 to nothing as it arrives.
            float scale = 0.38F * (1.0F - t);
            // Kind 1 is flattened to a quarter of its height.
            pose.m_85841_(scale, a.kind == 1 ? scale * 0.25F : scale, scale);
            mc.m_91291_().m_269128_(new ItemStack(SpiritRelics.item(SpiritRelics.Kind.values()[a.kind])),
                    ItemDisplayContext.FIXED, 15728880, OverlayTexture.f_118083_, pose,
                    ABSORB_BUFFERS, world, 0);
            pose.m_85849_();
        }
        if (!ABSORBS.isEmpty()) {
            // Flushes only when something was queued this frame.
            ABSORB_BUFFERS.m_109911_();
        }
    }

    /**
     * The subclass gives access to RenderType's protected factory and state constants used to
     * build TYPE.
     */
    private static final class XrayLines extends RenderType {
        /**
         * A line render type with a 4096-byte buffer and 1.5-wide lines.
         */
        static final RenderType TYPE = m_173215_("spawn_chest_reveal",
                DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 4096, false, false,
                RenderType.CompositeState.m_110628_().m_173292_(f_173095_)
                        .m_110673_(new RenderStateShard.LineStateShard(OptionalDouble.of(1.5))).m_110685_(f_110139_)
                        .m_110663_(f_110111_).m_110661_(f_110110_).m_110687_(f_110115_)
                        .m_110691_(false));

        private XrayLines() {
            super("unused", DefaultVertexFormat.f_166851_, VertexFormat.Mode.LINES, 4096, false,
                    false, () -> {
                    }, () -> {
                    });
        }
    }
}
