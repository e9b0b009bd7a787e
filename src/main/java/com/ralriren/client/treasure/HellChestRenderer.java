/*
 * Draws a two-part animated chest from baked vertex frames read from a binary resource, blending
 * neighbouring frames by an eased openness value. The frame data is static, loaded on the first
 * draw and then shared by every instance and by the item renderer that calls draw directly. The
 * block-entity method only sets up the pose from the chest's Direction and passes the openness
 * value to draw.
 */
package com.ralriren.client.treasure;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.treasure.HellChestEntity;

import java.io.DataInputStream;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.ChestBlock;

public final class HellChestRenderer implements BlockEntityRenderer<HellChestEntity> {
    private static final ResourceLocation CLOSED = new ResourceLocation("ralriren", "textures/entity/hell_chest.png");
    private static final ResourceLocation OPEN = new ResourceLocation("ralriren", "textures/entity/hell_chest_open.png");
    /**
     * Indexed [part][frame][float] with two parts, eight floats per vertex; null until a load
     * completes.
     */
    private static float[][][] frames;
    public HellChestRenderer(BlockEntityRendererProvider.Context ignored) {}

    /**
     * Reads an int frame count, then for each part an int length and count frames of that many
     * floats, so all frames of a part share a size. The static is set only after the full read, so
     * a failed read leaves it null and the next draw retries.
     */
    private static void load() {
        if (frames != null) return;
        try (var input = new DataInputStream(Minecraft.m_91087_().m_91098_().m_215595_(
                new ResourceLocation("ralriren", "models/entity/hell_chest.bin")))) {
            var count = input.readInt();
            float[][][] loaded = new float[2][count][];
            for (var part = 0; part < 2; part++) {
                var length = input.readInt();
                for (var frame = 0; frame < count; frame++) {
                    loaded[part][frame] = new float[length];
                    for (var i = 0; i < length; i++) loaded[part][frame][i] = input.readFloat();
                }
            }
            frames = loaded;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load imported Hell Chest", e);
        }
    }

    public static void draw(PoseStack pose, MultiBufferSource buffers, int light, int overlay, float eased) {
        load();
        // Ease-out cubic over the baked frames, blending between neighbouring frames
        var progress = (1.0F - (float) Math.pow(1.0F - eased, 3.0)) * 16.0F;
        // Progress runs 0 to 16; eased 0.2 gives (1 − 0.8³) × 16 = 7.808, so frame 7, next 8,
        // blend 0.808, while eased 1 clamps both indices to 16.
        var frame = Math.min(16, (int) progress);
        var next = Math.min(16, frame + 1);
        var blend = progress - frame;
        for (var part = 0; part < 2; part++) {
            // Only part 0, and only while eased is below 0.001, uses the closed texture; otherwise
            // both parts use the open one.
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(part == 0 && eased < 0.001F ? CLOSED : OPEN));
            var clip = frames[part][frame];
            // Position and normal are blended, but UVs come from the current frame alone.
            var target = frames[part][next];
            // Each vertex: position (3), normal (3), UV (2)
            for (var i = 0; i < clip.length; i += 8) consumer
                    .m_252986_(pose.m_85850_().m_252922_(), lerp(clip, target, i, blend),
                            lerp(clip, target, i + 1, blend), lerp(clip, target, i + 2, blend))
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(clip[i + 6], clip[i + 7])
                    .m_86008_(overlay)
                    .m_85969_(light)
                    .m_252939_(pose.m_85850_().m_252943_(), lerp(clip, target, i + 3, blend),
                            lerp(clip, target, i + 4, blend), lerp(clip, target, i + 5, blend))
                    .m_5752_();
        }
    }

    private static float lerp(float[] from, float[] to, int index, float amount) {
        return from[index] + (to[index] - from[index]) * amount;
    }

    @Override public void m_6922_(HellChestEntity chest, float tick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        pose.m_85836_();
        // Translating by half a block and back around the turn makes it pivot on x = z = 0.5; the
        // angle is 180 minus the Direction's angle.
        pose.m_85837_(0.5, 0.0, 0.5);
        Direction facing = chest.m_58900_().m_61143_(ChestBlock.f_51478_);
        pose.m_252781_(Axis.f_252436_.m_252977_(-facing.m_122435_() + 180.0F));
        pose.m_85837_(-0.5, 0.0, -0.5);
        draw(pose, buffers, light, overlay, chest.m_6683_(tick));
        pose.m_85849_();
    }
}
