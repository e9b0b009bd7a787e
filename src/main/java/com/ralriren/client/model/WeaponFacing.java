/*
 * Applies quarter-turn rotations to weapon poses and tells which item display contexts count as
 * held. thirdPerson builds on apply and adds a second turn, a half turn in all, when the model
 * chosen in the axe slot is a katana model.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.common.CloakKatana;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;

public final class WeaponFacing {
    /**
     * Pi over two, in radians.
     */
    public static final float TURN = 1.5707964F;

    private WeaponFacing() {
    }

    /** Quarter turn about the Y axis. */
    public static void apply(PoseStack pose) {
        pose.m_252781_(Axis.f_252436_.m_252961_(TURN));
    }

    /** Katana models selected in the axe slot get a second quarter turn. */
    public static void thirdPerson(PoseStack pose, Player player) {
        apply(pose);
        if (CloakKatana.isModel(CosmeticVisuals.selected(player, "axe").model())) apply(pose);
    }

    public static boolean hand(ItemDisplayContext context) {
        // True for either third-person hand, or for any context where m_269069_ returns true.
        return context.m_269069_() || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
    }
}
