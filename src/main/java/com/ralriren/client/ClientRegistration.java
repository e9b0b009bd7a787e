/*
 * Registers the mod's client pieces on the Forge mod event bus: key mappings, a resource reload
 * listener, entity and block entity renderers, model layer definitions, prepared suit meshes with
 * an extra player layer, and HUD overlays. The key mappings are public static fields built when
 * the class loads and passed to Forge in keys. The scene and renderer fields stay null until
 * renderers runs during the add-layers event, which also fills the mesh caches it logs.
 */
package com.ralriren.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralriren.boss.AngelContent;
import com.ralriren.boss.BossContent;
import com.ralriren.client.boss.AngelModel;
import com.ralriren.client.boss.AngelRenderer;
import com.ralriren.client.boss.VindicatorEffects;
import com.ralriren.client.boss.VindicatorModel;
import com.ralriren.client.boss.VindicatorRenderer;
import com.ralriren.client.model.FormationSkin;
import com.ralriren.client.model.FutureSuitGeometry;
import com.ralriren.client.model.HealingVeins;
import com.ralriren.client.model.KatanaSheath;
import com.ralriren.client.model.KnightSuitGeometry;
import com.ralriren.client.model.NinjaSuitGeometry;
import com.ralriren.client.model.ShadowSuitGeometry;
import com.ralriren.client.model.SpawnSuitModel;
import com.ralriren.client.model.SuitEvolutionGeometry;
import com.ralriren.client.model.SuitGeometry;
import com.ralriren.client.treasure.HellChestRenderer;
import com.ralriren.forge.ForgeContent;
import com.ralriren.nether.NetherContent;
import com.ralriren.treasure.HellTreasure;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "ralriren", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientRegistration {
    /**
     * The three ability slots default to Z, X and C; HEAVY and AXE below are aliases of the X and
     * Z slots, not separate mappings.
     */
    public static final KeyMapping[] SLOTS = { key("slot_z", GLFW.GLFW_KEY_Z),
        key("slot_x", GLFW.GLFW_KEY_X), key("slot_c", GLFW.GLFW_KEY_C) };
    /**
     * CHAIN uses -1, GLFW's unknown key, so it starts unbound. MODE defaults to Ctrl+Q and uses
     * its own conflict context: it is active only with no screen open, a local player that fails
     * the m_5833_ check and Bonding.active true, and it conflicts only with itself and the in-game
     * context.
     */
    public static final KeyMapping PULL = key("chain_pull", GLFW.GLFW_KEY_R),
        BATTLE = key("battle", GLFW.GLFW_KEY_T), PACT = key("pact", GLFW.GLFW_KEY_Y),
        COSMETICS = key("cosmetics", GLFW.GLFW_KEY_U),
            ORGANIZER = key("organizer", GLFW.GLFW_KEY_O),
            HEAVY = SLOTS[1], AXE = SLOTS[0], DODGE = key("dodge", GLFW.GLFW_KEY_LEFT_ALT),
            PUNCH = key("punch", GLFW.GLFW_KEY_B),
            CHAIN = key("chain", -1), CLOAK = key("cloak", GLFW.GLFW_KEY_V),
            SUMMON = key("summon", GLFW.GLFW_KEY_G),
            HEAL = key("heal", GLFW.GLFW_KEY_H), SKILLS = key("skills", GLFW.GLFW_KEY_K),
            DISGUISE = key("disguise", GLFW.GLFW_KEY_J),
            MODE = new KeyMapping("key.ralriren.mode", new net.minecraftforge.client.settings.IKeyConflictContext() { public boolean isActive() { Minecraft mc = Minecraft.m_91087_(); return mc.f_91080_ == null && mc.f_91074_ != null && !mc.f_91074_.m_5833_() && com.ralriren.common.Bonding.active(mc.f_91074_); } public boolean conflicts(net.minecraftforge.client.settings.IKeyConflictContext other) { return other == this || other == KeyConflictContext.IN_GAME; } }, net.minecraftforge.client.settings.KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Q, "key.categories.ralriren");
    /**
     * Both scenes are built in renderers, sceneSlim with its flag set to true; both are null
     * before that.
     */
    static IncubationScene scene, sceneSlim;
    /**
     * Assigned in renderers once the entity render context exists.
     */
    static SpawnSuitRenderer renderer;

    /**
     * Builds an in-game mapping named key.ralriren.<name> in the mod's key category, so "slot_z"
     * becomes key.ralriren.slot_z.
     */
    private static KeyMapping key(String name, int code) {
        return new KeyMapping("key.ralriren." + name, KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, code, "key.categories.ralriren");
    }

    /**
     * Runs on every resource reload, discarding cached cosmetic textures and looping ability
     * audio.
     */
    @SubscribeEvent public static void reloads(RegisterClientReloadListenersEvent event) {
        event.registerReloadListener((net.minecraft.server.packs.resources.ResourceManagerReloadListener) manager -> {
            CosmeticVisuals.clearTextures();
            AbilityLoopAudio.clear();
            // A resource reload also drops all combat bursts.
            QualityCombatVfx.clear();
        });
    }
    @SubscribeEvent public static void keys(RegisterKeyMappingsEvent event) {
        // HEAVY and AXE need no separate call because they are SLOTS entries.
        for (KeyMapping slot : SLOTS) event.register(slot);
        event.register(PULL); event.register(BATTLE); event.register(ORGANIZER); event.register(COSMETICS);
        event.register(SKILLS); event.register(DODGE); event.register(SUMMON); event.register(MODE); event.register(PACT);
        event.register(PUNCH); event.register(CHAIN); event.register(CLOAK); event.register(HEAL); event.register(DISGUISE);
    }
    @SubscribeEvent public static void entities(EntityRenderersEvent.RegisterRenderers event) {
        // The smith reuses the vanilla villager renderer; the female angel shares AngelRenderer
        // with its flag set to true.
        event.registerEntityRenderer(ForgeContent.SMITH.get(), VillagerRenderer::new);
        event.registerBlockEntityRenderer(HellTreasure.CHEST_ENTITY.get(), HellChestRenderer::new);
        event.registerEntityRenderer(AngelContent.ANGEL.get(), AngelRenderer::new);
        event.registerEntityRenderer(AngelContent.ANGEL_FEMALE.get(), ctx -> new AngelRenderer(ctx, true));
        event.registerEntityRenderer(BossContent.VINDICATOR.get(), VindicatorRenderer::new);
        event.registerEntityRenderer(NetherContent.MALEBOLGIA.get(), MalebolgiaRenderer::new);
        event.registerEntityRenderer(NetherContent.FORSAKEN.get(), ForsakenRenderer::new);
    }

    @SubscribeEvent public static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The female angel layer passes true to the same body layer factory as the default angel.
        event.registerLayerDefinition(AngelModel.LAYER_LOCATION, AngelModel::createBodyLayer);
        event.registerLayerDefinition(AngelModel.FEMALE_LAYER_LOCATION, () -> AngelModel.createBodyLayer(true));
        event.registerLayerDefinition(VindicatorModel.LAYER_LOCATION, VindicatorModel::createBodyLayer);
        event.registerLayerDefinition(SpawnSuitModel.LAYER, SpawnSuitModel::createBodyLayer);
    }
    @SubscribeEvent public static void renderers(EntityRenderersEvent.AddLayers event) {
        // Mesh caches are filled before SpawnSuitRenderer is built; the three formation calls and
        // FormationSkin return counts used only for the log.
        HealingVeins.prepare();
        SuitEvolutionGeometry.prepare();
        int suit = SuitGeometry.prepareFormation();
        int ninja = NinjaSuitGeometry.prepareFormation();
        int knight = KnightSuitGeometry.prepareFormation();
        int skin = FormationSkin.prepare();
        FutureSuitGeometry.COLLAR.prepareGrowth();
        FutureSuitGeometry.BATTLE_BODY.prepareGrowth();
        // Growth counts from the Future and Shadow target meshes are added to the skin total,
        // while the collar and battle body results above are not counted.
        for (com.ralriren.client.model.SuitMesh mesh : FutureSuitGeometry.TARGET) skin += mesh.prepareGrowth();
        for (com.ralriren.client.model.SuitMesh mesh : ShadowSuitGeometry.TARGET) skin += mesh.prepareGrowth();
        // The byte figure assumes 48 bytes per cached vertex, so 1000 vertices in total log as
        // 48000 bytes.
        com.mojang.logging.LogUtils.getLogger().info("[SPAWN_MESH] Cached formation vertices: suit={}, ninja={}, knight={}, skin={}; bytes={}",
            suit, ninja, knight, skin, (suit + ninja + knight + skin) * 48);
        renderer = new SpawnSuitRenderer(event.getContext());
        // Adds a katana sheath layer to every player skin renderer the event reports, skipping
        // names with no renderer.
        for (String skinName : event.getSkins()) { PlayerRenderer vanilla = event.getSkin(skinName);
            if (vanilla != null) vanilla.m_115326_(new KatanaSheath.VanillaLayer(vanilla)); }
        scene = new IncubationScene(event.getContext(), false);
        sceneSlim = new IncubationScene(event.getContext(), true);
    }

    @SubscribeEvent public static void overlays(RegisterGuiOverlaysEvent event) {
        // Each overlay is registered with registerAboveAll under its own id.
        event.registerAboveAll("vindicator_stagger", (gui, gfx, partial, width, height) -> VindicatorEffects.hud(gfx, partial, width, height));
        event.registerAboveAll("incubation", (gui, gfx, partial, width, height) ->
            IncubationOverlay.render(gfx, partial, width, height));
        event.registerAboveAll("bond_ready", (gui, gfx, partial, width, height) -> {
            Minecraft mc = Minecraft.m_91087_();
            // The prompt appears only with a local player present, the f_92062_ option off and the
            // bond phase at READY.
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_
                || com.ralriren.common.Bonding.phase(mc.f_91074_) != com.ralriren.common.Bonding.READY) return;
            // Reads the summon key's current display name, so a rebound key shows correctly in the
            // prompt.
            String text = "Press " + SUMMON.m_90863_().getString() + " to awaken the suit";
            // Centred by halving the screen width minus the text width, 65 pixels above the
            // bottom: 300 px of text on a 900 px screen starts at x 300.
            gfx.m_280488_(mc.f_91062_, text, (width - mc.f_91062_.m_92895_(text)) / 2, height - 65, 0x89D9A2);
        });
        event.registerAboveAll("suit_hud", (gui, gfx, partial, width, height) -> {
                // The suit HUD, debt display and ability HUD draw in this order inside one
                // overlay, so later ones paint over earlier ones.
                SuitHud.render(gfx, partial, width, height);
                DebtVisuals.hud(gfx, width, height);
                AbilityHud.render(gfx, partial, width, height); });
    }
}
