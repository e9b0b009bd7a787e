/*
 * Draws the spawn token item from one flat float mesh, read once from a binary resource and shared
 * by all instances, eight floats per vertex as position, normal, UV. When the context check passes
 * and the local player is using a spawn token, the pose is wobbled and stretched first, ramping up
 * over 20 ticks of use.
 */
package com.ralriren.client.treasure;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.RalriRen;

import java.io.DataInputStream;
import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class SpawnTokenRenderer extends BlockEntityWithoutLevelRenderer {
    private static float[] mesh;
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("ralriren", "textures/item/spawn_token.png");

    public SpawnTokenRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    private static void load() {
        if (mesh != null) return;
        try (var input = new DataInputStream(Minecraft.m_91087_().m_91098_().m_215595_(
                new ResourceLocation("ralriren", "models/entity/spawn_token.bin")))) {
            var count = input.readInt();
            // A multiple of 32 floats is whole groups of four eight-float vertices, so the i + 7
            // reads in the draw loop stay inside the array.
            if (count < 0 || count > 100000 || count % 32 != 0) throw new IOException("Invalid coin geometry");
            mesh = new float[count];
            for (var i = 0; i < count; i++) mesh[i] = input.readFloat();
        } catch (IOException missing) {
            throw new IllegalStateException("Missing token model", missing);
        }
    }

    @Override public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        load();
        pose.m_85836_();
        var minecraft = Minecraft.m_91087_();
        if (context.m_269069_() && minecraft.f_91074_ != null && minecraft.f_91074_.m_6117_()
                && minecraft.f_91074_.m_21211_().m_150930_(RalriRen.SPAWN_TOKEN.get())) {
            var ticks = minecraft.f_91074_.m_21252_() + minecraft.m_91296_();
            // At 10 ticks pull is 0.5, scaling x by 0.91 and y by 1.24; from 20 ticks it holds at
            // 0.82 and 1.48, with wobble at most 0.045 in x and 0.022 in y.
            var pull = Math.min(1.0F, ticks / 20.0F);
            pose.m_85837_(0.5 + Math.sin(ticks * 3.5) * 0.045 * pull,
                    0.5 + Math.cos(ticks * 4.7) * 0.022 * pull, 0.5);
            pose.m_85841_(1.0F - 0.18F * pull, 1.0F + 0.48F * pull, 1.0F);
            // Moving back after the scale centres the stretch on (0.5, 0.5, 0.5) rather than the
            // origin.
            pose.m_85837_(-0.5, -0.5, -0.5);
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        for (var i = 0; i < mesh.length; i += 8) consumer
                .m_252986_(pose.m_85850_().m_252922_(), mesh[i], mesh[i + 1], mesh[i + 2])
                .m_6122_(255, 255, 255, 255).m_7421_(mesh[i + 6], mesh[i + 7])
                .m_86008_(overlay).m_85969_(light)
                .m_252939_(pose.m_85850_().m_252943_(), mesh[i + 3], mesh[i + 4], mesh[i + 5])
                .m_5752_();
        pose.m_85849_();
    }
}
