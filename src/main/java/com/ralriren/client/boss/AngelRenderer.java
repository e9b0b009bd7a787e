/*
 * Draws the angel entity with AngelModel, choosing the default or female layer and texture from a
 * constructor flag. An extra render layer draws the model's glowing meshes on top of the normal
 * pass, and culling uses an enlarged box around the entity.
 */
package com.ralriren.client.boss;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;
import com.ralriren.boss.AngelBoss;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the angel model and adds a full-bright layer for its glowing faces.
 */
public final class AngelRenderer extends MobRenderer<AngelBoss, AngelModel> {
    public static final ResourceLocation TEXTURE =
            new ResourceLocation("ralriren", "textures/entity/angel_material.png");
    public static final ResourceLocation FEMALE_TEXTURE =
            new ResourceLocation("ralriren", "textures/entity/angel_female_material.png");
    private final ResourceLocation texture;

    public AngelRenderer(EntityRendererProvider.Context context) { this(context, false); }

    /**
     * The female flag picks the model layer, the texture and a smaller shadow radius, and the same
     * flag is passed to the model so it reads the matching asset.
     */
    public AngelRenderer(EntityRendererProvider.Context context, boolean female) {
        super(context, new AngelModel(context.m_174023_(female
                ? AngelModel.FEMALE_LAYER_LOCATION : AngelModel.LAYER_LOCATION), female),
                female ? 0.44F : 0.48F);
        texture = female ? FEMALE_TEXTURE : TEXTURE;
        // Logs the baked vertex and part counts once for each renderer built.
        LogUtils.getLogger().info("[ANGEL_MESH] {}: baked {} vertices across {} articulated parts",
                female ? "female" : "male", f_115290_.vertexCount(), f_115290_.articulatedPartCount());
        // The glow pass draws with the renderer's own texture and a fixed light value, and it is
        // skipped whenever boss.m_20145_() returns true.
        m_115326_(new RenderLayer<AngelBoss, AngelModel>(this) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, AngelBoss boss,
                               float swing, float amount, float partial, float age, float yaw, float pitch) {
                if (!boss.m_20145_())
                    m_117386_().renderEyes(pose, buffer.m_6299_(RenderType.m_234338_(AngelRenderer.this.texture)), 15728880);
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(AngelBoss entity) { return texture; }

    /**
     * Both the model's distance check and the frustum test must pass; the frustum test uses the
     * entity box inflated by 2.7 sideways and 1.6 vertically, so the model is drawn while that
     * larger region is in view.
     */
    @Override
    public boolean m_5523_(AngelBoss entity, Frustum frustum, double camX, double camY, double camZ) {
        return entity.m_6000_(camX, camY, camZ)
                && frustum.m_113029_(entity.m_20191_().m_82377_(2.7D, 1.6D, 2.7D));
    }

    @Override
    protected float m_6441_(AngelBoss entity) { return 85.0F; }
}
