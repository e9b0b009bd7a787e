/*
 * Defines a quad render type for the darkness fog texture whose shader state reads the static
 * `shader` field each time the state is applied. The mod-bus handler fills that field once shaders
 * are registered. The render type is therefore valid from class load, and switches to the custom
 * shader without being rebuilt.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Darkness-fog quads drawn with their own shader, falling back to the vanilla one until it has loaded. */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class FogBankRenderType extends RenderType {
    /**
     * Null until the registration callback runs; the supplier in TYPE checks it on every use
     * rather than capturing it once.
     */
    private static ShaderInstance shader;

    /**
     * Built once during class initialisation with a 4096 buffer size. The texture shard and the
     * shader both use the same vertex format passed here.
     */
    public static final RenderType TYPE = m_173215_(
            "spawn_darkness_fog", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 4096, false, true,
            CompositeState.m_110628_()
                    .m_173292_(new RenderStateShard.ShaderStateShard(() -> shader != null ? shader : GameRenderer.m_172814_()))
                    .m_173290_(new RenderStateShard.TextureStateShard(
                            new ResourceLocation("ralriren", "textures/vfx/darkness_fog.png"), true, false))
                    .m_110685_(f_110139_)
                    .m_110663_(f_110113_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110691_(false));

    /**
     * Exists only to satisfy the superclass constructor; nothing in the class calls it, and its
     * setup and clear callbacks do nothing.
     */
    private FogBankRenderType() {
        super("unused", DefaultVertexFormat.f_85818_, VertexFormat.Mode.QUADS, 4096, false, true, () -> {}, () -> {});
    }

    @SubscribeEvent
    public static void shaders(RegisterShadersEvent event) throws IOException {
        // The shader is built with the same vertex format as TYPE. The IOException from
        // constructing it is not caught here, so it propagates out of the handler.
        event.registerShader(
                new ShaderInstance(event.getResourceProvider(),
                        new ResourceLocation("ralriren", "darkness_fog"),
                        DefaultVertexFormat.f_85818_),
                instance -> shader = instance);
    }
}
