/*
 * Renders katana items through KatanaRenderer, drawing them with the relic texture. Meshes are
 * loaded lazily for each item registry path and cached until reload empties the cache.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class BrokenKatanaRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Keyed by registry path only, so items with the same path in different namespaces share an
     * entry.
     */
    private static final Map<String, float[][]> MESHES = new HashMap<>();

    public BrokenKatanaRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    /**
     * Once emptied, each mesh is loaded again on its next render.
     */
    public static void reload() {
        MESHES.clear();
    }

    @Override
    public void m_108829_(ItemStack item, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        String name = BuiltInRegistries.f_257033_.m_7981_(item.m_41720_()).m_135815_();
        pose.m_85836_();
        // Centres the mesh in the item's unit block space.
        pose.m_85837_(0.5D, 0.5D, 0.5D);
        // The level's game time drives the animation. It is 0 when there is no level.
        KatanaRenderer.draw(MESHES.computeIfAbsent(name, KatanaRenderer::load), pose, buffers, light, overlay,
                Minecraft.m_91087_().f_91073_ == null ? 0.0F : Minecraft.m_91087_().f_91073_.m_46467_(),
                KatanaRelicRenderer.TEXTURE);
        pose.m_85849_();
    }
}
