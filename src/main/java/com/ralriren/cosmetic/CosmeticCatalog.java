/*
 * Keeps the cosmetic catalog: built-in entries merged with JSON files from the "cosmetics" data
 * folder, held separately for the server and the client. On each data reload, m_5787_ hands the
 * loaded files to apply, which builds one sorted JSON text, validates it through parse, and stores
 * the server map, the text and a revision derived from it. sync sends that text and revision to
 * players through CosmeticNetwork, and the client stores them with accept. entries picks the map
 * matching the player's side.
 */
package com.ralriren.cosmetic;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class CosmeticCatalog extends SimpleJsonResourceReloadListener {
    public static final String SUIT = "ralriren:classic_suit";
    public static final String NINJA = "ralriren:ninja_spawn";
    public static final String KNIGHT = "ralriren:knight_spawn";
    public static final String SHADOW = "ralriren:shadow_spawn";
    public static final String FUTURE = "ralriren:spawn_2099";
    public static final String AXE = "ralriren:classic_axe";
    public static final String HELLFORGED = "ralriren:hellforged_axe";
    public static final String KATANA = "ralriren:hellspawn_katana_cosmetic";
    public static final String HELLFORGED_KATANA = "ralriren:hellforged_katana";
    public static final String TEXTURE = "ralriren:textures/entity/spawn_suit.png";

    /**
     * One cosmetic: category is "suit" or "axe" (the only values parse accepts), texture is a
     * resource id ending in ".png", and id always equals the key the entry is stored under.
     */
    public record Entry(
            String id,
            String category,
            String name,
            String description,
            String texture,
            String model,
            boolean available) {
    }

    /**
     * The nine built-in entries, which parse always keeps. The katana entries use category "axe",
     * so they compete with the axes for the same weapon slot. Map.of gives no fixed order.
     */
    private static final Map<String, Entry> DEFAULTS = Map.of(
            FUTURE, new Entry(FUTURE, "suit", "Spawn 2099", "Future-forged ivory armor, pitted crimson spikes and a short three-point cloak. Appearance only.", "ralriren:textures/entity/spawn_2099.png", "future", true),
            SUIT,
            new Entry(
                    SUIT,
                    "suit",
                    "Hellspawn",
                    "The original bonded Hellspawn suit.",
                    TEXTURE,
                    "classic",
                    true),
            NINJA,
            new Entry(
                    NINJA,
                    "suit",
                    "Ninja Spawn",
                    "A lean shinobi silhouette with layered scarlet wraps and a ragged cloak. Appearance only.",
                    "ralriren:textures/entity/ninja_spawn.png",
                    "ninja",
                    true),
            KNIGHT, new Entry(KNIGHT, "suit", "Knight Spawn", "A horned mask, blood-red plate armor and a torn war mantle. Appearance only.", "ralriren:textures/entity/knight_spawn.png", "knight", true),
            SHADOW, new Entry(SHADOW, "suit", "Shadow Spawn", "Black living tendrils, thorned limbs and blazing green eyes. Appearance only.", "ralriren:textures/entity/shadow_spawn.png", "shadow", true),
            AXE,
            new Entry(AXE, "axe", "Cloak Axe", "The original double-bladed living weapon.",
                    TEXTURE, "classic", true),
            HELLFORGED,
            new Entry(
                    HELLFORGED,
                    "axe",
                    "Hellforged Axe",
                    "Forged at the Hell Forge. Appearance only; weapon upgrades remain permanent.",
                    TEXTURE,
                    "hellforged",
                    true),
            KATANA,
            new Entry(
                    KATANA,
                    "axe",
                    "Cloak Katana",
                    "7 damage and a parrying quick draw. Reforge and absorb its relic pieces.",
                    "ralriren:textures/item/cloak_katana.png", "cloak_katana", true),
            HELLFORGED_KATANA,
            new Entry(HELLFORGED_KATANA, "axe", "Hellforged Katana",
                    "10 damage and an 18-damage vertical slash. A timed parry teleports behind the attacker. Forge with one Hell Core.",
                    "ralriren:textures/item/hellspawn_katana.png", "katana", true));
    private static final Gson GSON = new Gson();
    private static Map<String, Entry> server = defaults();
    private static Map<String, Entry> client = defaults();
    /**
     * Catalog text sent to clients; it stays "{}" until the first reload succeeds, and parsing
     * "{}" yields just the defaults.
     */
    private static String json = "{}";
    private static String revision = "";
    /**
     * Revision of the catalog the client last accepted; request sends it back so the server can
     * refuse a choice made against an older catalog.
     */
    public static String clientRevision = "";

    public CosmeticCatalog() {
        super(GSON, "cosmetics");
    }

    public static Map<String, Entry> defaults() {
        return DEFAULTS;
    }

    /**
     * Returns the client map when the flag on the player's level is set and the server map
     * otherwise, so shared code reads the catalog of its own side.
     */
    public static Map<String, Entry> entries(Player p) {
        return p.m_9236_().f_46443_ ? client : server;
    }

    /**
     * Default id per category: "axe" gives AXE, and every other string, including "suit", gives
     * SUIT.
     */
    public static String fallback(String category) {
        return category.equals("axe") ? AXE : SUIT;
    }

    public static boolean forgeOnly(Entry e) {
        return e.id().equals(HELLFORGED) || e.id().equals(HELLFORGED_KATANA);
    }

    /**
     * True only when the entry is its category's default. For example, NINJA has category "suit",
     * fallback gives SUIT, which differs, so NINJA is not free. Because parse never replaces
     * built-ins, only the built-in SUIT and AXE can match.
     */
    public static boolean free(Entry e) {
        return e.id().equals(fallback(e.category()));
    }

    public static String json() {
        return json;
    }

    public static String revision() {
        return revision;
    }

    /**
     * Any failing entry throws and discards the whole result, so callers keep their previous map.
     * The result starts from the defaults, and the returned map is immutable and unordered.
     */
    public static Map<String, Entry> parse(String source) {
        var all = JsonParser.parseString(source).getAsJsonObject();
        if (all.size() > 128) throw new IllegalArgumentException("Too many cosmetics");
        Map<String, Entry> result = new TreeMap<>(defaults());
        for (var raw : all.entrySet()) {
            var n = GSON.fromJson(raw.getValue(), Entry.class);
            // Validation runs before the built-in check, so even a skipped entry must be well
            // formed. Example: key "ralriren:cape" with category "suit", texture
            // "ralriren:textures/entity/cape.png" and model "cape" passes; a ".jpg" texture or
            // category "hat" throws.
            if (ResourceLocation.m_135820_(raw.getKey()) == null
                    || !Set.of("suit", "axe").contains(n.category())
                    || n.name() == null
                    || n.name().length() > 60
                    || n.description() == null
                    || n.description().length() > 500
                    || n.texture() == null
                    || ResourceLocation.m_135820_(n.texture()) == null
                    || !n.texture().endsWith(".png")
                    || n.model() == null
                    || n.model().length() > 80)
                throw new IllegalArgumentException("Invalid cosmetic: " + raw.getKey());
            // Built-in entries cannot be replaced by data packs.
            if (defaults().containsKey(raw.getKey())) continue;
            result.put(raw.getKey(), new Entry(raw.getKey(), n.category(), n.name(), n.description(), n.texture(), n.model(), n.available()));
        }
        return Map.copyOf(result);
    }

    public static void accept(String source, String rev) {
        client = parse(source);
        clientRevision = rev;
    }

    public static void clear() {
        client = defaults();
        clientRevision = "";
    }

    /**
     * Only files in the "ralriren" namespace are used, keyed by their full id. Sorting makes the
     * same files always produce the same JSON text, and so the same revision.
     */
    public static JsonObject scopedJson(Map<ResourceLocation, JsonElement> files) {
        JsonObject all = new JsonObject();
        files.entrySet().stream()
                .filter(e -> e.getKey().m_135827_().equals("ralriren"))
                .sorted(Map.Entry.comparingByKey())
                .forEach(e -> all.add(e.getKey().toString(), e.getValue()));
        return all;
    }

    /**
     * The size check and parse both run before any field changes, so a rejected reload throws and
     * leaves server, json and revision as they were. The 60000 limit matches the longest catalog
     * string the State packet writes. The revision is a 36-character name-based UUID string,
     * within the packets' 40-character field.
     */
    protected void apply(
            Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        String next = GSON.toJson(scopedJson(files));
        if (next.length() > 60000)
            throw new IllegalArgumentException("Cosmetic catalog too large");
        server = parse(next);
        json = next;
        // Content-derived revision lets clients detect a stale catalog.
        revision = UUID.nameUUIDFromBytes(next.getBytes(StandardCharsets.UTF_8)).toString();
    }

    @SubscribeEvent
    public static void reload(AddReloadListenerEvent e) {
        e.addListener(new CosmeticCatalog());
    }

    @SubscribeEvent
    public static void sync(OnDatapackSyncEvent e) {
        // A non-null player means only that player is synced; otherwise each player in the player
        // list gets the new catalog. The empty message sets no feedback text.
        if (e.getPlayer() != null) CosmeticNetwork.sync(e.getPlayer(), "");
        else
            for (var p : e.getPlayerList().m_11314_()) CosmeticNetwork.sync(p, "");
    }

    /**
     * Superclass hook that receives the loaded files; it only delegates to apply.
     */
    @Override
    protected void m_5787_(
            Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        apply(files, manager, profiler);
    }
}
