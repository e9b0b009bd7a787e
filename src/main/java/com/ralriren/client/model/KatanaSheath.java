/*
 * Draws the sheathed katana across the body when the player carries it or has a katana-style
 * cosmetic selected for the axe slot. carried() reads a different source for the client's own
 * player than for other players. render() checks a list of hiding conditions, then works out a
 * reserve flag. It sets that flag false during part of a draw action, and it picks one of three
 * renderers from the cosmetic model. VanillaLayer calls render() from the player render layer
 * whenever Bonding.visible is false.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.BaseKatanaRenderer;
import com.ralriren.client.ClientAbilities;
import com.ralriren.client.ClientSuitState;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.client.KatanaRelicRenderer;
import com.ralriren.client.KatanaRenderer;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.CapeShield;
import com.ralriren.common.CloakKatana;
import com.ralriren.common.Cocoon;
import com.ralriren.common.Disguise;
import com.ralriren.common.KatanaCarry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.joml.Quaternionf;

/** Renders the sheathed katana across the back. */
public final class KatanaSheath {
    private static final Quaternionf ROTATION = new Quaternionf().rotationXYZ(1.33F, (float) Math.PI / 2.0F, 0.0F);

    /**
     * For the client's own player, only KatanaCarry.contains is consulted. For anyone else, the
     * KatanaCarried boolean in the bonding data is checked, or KatanaCarry.inHands.
     */
    public static boolean carried(AbstractClientPlayer player) {
        return player == Minecraft.m_91087_().f_91074_
                ? KatanaCarry.contains(player)
                : Bonding.data(player).m_128471_("KatanaCarried") || KatanaCarry.inHands(player);
    }

    /**
     * True only when the cape axe is consumed and the selected "axe" cosmetic's model is one that
     * CloakKatana accepts.
     */
    private static boolean cosmeticKatana(AbstractClientPlayer player) {
        return CapeAxe.consumed(player)
                && CloakKatana.isModel(CosmeticVisuals.selected(player, "axe").model());
    }

    public static void render(PoseStack pose,
            MultiBufferSource buffers,
            int light,
            AbstractClientPlayer player,
            ModelPart body,
            float partial) {
        boolean cosmeticKatana = cosmeticKatana(player);
        // Any one of these conditions skips drawing. A player who neither carries the katana nor
        // has the cosmetic also draws nothing.
        if (Bonding.data(player).m_128451_("KatanaAbsorbTicks") > 0
                || !player.m_6084_()
                || player.m_20145_()
                || player.m_5833_()
                || ClientAbilities.hidden(player)
                || Disguise.active(player)
                || Cocoon.active(player)
                || CapeShield.active(player)
                || (!carried(player) && !cosmeticKatana)) {
            return;
        }
        // Since && binds tighter than ||, this reads as inHands || (cosmetic && an axe in either
        // hand). reserve is passed inverted as the last argument of every sheathed call.
        boolean reserve = KatanaCarry.inHands(player)
                || cosmeticKatana
                && (CapeAxe.isAxe(player.m_21205_()) || CapeAxe.isAxe(player.m_21206_()));
        // For part of a draw action the blade is shown back in the sheath.
        if (CloakKatana.drawAction(ClientSuitState.action(player))) {
            float elapsed = ClientSuitState.elapsed(player, partial);
            float returnTime = CloakKatana.sheathedUntil(ClientSuitState.action(player));
            // The bounds are inclusive. If sheathedUntil gave 10, reserve would be forced false
            // for every elapsed value from 3 to 10.
            if (elapsed >= 3.0F && elapsed <= returnTime) {
                reserve = false;
            }
        }
        pose.m_85836_();
        body.m_104299_(pose);
        // Offsets are in blocks: 0.2875 and 0.66875 are 4.6 and 10.7 model units. After that come
        // ROTATION (1.33 rad about X, then a quarter turn about Y) and a uniform 0.52 scale.
        pose.m_85837_(0.2875D, 0.66875D, 0.0D);
        pose.m_252781_(ROTATION);
        pose.m_85841_(0.52F, 0.52F, 0.52F);
        // Only the exact model "cloak_katana" uses BaseKatanaRenderer. Other CloakKatana models
        // fall to KatanaRenderer, and without the cosmetic the relic renderer is used.
        if (cosmeticKatana
                && CosmeticVisuals.selected(player, "axe").model().equals("cloak_katana")) {
            BaseKatanaRenderer.sheathed(pose,
                    buffers,
                    light,
                    player.f_19797_ + partial,
                    !reserve);
        } else if (cosmeticKatana) {
            KatanaRenderer.sheathed(pose,
                    buffers,
                    light,
                    player.f_19797_ + partial,
                    !reserve);
        } else {
            KatanaRelicRenderer.sheathed(pose,
                    buffers,
                    light,
                    player.f_19797_ + partial,
                    !reserve);
        }
        pose.m_85849_();
    }

    /**
     * A layer for the standard player model. It draws the sheath from the parent model's body part
     * only while Bonding.visible is false.
     */
    public static final class VanillaLayer
            extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
        public VanillaLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack pose,
                MultiBufferSource buffers,
                int light,
                AbstractClientPlayer player,
                float limbSwing,
                float limbSwingAmount,
                float partial,
                float age,
                float netHeadYaw,
                float headPitch) {
            if (!Bonding.visible(player)) {
                KatanaSheath.render(pose,
                        buffers,
                        light,
                        player,
                        m_117386_().f_102810_,
                        partial);
            }
        }
    }
}
