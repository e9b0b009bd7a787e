/*
 * Renders two item models from procedural meshes built once at class load. The item registered as
 * NECRO_FRAGMENT gets a squashed core drawn twice, once lit normally and once as a full-bright
 * tinted overlay. Every other item using this renderer gets the core plus a ring of crystals drawn
 * in both passes.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.RalriRen;
import com.ralriren.client.model.SuitMesh;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class NecoShardRenderer extends BlockEntityWithoutLevelRenderer {
    private static final SuitMesh CORE = core(), CRYSTALS = crystals();

    public NecoShardRenderer() {
        // Passes the base class the client's shared dependencies from the Minecraft instance,
        // which must already exist when this renderer is constructed.
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    private static SuitMesh core() {
        final SuitMesh.Builder builder = new SuitMesh.Builder();
        builder.bevelBox(0, -1, 0, 5, 9, 5, 1.0F, 0x153D2C);
        builder.cone(0, 3, 0, -0.7F, 8, 0, 2.5F, 5, 0x20573C);
        builder.cone(0, -4, 0, 0, -7, 0, 2.5F, 5, 0x103322);
        return builder.build();
    }

    private static SuitMesh crystals() {
        final SuitMesh.Builder builder = new SuitMesh.Builder();
        for (int crystal = 0; crystal < 7; crystal++) {
            // Seven crystals at even 2π/7 steps; height cycles 3, 5, 7 with crystal % 3, e.g.
            // crystal 4 gives 5, and each adds an outward spike from radius 2 to 5 plus a root
            // cone down to y = -6 at radius 1.
            final double angle = crystal * Math.PI * 2.0D / 7.0D;
            final float x = (float) Math.cos(angle), z = (float) Math.sin(angle);
            final float height = 3 + crystal % 3 * 2;
            builder.cone(x * 2, -3, z * 2, x * 5, height, z * 5, 1.1F, 5,
                    crystal % 2 == 0 ? 0x73E59B : 0x3FA577);
            builder.cone(x * 2, -3, z * 2, x, -6, z, 1.0F, 5, 0x387C58);
        }
        return builder.build();
    }

    @Override
    public void m_108829_(final ItemStack stack, final ItemDisplayContext context, final PoseStack pose,
                          final MultiBufferSource buffers, final int light, final int overlay) {
        // Centres the mesh in the item's unit cell; both paths pop this push before returning.
        pose.m_85836_(); pose.m_85837_(0.5, 0.5, 0.5);
        if (stack.m_150930_(RalriRen.NECRO_FRAGMENT.get())) {
            pose.m_85841_(0.55F, 0.65F, 0.55F);
            // Tints above 1 brighten the lit pass, and the second pass adds a dim green glow at
            // full brightness.
            CORE.render(pose, buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)),
                    light, overlay, 1.4F, 1.8F, 1.5F, 1);
            CORE.render(pose, buffers.m_6299_(RenderType.m_110488_(SpawnSuitRenderer.TEXTURE)),
                    0xF000F0, overlay, 0.25F, 0.8F, 0.4F, 1);
            pose.m_85849_();
            return;
        }
        CORE.render(pose, buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)),
                light, overlay, 1, 1, 1, 1);
        // Crystals ignore the given light in both passes, so they glow regardless of surroundings.
        CRYSTALS.render(pose, buffers.m_6299_(RenderType.m_110458_(SpawnSuitRenderer.TEXTURE)),
                0xF000F0, overlay, 1, 1, 1, 1);
        CRYSTALS.render(pose, buffers.m_6299_(RenderType.m_110488_(SpawnSuitRenderer.TEXTURE)),
                0xF000F0, overlay, 0.32F, 0.45F, 0.36F, 1);
        pose.m_85849_();
    }
}
