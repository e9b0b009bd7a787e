/*
 * Draws the katana and its sheath, hilt and hand-chain parts. Each mesh is loaded with
 * KatanaRenderer.load the first time it is needed and stays cached in its static field until
 * reload runs. Every part is drawn through KatanaRenderer.draw with the same texture.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class BaseKatanaRenderer {
    public static final ResourceLocation TEXTURE = new ResourceLocation("ralriren",
        "textures/item/cloak_katana.png");
    private static float[][] mesh;
    private static float[][] sheath;
    private static float[][] hilt;
    private static float[][] hand;

    /**
     * Drops every cached mesh so that the next draw of each part loads it again.
     */
    public static void reload() {
        mesh = null;
        sheath = null;
        hilt = null;
        hand = null;
    }

    public static void render(PoseStack pose, MultiBufferSource buffers, int light,
                              int overlay, float time) {
        if (mesh == null) {
            mesh = KatanaRenderer.load("cloak_katana");
        }
        KatanaRenderer.draw(mesh, pose, buffers, light, overlay, time, TEXTURE);
    }

    /**
     * Draws the sheath and, when stowed is true, the hilt as well. Unlike render, both parts use
     * OverlayTexture.f_118083_ instead of an overlay argument.
     */
    public static void sheathed(PoseStack pose, MultiBufferSource buffers, int light,
                                float time, boolean stowed) {
        if (sheath == null) {
            sheath = KatanaRenderer.load("cloak_katana_sheath");
        }
        KatanaRenderer.draw(sheath, pose, buffers, light, OverlayTexture.f_118083_, time, TEXTURE);
        if (stowed) {
            if (hilt == null) {
                hilt = KatanaRenderer.load("cloak_katana_hilt");
            }
            KatanaRenderer.draw(hilt, pose, buffers, light, OverlayTexture.f_118083_, time, TEXTURE);
        }
    }

    public static void hand(PoseStack pose, MultiBufferSource buffers, int light, float time) {
        if (hand == null) {
            hand = KatanaRenderer.load("cloak_katana_hand_chain");
        }
        KatanaRenderer.draw(hand, pose, buffers, light, OverlayTexture.f_118083_, time, TEXTURE);
    }
}
