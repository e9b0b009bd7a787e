/*
 * Renders a treasure item either as the shut chest, through HellChestRenderer.draw with eased 0,
 * or, when core is set, as a spinning orb with animated flame streams. Orb and flames are built
 * procedurally once, as one orb mesh and 32 precomputed flame frames. At render time a time value
 * taken from the level when the level field is non-null, or from the wall clock otherwise, drives
 * both the spin and which flame frame is drawn.
 */
package com.ralriren.client.treasure;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.SuitMesh;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class TreasureItemRenderer extends BlockEntityWithoutLevelRenderer {
    private static final ResourceLocation TEXTURE = new ResourceLocation("ralriren",
            "textures/entity/hell_core_light.png");
    /**
     * Built when the class loads, so every instance shares the same orb and flame frames.
     */
    private static final SuitMesh ORB = orb();
    private static final SuitMesh[] FLAMES = flames();

    private final boolean core;

    public TreasureItemRenderer(boolean core) {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
        this.core = core;
    }

    /**
     * Latitude −π/2 is the bottom and y = sin(latitude) × radius; latitude 0, longitude 0, radius
     * 4.2 gives (4.2, 0, 0).
     */
    private static Vector3f point(float latitude, float longitude, float radius) {
        return new Vector3f((float) (Math.cos(latitude) * Math.cos(longitude) * radius),
                (float) Math.sin(latitude) * radius,
                (float) (Math.cos(latitude) * Math.sin(longitude) * radius));
    }

    /**
     * Covers the sphere with 8 latitude bands of π/8 by 12 longitude columns of π/6, one quad per
     * cell, 96 quads at radius 4.2.
     */
    private static SuitMesh orb() {
        var builder = new SuitMesh.Builder();
        for (var row = 0; row < 8; row++) {
            for (var column = 0; column < 12; column++) {
                var latitudeA = (float) (-Math.PI / 2 + row * Math.PI / 8.0);
                var latitudeB = (float) (-Math.PI / 2 + (row + 1) * Math.PI / 8.0);
                var longitudeA = (float) (column * Math.PI / 6.0);
                var longitudeB = (float) ((column + 1) * Math.PI / 6.0);
                // The weighted sum is clamped at 0 and cannot pass 1, so brightness stays in
                // 140..240; every row-0 cell sums below 0, giving 140, accent 160 and shadow 115.
                var brightness = (int) (140.0 + 100.0 * Math.max(0.0,
                        Math.sin(latitudeB) * 0.65 + Math.cos(longitudeA) * 0.35));
                // Multiplying by 0x010101 copies the brightness into each of the three low bytes,
                // giving a grey.
                var shade = brightness * 0x010101;
                var accent = Math.min(255, brightness + 20) * 0x010101;
                var shadow = Math.max(70, brightness - 25) * 0x010101;
                var colors = new int[]{shade, accent, shadow};
                // (row × 7 + column) mod 3 steps through the three greys along a row; row 0,
                // column 1 takes the accent.
                var color = colors[(row * 7 + column) % colors.length];
                builder.quad(point(latitudeA, longitudeA, 4.2F), point(latitudeA, longitudeB, 4.2F),
                        point(latitudeB, longitudeB, 4.2F), point(latitudeB, longitudeA, 4.2F), color);
            }
        }
        return builder.build();
    }

    /**
     * Builds 32 frames of 10 streams × 7 segments × 2 layers = 140 quads each; every quad spans
     * two adjacent progress steps along a stream that starts at radius 4 and reaches out by a
     * length of 3 ± 1.1 varying with stream and frame.
     */
    private static SuitMesh[] flames() {
        var frames = new SuitMesh[32];
        for (var frame = 0; frame < frames.length; frame++) {
            var builder = new SuitMesh.Builder();
            var animation = frame * 0.19634955F;
            for (var stream = 0; stream < 10; stream++) {
                for (var segment = 0; segment < 7; segment++) {
                    for (var layer = 0; layer < 2; layer++) {
                        var progressA = segment / 7.0F;
                        var progressB = (segment + 1) / 7.0F;
                        var startAngle = stream * 0.62831855F;
                        var startRadius = 4.0F;
                        var length = 3.0F + (float) Math.sin(animation + stream) * 1.1F;
                        var vertex0 = new Vector3f();
                        var vertex1 = new Vector3f();
                        var vertex2 = new Vector3f();
                        var vertex3 = new Vector3f();
                        Vector3f[] points = {vertex0, vertex1, vertex2, vertex3};
                        var progresses = new float[]{progressA, progressA, progressB, progressB};
                        // With the paired progresses, these signs put two corners at the inner end
                        // and two at the outer end on alternating sides, so the quad winds round
                        // its outline.
                        var sides = new int[]{-1, 1, 1, -1};
                        for (var index = 0; index < points.length; index++) {
                            var progress = progresses[index];
                            var angle = startAngle;
                            var radius = startRadius + progress * length;
                            var swirl = (float) Math.sin(animation * 2.0F + stream * 1.7
                                    + progress * 3.0F) * progress * 1.5F;
                            // Width tapers to zero at the tip; layer 1 is narrower (0.37 against
                            // 0.8) and set 0.015 back in z, so the second colour sits inside the
                            // first.
                            var width = (1.0F - progress) * (0.8F - layer * 0.43F) * sides[index];
                            var tangent = swirl + width;
                            // Rotating by the stream angle places the point on the stream's ray at
                            // the given radius, pushed sideways by swirl plus width.
                            var x = radius * (float) Math.cos(angle) - tangent * (float) Math.sin(angle);
                            var y = radius * (float) Math.sin(angle) + tangent * (float) Math.cos(angle);
                            var z = (float) Math.sin(stream * 2.3
                                    + animation + progress * 2.0F) * progress * 0.65F - layer * 0.015F;
                            points[index].set(x, y, z);
                        }
                        var baseColor = 2490184;
                        var coreColor = 13500292;
                        builder.quad(vertex0, vertex1, vertex2, vertex3, layer == 0 ? baseColor : coreColor);
                    }
                }
            }
            frames[frame] = builder.build();
        }
        return frames;
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // Eased 0 selects frame 0 with no blend and the closed texture for part 0; this path
        // changes no pose state of its own.
        if (!core) {
            HellChestRenderer.draw(pose, buffers, light, overlay, 0.0F);
            return;
        }
        var minecraft = Minecraft.m_91087_();
        var level = minecraft.f_91073_;
        // The wall-clock fallback runs at 20 units per second, wrapping every 100000 ms into
        // 0..2000; 12345 ms gives 246.9.
        var ticks = level == null
                ? (System.currentTimeMillis() % 100_000L) / 50.0F
                : level.m_46467_() + minecraft.m_91296_();

        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(ticks * 0.7F));

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
        ORB.render(pose, consumer, 15_728_880, overlay, 1.0F, 0.68F, 0.20F, 1.0F);
        consumer = buffers.m_6299_(RenderType.m_234338_(TEXTURE));
        // floorMod wraps ticks × 1.2 into 0..31, so a cycle spans about 26.7 time units; ticks
        // 246.9 gives 296 and frame 8.
        FLAMES[Math.floorMod((int) (ticks * 1.2F), FLAMES.length)].render(
                pose, consumer, 15_728_880, overlay, 1.0F, 1.0F, 1.0F, 0.85F);
        pose.m_85849_();
    }
}
