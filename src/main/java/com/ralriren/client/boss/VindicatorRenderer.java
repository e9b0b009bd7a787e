/*
 * Renders the Vindicator boss with its custom model and texture. It logs the model's vertex and
 * part counts when the renderer is constructed. It also adds a layer that draws the eyes at full
 * brightness unless the boss is invisible.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.ralriren.boss.VindicatorBoss;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

public final class VindicatorRenderer extends MobRenderer<VindicatorBoss, VindicatorModel> {
    public static final ResourceLocation TEXTURE = new ResourceLocation("ralriren", "textures/entity/vindicator.png");
    public VindicatorRenderer(EntityRendererProvider.Context context) {
        // The final argument is the shadow radius.
        super(context, new VindicatorModel(context.m_174023_(VindicatorModel.LAYER_LOCATION)), 0.62F);
        // Logged once per renderer construction, from counts reported by the model.
        LogUtils.getLogger().info("[VINDICATOR_MESH] Baked {} vertices across {} articulated parts", this.f_115290_.vertexCount(), this.f_115290_.articulatedPartCount());
        // full-bright eyes, skipped while invisible
        m_115326_(new RenderLayer<>(this) {@Override public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, VindicatorBoss boss, float swing, float amount, float partial, float age, float yaw, float pitch){if(!boss.m_20145_())m_117386_().renderEyes(pose,buffer.m_6299_(RenderType.m_110488_(TEXTURE)),0xF000F0);}});
    }
    @Override public ResourceLocation m_5478_(VindicatorBoss entity) { return TEXTURE; }
    /**
     * Returns 86 for every entity, regardless of its state.
     */
    @Override protected float m_6441_(VindicatorBoss entity) { return 86f; }
}
