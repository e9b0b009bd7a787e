/*
 * Draws the cape axe and cloak katana items. It works out a blade factor, offsets the pose by 0.5
 * on each axis, applies the (1, -1, -1) scale and, for hand contexts, the WeaponFacing correction.
 * It then picks whose cosmetics to use and hands off to CosmeticVisuals. The wielder starts as the
 * local player. It becomes the player whose UUID is under the stack's Owner tag when that player
 * resolves to an AbstractClientPlayer in the current level.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.RalriRen;
import com.ralriren.client.model.WeaponFacing;
import com.ralriren.common.CloakKatana;
import com.ralriren.common.KatanaBond;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Item renderer for the cape axe and the cloak katana. */
public final class CapeAxeRenderer extends BlockEntityWithoutLevelRenderer {
    public CapeAxeRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose,
        MultiBufferSource buffers, int light, int overlay) {
        Minecraft mc = Minecraft.m_91087_();
        // Stays 1.0 unless context.m_269069_() holds and a local player exists, in which case
        // ArsenalVisuals.blade computes it from that player and the partial value.
        float chainBlade = 1.0F;
        if (context.m_269069_() && mc.f_91074_ != null) {
            chainBlade = ArsenalVisuals.blade(mc.f_91074_, mc.m_91296_());
        }
        pose.m_85836_();
        pose.m_85837_(0.5, 0.5, 0.5);
        pose.m_85841_(1.0F, -1.0F, -1.0F);
        if (WeaponFacing.hand(context)) {
            WeaponFacing.apply(pose);
        }
        // A missing Owner tag, an unknown UUID or an owner that is not an AbstractClientPlayer all
        // leave the local player here, and mc.f_91074_ may itself be null.
        Player wielder = mc.f_91074_;
        if (mc.f_91073_ != null && stack.m_41782_() && stack.m_41783_().m_128403_("Owner")) {
            Player owner = mc.f_91073_.m_46003_(stack.m_41783_().m_128342_("Owner"));
            if (owner instanceof AbstractClientPlayer) {
                wielder = owner;
            }
        }
        // Katana models get the facing correction a second time in
        // third-person hand contexts.
        if (WeaponFacing.hand(context) && !context.m_269069_()
            && CloakKatana.isModel(CosmeticVisuals.selected(wielder, "axe").model())) {
            WeaponFacing.apply(pose);
        }
        if (stack.m_150930_(RalriRen.CLOAK_KATANA.get())) {
            // The base katana is drawn when the selected axe cosmetic is cloak_katana or
            // KatanaBond.hellforged is false; only a hellforged wielder with another selection
            // gets the hellspawn texture.
            boolean defaultSword = CosmeticVisuals.selected(wielder, "axe").model().equals(
                "cloak_katana") || !KatanaBond.hellforged(wielder);
            if (defaultSword) CosmeticVisuals.baseKatana(pose, buffers, light, chainBlade,
                mc.f_91074_ == null ? 0.0F : mc.f_91074_.f_19797_ + mc.m_91296_(),
                BaseKatanaRenderer.TEXTURE);
            else CosmeticVisuals.katana(pose, buffers, light, chainBlade,
                mc.f_91074_ == null ? 0.0F : mc.f_91074_.f_19797_ + mc.m_91296_(),
                new ResourceLocation("ralriren",
                   "textures/item/hellspawn_katana.png"));
        } else {
            // Every branch takes its time argument from the local player's f_19797_ plus the
            // partial value, or 0 with no local player, even when the wielder is the owner.
            CosmeticVisuals.weapon(wielder, pose, buffers, light, chainBlade,
                mc.f_91074_ == null ? 0.0F : mc.f_91074_.f_19797_ + mc.m_91296_());
        }
        pose.m_85849_();
    }
}
