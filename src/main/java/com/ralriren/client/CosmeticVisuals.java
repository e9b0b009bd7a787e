/*
 * Decides which suit and weapon cosmetic a player is drawn with, and supplies the matching meshes,
 * weapon renderers and textures. The answer comes from selected, which prefers a subclass morph,
 * then the screen's temporary preview for its owner, then the player's saved choice. Weapon models
 * are looked up in a static registry keyed by model name, with "classic" as the fallback. Texture
 * ids are resolved against the current resource manager and cached until that manager changes, the
 * cache reaches 256 entries, or the client logs out.
 */
package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.ralriren.client.model.CapeAxeGeometry;
import com.ralriren.client.model.FutureSuitGeometry;
import com.ralriren.client.model.HellforgedAxeGeometry;
import com.ralriren.client.model.KnightSuitGeometry;
import com.ralriren.client.model.NinjaSuitGeometry;
import com.ralriren.client.model.ShadowSuitGeometry;
import com.ralriren.client.model.SuitEvolutionGeometry;
import com.ralriren.client.model.SuitGeometry;
import com.ralriren.client.model.SuitMesh;
import com.ralriren.common.Bonding;
import com.ralriren.common.SuitActions;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.skill.Subclasses;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class CosmeticVisuals
{
    /**
     * Set by CosmeticScreen only around its preview draw and reset by clear. While set, they
     * override the selection for the player whose UUID is previewOwner.
     */
    public static CosmeticCatalog.Entry previewSuit;
    public static CosmeticCatalog.Entry previewAxe;
    public static UUID previewOwner;

    @FunctionalInterface public interface WeaponRenderer { void render(PoseStack pose, MultiBufferSource buffers, int light, float growth, float streak, ResourceLocation texture); }
    private record WeaponProfile(WeaponRenderer renderer, float viewScale) {}
    private static final Map<String, WeaponProfile> WEAPONS = new HashMap<>();
    private static final Map<String, ResourceLocation> TEXTURES = new HashMap<>();
    private static ResourceManager textureResources;

    static
    {
        registerWeapon("classic", CapeAxeGeometry::classic);
        registerWeapon("hellforged", HellforgedAxeGeometry::render, 0.9F);
        registerWeapon("katana", CosmeticVisuals::katana);
        registerWeapon("cloak_katana", CosmeticVisuals::baseKatana);
    }

    /**
     * On disconnect, drops the preview state, the texture cache and the client catalog.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { clear(); clearTextures(); CosmeticCatalog.clear(); }
    public static void clearTextures() { TEXTURES.clear(); textureResources = null; }
    public static void katana(PoseStack pose, MultiBufferSource buffers, int light, float growth, float streak, ResourceLocation texture)
    {
        if (growth <= 0F) return;
        // Growth is multiplied by 2.4 before easing, so the ease input reaches 1 at growth of
        // about 0.42. The negative Y and Z scales flip the model into the cloak's frame.
        pose.m_85836_(); float formed = ArsenalVisuals.ease(growth * 2.4F); pose.m_85837_(0D, -0.75D, 0D); pose.m_85841_(0.82F * formed, -0.82F * formed, -0.82F * formed); KatanaRenderer.render(pose, buffers, light, OverlayTexture.f_118083_, streak); pose.m_85849_();
    }
    public static void baseKatana(PoseStack pose, MultiBufferSource buffers, int light, float growth, float streak, ResourceLocation texture)
    {
        if (growth <= 0F) return;
        pose.m_85836_(); float formed = ArsenalVisuals.ease(growth * 2.4F); pose.m_85837_(0D, -0.75D, 0D); pose.m_85841_(0.82F * formed, -0.82F * formed, -0.82F * formed); BaseKatanaRenderer.render(pose, buffers, light, OverlayTexture.f_118083_, streak); pose.m_85849_();
    }
    public static void registerWeapon(String model, WeaponRenderer renderer) { registerWeapon(model, renderer, 1F); }
    /**
     * The view scale is clamped to 0.5 to 1.5. For example, registering 2.0 stores 1.5.
     */
    public static void registerWeapon(String model, WeaponRenderer renderer, float viewScale) { WEAPONS.put(model, new WeaponProfile(renderer, Math.max(0.5F, Math.min(1.5F, viewScale)))); }
    public static float weaponViewScale(Player player) { return WEAPONS.getOrDefault(weaponModel(player), WEAPONS.get("classic")).viewScale(); }

    public static CosmeticCatalog.Entry selected(Player player, String category)
    {
        CosmeticCatalog.Entry preview = category.equals("suit") ? previewSuit : previewAxe;
        // While a subclass change is running, the suit follows the bond's SubclassToSuit id and
        // falls back to the saved choice if that id is not in the catalog.
        if (player != null && category.equals("suit") && morphing(player)) return CosmeticCatalog.entries(player).getOrDefault(Bonding.data(player).m_128461_("SubclassToSuit"), Cosmetics.selected(player, category));
        // A null player gets the catalog's default entry for the category's fallback id.
        return preview != null && player != null && player.m_20148_().equals(previewOwner) ? preview : (player == null ? CosmeticCatalog.defaults().get(CosmeticCatalog.fallback(category)) : Cosmetics.selected(player, category));
    }
    private static String weaponModel(Player player) { return selected(player, "axe").model(); }
    /**
     * Morphing is ignored for the preview owner while a suit preview is active, so the screen
     * shows the chosen suit rather than the morph target.
     */
    public static boolean morphing(Player player) { return player != null && com.ralriren.skill.Subclasses.changing(player) && (previewSuit == null || !player.m_20148_().equals(previewOwner)); }
    public static float morphProgress(AbstractClientPlayer player, float partial)
    {
        // Remaining cooldown divided by FORM is turned into progress. A full FORM remaining gives
        // 0, none remaining gives 1, and the result is clamped to that range.
        return Mth.m_14036_(1F - ClientCombatState.cooldown(player, "SubclassRemaining", partial) / Subclasses.FORM, 0F, 1F);
    }
    public static boolean future(Player player) { return selected(player, "suit").model().equals("future"); }
    public static SuitMesh chainSkull(Player player) { return future(player) ? FutureSuitGeometry.CHAIN_SKULL : SuitGeometry.CHAIN_SKULL; }
    public static VertexConsumer chainSkullBuffer(Player player, MultiBufferSource buffers)
    { return buffers.m_6299_(RenderType.m_110458_(future(player) ? texture(player, "suit") : SpawnSuitRenderer.TEXTURE)); }
    public static boolean shadow(Player player) { return selected(player, "suit").model().equals("shadow"); }
    public static SuitMesh forearm(Player player, boolean right)
    {
        return switch (selected(player, "suit").model())
        {
            case "future" -> right ? FutureSuitGeometry.RIGHT_FOREARM : FutureSuitGeometry.LEFT_FOREARM;
            case "shadow" -> right ? ShadowSuitGeometry.RIGHT_FOREARM : ShadowSuitGeometry.LEFT_FOREARM;
            case "ninja" -> right ? NinjaSuitGeometry.RIGHT_FOREARM : NinjaSuitGeometry.LEFT_FOREARM;
            case "knight" -> right ? KnightSuitGeometry.RIGHT_FOREARM : KnightSuitGeometry.LEFT_FOREARM;
            default -> right ? SuitGeometry.RIGHT_FOREARM : SuitGeometry.LEFT_FOREARM;
        };
    }
    public static void renderForearm(Player player, boolean right, PoseStack pose, MultiBufferSource buffers, int light, float partial)
    {
        SuitMesh mesh = forearm(player, right);
        VertexConsumer out = buffers.m_6299_(RenderType.m_110458_(texture(player, "suit")));
        mesh.render(pose, out, light, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        // The mesh is compared by reference, so the growing gauntlet is added only to the right
        // arm of the default suit geometry.
        if (right && mesh == SuitGeometry.RIGHT_FOREARM)
        {
            // Evolution progress is scaled down by how much is absorbed, so full absorption hides
            // the gauntlet.
            float growth = SuitEvolutionVisuals.progress(player, partial) * (1F - HellbreakerVisuals.absorbed(player, partial));
            SuitEvolutionGeometry.RIGHT_GAUNTLET.renderGrowing(pose, out, light, OverlayTexture.f_118083_, growth, false, 1F, 1F, 1F, 1F);
        }
    }
    public static ResourceLocation texture(Player player, String category)
    {
        // A new resource manager instance, such as after a reload, empties the cache so ids are
        // checked again.
        ResourceManager resources = Minecraft.m_91087_().m_91098_(); if (textureResources != resources) { TEXTURES.clear(); textureResources = resources; }
        String configured = selected(player, category).texture(); ResourceLocation cached = TEXTURES.get(configured); if (cached != null) return cached;
        // An id that does not parse, or that names a missing resource, resolves to the default
        // suit texture. That fallback is cached too, so the lookup is not repeated every frame.
        ResourceLocation requested = ResourceLocation.m_135820_(configured); ResourceLocation resolved = requested != null && resources.m_213713_(requested).isPresent() ? requested : SpawnSuitRenderer.TEXTURE;
        // When the cache reaches 256 entries it is emptied before the insert, which keeps it
        // bounded.
        if (TEXTURES.size() >= 256) TEXTURES.clear(); TEXTURES.put(configured, resolved); return resolved;
    }
    public static void weapon(Player player, PoseStack pose, MultiBufferSource buffers, int light, float growth, float streak)
    {
        selected(player, "axe"); WEAPONS.getOrDefault(weaponModel(player), WEAPONS.get("classic")).renderer()
            .render(pose, buffers, light, growth, streak, texture(player, "axe"));
        if (player instanceof AbstractClientPlayer abstractPlayer && ClientSuitState.action(abstractPlayer) == com.ralriren.common.SuitActions.Action.AXE_HELLFORGED)
        {
            float elapsed = ClientSuitState.elapsed(abstractPlayer, Minecraft.m_91087_().m_91296_());
            // Charge rises linearly to full over 40 elapsed ticks. The fade factor's input crosses
            // 0 at 42 and 1 at 52.
            float charge = Mth.m_14036_(elapsed / 40F, 0F, 1F) * (1F - ClientBondState.smooth((elapsed - 42F) / 10F));
            pose.m_85836_(); pose.m_85837_(0D, -1.375D, 0D);
            VertexConsumer out = buffers.m_6299_(RenderType.m_234338_(SpawnSuitRenderer.TEXTURE));
            NecroVisuals.aura(pose, out, streak, charge, 0.28F); NecroVisuals.volatileFlames(pose, out, streak, charge, 0.42F); pose.m_85849_();
        }
    }
    public static void clear() { previewSuit = null; previewAxe = null; previewOwner = null; }
}
