/*
 * Renders the Forsaken mob with custom suit meshes on humanoid bones. The constructor builds the
 * Model from the SpawnSuitModel layer with a 0.55 shadow, and adds a layer that draws the head's
 * two eye children full-bright with a green tint. Before the model is drawn, the whole pose is
 * scaled by 1.12. Model.m_6973_ stores the animation age and lowers both arm bones. Model.m_7695_
 * ignores the bone cubes and draws the SuitGeometry meshes and a cape, so the cape's sway depends
 * on m_6973_ running before each render.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitGeometry;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.nether.Forsaken;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the Forsaken with the suit meshes, glowing green eyes and a swaying cape, slightly enlarged. */
public final class ForsakenRenderer extends MobRenderer<Forsaken, ForsakenRenderer.Model> {

    public ForsakenRenderer(EntityRendererProvider.Context context) {
        super(context, new Model(context.m_174023_(SpawnSuitModel.LAYER)), 0.55f);
        m_115326_(new RenderLayer<>(this) {
            @Override
            public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, Forsaken entity,
                               float limbSwing, float limbSwingAmount, float partialTick, float age,
                               float yaw, float pitch) {
                // The layer applies the head bone's transform first, so the eye children are
                // placed relative to the animated head.
                pose.m_85836_();
                ForsakenRenderer.this.f_115290_.f_102808_.m_104299_(pose);
                for (String name : new String[] {"eye_left", "eye_right"}) {
                    // The eyes use light 15728880 (full brightness) regardless of the light passed
                    // in, with a tint of 0.5, 1, 0.5.
                    ForsakenRenderer.this.f_115290_.f_102808_.m_171324_(name).m_104306_(pose,
                            buffer.m_6299_(RenderType.m_110488_(SpawnSuitRenderer.TEXTURE)),
                            15728880, OverlayTexture.f_118083_, 0.5f, 1.0f, 0.5f, 1.0f);
                }
                pose.m_85849_();
            }
        });
    }

    @Override
    public ResourceLocation m_5478_(Forsaken entity) {
        return SpawnSuitRenderer.TEXTURE;
    }

    @Override
    protected void m_7546_(Forsaken entity, PoseStack pose, float partialTick) {
        // A uniform scale applied before the model, enlarging every part equally.
        pose.m_85841_(1.12f, 1.12f, 1.12f);
    }

    /** Suit meshes on the humanoid bones, arms raised slightly, with a cape hanging from the body. */
    public static final class Model extends HumanoidModel<Forsaken> {
        /**
         * Built once in a static initialiser and shared by every Model instance.
         */
        private static final SuitMesh CAPE = cape();
        /**
         * Age from the latest m_6973_ call, read by m_7695_ for the cape sway.
         */
        private float time;

        public Model(ModelPart root) {
            super(root);
        }

        private static SuitMesh cape() {
            SuitMesh.Builder builder = new SuitMesh.Builder();
            // Nine outline points spanning x from -10 to 10 and y from 0 to 27, with the colour
            // given as packed RGB.
            builder.plate(new float[][] {
                    {-7, 0, 3}, {7, 0, 3}, {10, 16, 7}, {7, 26, 8},
                    {3, 23, 9}, {0, 27, 9}, {-4, 23, 9}, {-8, 26, 8}, {-10, 16, 7}
            }, 0x761629);
            return builder.build();
        }

        @Override
        public void m_6973_(Forsaken entity, float limbSwing, float limbSwingAmount, float age, float yaw, float pitch) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, age, yaw, pitch);
            time = age;
            // Subtracted after the superclass sets the pose, so both arms end up 0.2 radians
            // offset from the vanilla animation.
            f_102811_.f_104203_ -= 0.2f;
            f_102812_.f_104203_ -= 0.2f;
        }

        /**
         * Push and pop keep each bone's transform from leaking into the next part. The tint is
         * fixed at white and opaque.
         */
        private void part(ModelPart bone, SuitMesh mesh, PoseStack pose, VertexConsumer out, int light, int overlay) {
            pose.m_85836_();
            bone.m_104299_(pose);
            mesh.render(pose, out, light, overlay, 1, 1, 1, 1);
            pose.m_85849_();
        }

        /**
         * The lower segment is moved down by offset/16 (4 gives 0.25) and bent −12 degrees,
         * relative to the upper segment's bone space.
         */
        private void limb(ModelPart part, SuitMesh upper, SuitMesh lower, int offset,
                          PoseStack pose, VertexConsumer out, int light, int overlay) {
            pose.m_85836_();
            part.m_104299_(pose);
            upper.render(pose, out, light, overlay, 1, 1, 1, 1);
            pose.m_252880_(0, offset / 16f, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(-12));
            lower.render(pose, out, light, overlay, 1, 1, 1, 1);
            pose.m_85849_();
        }

        /**
         * The red, green, blue and alpha arguments are ignored; both legs share the THIGH mesh
         * with separate shins.
         */
        @Override
        public void m_7695_(PoseStack pose, VertexConsumer out, int light, int overlay,
                                   float red, float green, float blue, float alpha) {
            part(f_102808_, SuitGeometry.HEAD, pose, out, light, overlay);
            part(f_102810_, SuitGeometry.BODY, pose, out, light, overlay);
            limb(f_102811_, SuitGeometry.RIGHT_UPPER_ARM, SuitGeometry.RIGHT_FOREARM, 4, pose, out, light, overlay);
            limb(f_102812_, SuitGeometry.LEFT_UPPER_ARM, SuitGeometry.LEFT_FOREARM, 4, pose, out, light, overlay);
            limb(f_102813_, SuitGeometry.THIGH, SuitGeometry.RIGHT_SHIN, 6, pose, out, light, overlay);
            limb(f_102814_, SuitGeometry.THIGH, SuitGeometry.LEFT_SHIN, 6, pose, out, light, overlay);
            pose.m_85836_();
            f_102810_.m_104299_(pose);
            // The cape tilt is 3 + 3·sin(0.1·age) degrees, swinging between 0 and 6 over about
            // 62.8 ticks, attached to the body bone.
            pose.m_252781_(Axis.f_252529_.m_252977_(3 + (float) Math.sin(time * 0.1) * 3));
            CAPE.render(pose, out, light, overlay, 1, 1, 1, 1);
            pose.m_85849_();
        }
    }
}
