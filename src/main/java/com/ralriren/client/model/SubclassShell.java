/*
 * Draws the suit a player is leaving during a subclass change, narrowing it toward a fit factor as
 * the model's formation value advances. render finds the former suit's catalog entry and draws its
 * shell through the model. It then draws the former cloak by briefly pointing the model's suit
 * flags and the shared CosmeticVisuals preview fields at that entry. fit gives the horizontal
 * scale for both passes. The finally block puts every swapped value back, so later rendering of
 * the current suit sees its own state.
 */
package com.ralriren.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.ralriren.client.CosmeticVisuals;
import com.ralriren.common.Bonding;
import com.ralriren.cosmetic.CosmeticCatalog;

import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** One continuous old-shell-to-new-subclass replacement layer for every transition. */
public final class SubclassShell {
    /**
     * target is 1 for the same model and .96 unless the new model is ninja or shadow. Into ninja
     * or shadow it is .78 from knight and .84 otherwise. The ramp runs from progress .08 to .84;
     * for example, knight to ninja at .46 gives smooth(.5) = .5, so 1 - .22 * .5 = .89.
     */
    public static float fit(float progress, String from, String to) {
        float target = from.equals(to) ? 1.0F : !to.equals("ninja") && !to.equals("shadow") ? 0.96F
                : from.equals("knight") ? 0.78F : 0.84F;
        return 1.0F - (1.0F - target) * SuitFormation.smooth((progress - .08F) / .76F);
    }

    private final CloakSurface previousCloak = new CloakSurface();
    public void render(PoseStack pose, MultiBufferSource buffers, int light, int overlay,
                       AbstractClientPlayer p, SpawnSuitModel m, float amount, float partial, float age) {
        // Nothing is drawn unless the model is in its subclass form.
        if (!m.subclassForm) return;
        var entry = CosmeticCatalog.entries(p).get(Bonding.data(p).m_128461_("SubclassFromSuit"));
        // A missing former suit entry falls back to the default classic suit.
        if (entry == null) entry = CosmeticCatalog.defaults().get("ralriren:classic_suit");
        var texture = new ResourceLocation(entry.texture());
        float fit = fit(m.formation, entry.model(), CosmeticVisuals.selected(p, "suit").model());
        pose.m_85836_(); pose.m_85841_(0.997F, 0.997F, 0.997F); // separate depth layers for the former recipe
        m.previousShell(pose, buffers.m_6299_(RenderType.m_110458_(texture)), light, overlay, entry.model(), false, fit);
        // The second shell pass ends once formation reaches .955.
        if (m.formation < .955F) m.previousShell(pose, buffers.m_6299_(RenderType.m_110488_(texture)), light, overlay, entry.model(), true, fit);
        pose.m_85849_();
        // Render the previous suit's cloak by temporarily swapping the model's suit flags and preview entry.
        boolean ninja = m.ninjaSuit, knight = m.knightSuit, shadow = m.shadowSuit, future = m.futureSuit;
        float oldFormation = m.formation; var oldSuit = CosmeticVisuals.previewSuit; UUID oldOwner = CosmeticVisuals.previewOwner;
        // The try/finally stops a failure in the cloak pass from leaving the model or the static
        // preview fields set to the former suit.
        try {
            m.ninjaSuit = entry.model().equals("ninja"); m.knightSuit = entry.model().equals("knight");
            m.shadowSuit = entry.model().equals("shadow"); m.futureSuit = entry.model().equals("future");
            // formation is held at 1 only for the cloak pass; the finally block restores it.
            m.formation = 1.0F; CosmeticVisuals.previewOwner = p.m_20148_(); CosmeticVisuals.previewSuit = entry;
            // Only x and z use fit, so the former cloak keeps its full height.
            pose.m_85836_(); pose.m_85841_(fit, 1.0F, fit);
            previousCloak.render(pose, buffers, light, overlay, p, m, amount, partial, age);
            pose.m_85849_();
        } finally {
            m.ninjaSuit = ninja; m.knightSuit = knight; m.shadowSuit = shadow; m.futureSuit = future;
            m.formation = oldFormation; CosmeticVisuals.previewOwner = oldOwner; CosmeticVisuals.previewSuit = oldSuit;
        }
    }
}
