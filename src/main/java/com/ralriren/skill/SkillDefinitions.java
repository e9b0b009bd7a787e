/*
 * Loads skill tree definitions from data pack JSON, checks them, and keeps the result for the
 * server, with a separate map for the client. On reload, syncPayload merges the files of the
 * ralriren namespace into one sorted JSON text. parse turns that text into checked, immutable Node
 * records, and revision hashes it into a stable ID. The parsed map, the JSON text and the revision
 * are then stored together in static fields. The datapack sync event pushes the state to one
 * player or to all of them through SkillNetwork.
 */
package com.ralriren.skill;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.ralriren.network.SkillNetwork;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SkillDefinitions extends SimpleJsonResourceReloadListener {
    /**
     * One shared Gson instance, used to read records, to write the sync text, and by the reload
     * listener superclass.
     */
    public static final Gson GSON = new Gson();
    /**
     * Whitelist of effect keys a tier may define; parse rejects any tier effect whose key is not
     * listed here.
     */
    public static final Set<String> EFFECTS = Set.of(
            "no_hands_can_hold","hellbreaker","defy_death","warhead","fighting_spirit","battlefield_control","interrogated",
            "walk_bonus","walk_penalty","health_penalty","detection_factor","chain_damage","fist_bonus","cloak_weapon_damage",
            "necro_regen","necro_damage","necro_recharge","necro_incinerate","flash_step","darkness_envelopment","shadow_walk","hostage","ambush",
            "shadow_step","shadow_step_cost","shadow_step_range","shadow_step_cooldown","hell_recall","beast_chance","beast_heal",
            "beast_duration","beast_strength","beast_resistance","beast_cooldown_seconds","slashing_flurry","critical_cooldown",
            "execution_range","execution_health","execution_boss_health","street_fight","street_damage","street_knockback",
            "street_cost","street_duration","street_cooldown","street_strong_chance","street_mild_chance","street_boss_chance",
            "street_strong_slow_ticks","street_mild_slow_ticks","street_boss_slow_ticks","fury","fury_cost","fury_damage",
            "fury_held_damage","fury_range","fury_drain","fury_tap_cooldown","fury_hold_cooldown","soul_speed","fire_protection","blast_protection",
            "projectile_protection","feather_falling","armor_total","toughness_total","tolerance_restore","necro_capacity",
            "animal_restore","weapon_master","pierce","pierce_cost","pierce_damage","pierce_range","pierce_cooldown","chain_parry","humanity","life_detect","cloak_mode","chains_mode",
            "fist_base","camo","disguise","projectile_block","critical_opening",
            "unarmed_speed","unarmed_damage","heal","health","armor_bonus","toughness_bonus","knockback_resistance",
            "protection","kill_restore","boss_restore","dark_restore",
            "glide","boost","spike_fist","cape_axe","cape_shield","battle_mode","battle_damage","battle_health","chain_pull","tight_grip","hell_jump","cocoon","necro_blast","shell_shock",
            "blast_cost","blast_damage","blast_range","blast_cooldown",
            "shock_cost","shock_damage","shock_radius","shock_charge","shock_cooldown");
    /**
     * Server-side result of the last successful reload; it starts as an empty map and is replaced
     * as a whole, never changed in place.
     */
    private static Map<String, Node> nodes = Map.of();
/**
 * Definitions received through acceptClient, kept apart from the reloaded server map and selected
 * by forPlayer.
 */
private static Map<String, Node> clientNodes = Map.of();
    /**
     * The exact text that nodes and revision were derived from, kept so it can be sent as it is.
     */
    private static String json = "{}";
    private static String revision = "";

    /**
     * Reads every JSON file under the "skills" directory of the loaded data packs.
     */
    public SkillDefinitions() { super(GSON, "skills"); }
    public static Map<String, Node> nodes() { return nodes; }
    /**
     * Returns clientNodes when the player's level has f_46443_ set, otherwise the reloaded server
     * map.
     */
    public static Map<String, Node> forPlayer(Player player) { return player.m_9236_().f_46443_ ? clientNodes : nodes; }
    public static void acceptClient(Map<String, Node> definitions) { clientNodes = definitions; }
    public static void clearClient() { clientNodes = Map.of(); }
    public static String json() { return json; }
    public static String revision() { return revision; }
    /**
     * Name-based UUID of the UTF-8 bytes, so equal text always yields the same revision string and
     * any change to the text gives a different one.
     */
    public static String revision(String source) { return UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString(); }

    /**
     * Turns a sync document into an unmodifiable, key-sorted map of checked nodes. Any bad entry
     * throws IllegalArgumentException, so a document is accepted whole or not at all.
     */
    public static Map<String, Node> parse(String source) {
        // The top level must be a JSON object; any other value throws before the node count is
        // checked.
        JsonObject all = JsonParser.parseString(source).getAsJsonObject();
        if (all.size() > 256) throw new IllegalArgumentException("Maximum 256 skill nodes");
        // TreeMap keeps IDs sorted, so iteration and validation order do not depend on the input
        // order.
        Map<String, Node> result = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : all.entrySet()) {
            // Each key must parse as a resource location; the key becomes the node ID and
            // overrides any "id" inside the object.
            if (ResourceLocation.m_135820_(entry.getKey()) == null) throw new IllegalArgumentException("Invalid skill ID");
            JsonObject object = entry.getValue().getAsJsonObject();
            if (object.has("page")) { JsonElement page = object.get("page");
                // The raw page is checked before binding: it must be a finite whole number from 0
                // to 2, so 1.5 or "2" throws. A page of 0 becomes 1 when the Node is built on the
                // line that stores it.
                if (!page.isJsonPrimitive() || !page.getAsJsonPrimitive().isNumber() || !Double.isFinite(page.getAsDouble()) || page.getAsDouble() != Math.rint(page.getAsDouble()) || page.getAsDouble() < 0 || page.getAsDouble() > 2) throw new IllegalArgumentException("Invalid skill page: " + entry.getKey()); }
            Node node = GSON.fromJson(object, Node.class);
            // Caps text lengths, coordinates, tier and prerequisite counts, and icon sheet size; a
            // null field that a bound Node may carry, such as tiers, throws here instead of
            // failing later.
            if (node.name() == null || node.name().length() > 80 || node.description() == null || node.description().length() > 1500 || node.branch() == null || node.branch().length() > 40
                    || Math.abs(node.x()) > 4000 || Math.abs(node.y()) > 4000 || node.page() < 1 || node.page() > 2
                    || node.tiers() == null || node.tiers().isEmpty() || node.tiers().size() > 16 || node.prerequisites() == null || node.prerequisites().size() > 16 || node.icon() == null
                    || ResourceLocation.m_135820_(node.icon().texture()) == null || node.icon().uv() == null || node.icon().uv().length != 4 || node.icon().width() < 1 || node.icon().height() < 1 || node.icon().width() > 8192 || node.icon().height() > 8192)
                throw new IllegalArgumentException("Invalid definition: " + entry.getKey());
            // uv is u, v, width, height inside the icon sheet. With a 256-wide sheet, u 240 and
            // width 16 end exactly at 256 and pass, while u 241 throws.
            int[] uv = node.icon().uv(); if (uv[0] < 0 || uv[1] < 0 || uv[2] < 1 || uv[3] < 1 || uv[0] + uv[2] > node.icon().width() || uv[1] + uv[3] > node.icon().height()) throw new IllegalArgumentException("Icon UV out of bounds");
            // Currency may be null, "levels" or "spawn_tokens"; cost and extraTokens must lie in
            // 0..1000, and each tier may hold up to 32 whitelisted effects with finite values in
            // 0..1000.
            for (Tier tier : node.tiers()) { if (tier.currency() != null && !Set.of("levels", "spawn_tokens").contains(tier.currency())) throw new IllegalArgumentException("Unknown skill currency"); if (tier.cost() < 0 || tier.cost() > 1000 || tier.extraTokens() < 0 || tier.extraTokens() > 1000 || tier.effects() == null || tier.effects().size() > 32) throw new IllegalArgumentException("Invalid tier"); for (Map.Entry<String, Double> effect : tier.effects().entrySet()) if (!EFFECTS.contains(effect.getKey()) || !Double.isFinite(effect.getValue()) || effect.getValue() < 0 || effect.getValue() > 1000) throw new IllegalArgumentException("Unknown or invalid effect: " + effect.getKey()); }
            // An active ability needs a handler from the fixed set, one to three modes each in
            // 0..2, a preferredSlot from -1 to 2 and a hint of at most 240 characters.
            if (node.active() != null) { Active ability = node.active(); if (!Set.of("defy_death", "warhead", "fighting_spirit", "battlefield_control", "interrogated", "incinerate", "flash_step", "darkness_envelopment", "shadow_walk", "hostage", "ambush", "shadow_step", "recall", "flurry", "street", "fury", "pierce", "life_detect", "heavy", "axe", "heal", "disguise", "shield", "grip", "jump", "blast", "shock").contains(ability.handler()) || ability.modes() == null || ability.modes().isEmpty() || ability.modes().size() > 3 || ability.modes().stream().anyMatch(mode -> mode == null || mode < 0 || mode > 2) || ability.preferredSlot() < -1 || ability.preferredSlot() > 2 || ability.hint() == null || ability.hint().length() > 240) throw new IllegalArgumentException("Invalid active ability: " + entry.getKey()); }
            // Rebuilds the node with its map key as ID and with copied collections; a null slot,
            // subclass or defaultSuit becomes "" and null cosmetics an empty list, so later checks
            // can skip null tests.
            result.put(entry.getKey(), new Node(entry.getKey(), node.name(), node.branch(), node.description(), node.x(), node.y(), node.icon(), Map.copyOf(node.prerequisites()), List.copyOf(node.tiers()), node.implemented(), node.slot() == null ? "" : node.slot(), node.active(), node.subclass() == null ? "" : node.subclass(), node.defaultSuit() == null ? "" : node.defaultSuit(), node.compatibleCosmetics() == null ? List.of() : List.copyOf(node.compatibleCosmetics()), node.granted(), node.page()));
        }
        // Runs after every node is stored, so forward references resolve. A required tier must lie
        // between 1 and the target's tier count: a 3-tier target accepts 3 and rejects 4.
        for (Node node : result.values()) for (Map.Entry<String, Integer> req : node.prerequisites().entrySet()) { Node target = result.get(req.getKey()); if (target == null || req.getValue() < 1 || req.getValue() > target.tiers().size()) throw new IllegalArgumentException("Missing or invalid prerequisite for " + node.id()); }
        for (Node node : result.values()) {
            // A gateway (non-blank defaultSuit) must not be exclusive itself, must name a valid
            // suit, and must have exactly one tier with no effects and no active ability.
            if (node.isSubclass() && (node.exclusive() || ResourceLocation.m_135820_(node.defaultSuit()) == null || node.tiers().size() != 1 || !node.tiers().get(0).effects().isEmpty() || node.active() != null)) throw new IllegalArgumentException("Invalid subclass gateway " + node.id());
            // Granted nodes must be exclusive and have a single tier costing zero levels and zero
            // tokens, counting extraTokens.
            if (node.granted() && (!node.exclusive() || node.tiers().size() != 1 || node.tiers().get(0).levels() != 0 || node.tiers().get(0).tokenCost() != 0)) throw new IllegalArgumentException("Granted skills must be free subclass skills");
            // An exclusive node's subclass must be the ID of a gateway node in this same document.
            if (node.exclusive() && (!result.containsKey(node.subclass()) || !result.get(node.subclass()).isSubclass())) throw new IllegalArgumentException("Unknown subclass parent " + node.id());
            // Prerequisites that are exclusive must belong to the node's own subclass; a
            // non-exclusive node cannot depend on any exclusive one.
            for (String req : node.prerequisites().keySet()) { Node parent = result.get(req); if (parent.exclusive() && !parent.subclass().equals(node.subclass())) throw new IllegalArgumentException("Cross-subclass prerequisite " + node.id()); }
            if (node.compatibleCosmetics().size() > 128 || node.compatibleCosmetics().stream().anyMatch(cosmetic -> ResourceLocation.m_135820_(cosmetic) == null)) throw new IllegalArgumentException("Invalid compatible cosmetics");
        }
        // done holds nodes whose whole prerequisite chain is checked; visiting holds the current
        // depth-first path.
        Set<String> done = new HashSet<>(), visiting = new HashSet<>();
        for (String id : result.keySet()) visit(id, result, done, visiting);
        return Collections.unmodifiableMap(result);
    }
    /**
     * Depth-first walk over prerequisites that throws when it reaches a node already on the
     * current path.
     */
    private static void visit(String id, Map<String, Node> map, Set<String> done, Set<String> path) {
        // A node already in done is skipped, so each node is expanded once. For A requiring B and
        // B requiring A, the walk from A reaches A again and throws "Cycle at A".
        if (done.contains(id)) return; if (!path.add(id)) throw new IllegalArgumentException("Cycle at " + id);
        // map.get cannot return null here, because the prerequisite check before this walk made
        // sure every prerequisite ID exists.
        for (String req : map.get(id).prerequisites().keySet()) visit(req, map, done, path);
        // Taking the ID off the path before marking it done lets two nodes share a prerequisite
        // without being reported as a cycle.
        path.remove(id); done.add(id);
    }

    /** Produces the canonical synchronization document from datapack files. */
    public static String syncPayload(Map<ResourceLocation, JsonElement> files) {
        // Only files in the ralriren namespace are kept, and they are sorted by location, so the
        // same files always give the same text and revision regardless of map order.
        JsonObject all = new JsonObject();
        files.entrySet().stream().filter(entry -> "ralriren".equals(entry.getKey().m_135827_())).sorted(Map.Entry.comparingByKey()).forEach(entry -> all.add(entry.getKey().toString(), entry.getValue()));
        String candidate = GSON.toJson(all);
        // The limit counts characters of the serialized text, checked before anything is parsed or
        // stored.
        if (candidate.length() > 180_000) throw new IllegalArgumentException("Spawn skill definitions exceed sync limit");
        return candidate;
    }

    /**
     * Reload hook that builds the sync text and parses it. Both steps throw before any field is
     * assigned, so a bad data pack leaves the previous nodes, json and revision in place.
     */
    @Override protected void m_5787_(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        String candidate = syncPayload(files);
        // The three fields are set one after another from the same candidate text, so they
        // describe the same definitions.
        nodes = parse(candidate); json = candidate; revision = revision(candidate);
        LogUtils.getLogger().info("[SPAWN_SKILLS] Loaded {} definitions, revision {}", nodes.size(), revision);
    }
    /**
     * Adds a fresh listener on every reload event, so the definitions are rebuilt whenever data
     * packs reload.
     */
    @SubscribeEvent public static void reload(AddReloadListenerEvent event) { event.addListener(new SkillDefinitions()); }
    @SubscribeEvent public static void sync(OnDatapackSyncEvent event) {
        // A named player gets only their own sync; otherwise every player in the list is synced.
        if (event.getPlayer() != null) SkillNetwork.sync(event.getPlayer());
        else for (ServerPlayer player : event.getPlayerList().m_11314_()) SkillNetwork.sync(player);
    }

    /**
     * uv holds four ints checked against width and height by parse.
     */
    public record Icon(String texture, int[] uv, int width, int height) {}
    /**
     * cost is paid in levels or in spawn tokens depending on currency; extraTokens is always
     * charged in tokens on top.
     */
    public record Tier(int cost, Map<String, Double> effects, String currency, int extraTokens) {
        /**
         * Shorter constructors default currency to null, which counts as levels, and extraTokens
         * to 0.
         */
        public Tier(int cost, Map<String, Double> effects) { this(cost, effects, null, 0); }
        public Tier(int cost, Map<String, Double> effects, String currency) { this(cost, effects, currency, 0); }
        /**
         * With currency "spawn_tokens", cost 3 and extraTokens 2, levels gives 0 and tokenCost
         * gives 5. With a null currency, cost 5 and extraTokens 1, they give 5 and 1.
         */
        public int levels() { return tokens() ? 0 : cost; }
        public int tokenCost() { return (tokens() ? cost : 0) + extraTokens; }
        public boolean tokens() { return "spawn_tokens".equals(currency); }
        /**
         * The tier with cost 5 in levels and one extra token is labelled "5 levels + 1 Spawn
         * Token"; singular and plural follow each count.
         */
        public String costLabel() { return cost + (tokens() ? cost == 1 ? " Spawn Token" : " Spawn Tokens" : " levels") + (extraTokens > 0 ? " + " + extraTokens + (extraTokens == 1 ? " Spawn Token" : " Spawn Tokens") : ""); }
    }
    /** Server-defined active ability data. */
    public record Active(String handler, List<Integer> modes, int preferredSlot, String hint) {}
    /**
     * An empty subclass marks a node open to every class, and a non-blank defaultSuit marks a
     * subclass gateway.
     */
    public record Node(String id, String name, String branch, String description, int x, int y, Icon icon, Map<String, Integer> prerequisites, List<Tier> tiers, boolean implemented, String slot, Active active, String subclass, String defaultSuit, List<String> compatibleCosmetics, boolean granted, int page) {
        /**
         * A page of 0, as bound when the field is missing or written as 0, is stored as 1.
         */
        public Node { page = page == 0 ? 1 : page; }
        /**
         * Builds a plain node with no subclass, suit, cosmetics or grant, on page 1.
         */
        public Node(String id, String name, String branch, String description, int x, int y, Icon icon, Map<String, Integer> prerequisites, List<Tier> tiers, boolean implemented, String slot, Active active) {
            this(id, name, branch, description, x, y, icon, prerequisites, tiers, implemented, slot, active, "", "", List.of(), false, 1);
        }
        /**
         * Same as the full constructor but fixed to page 1.
         */
        public Node(String id, String name, String branch, String description, int x, int y, Icon icon, Map<String, Integer> prerequisites, List<Tier> tiers, boolean implemented, String slot, Active active, String subclass, String defaultSuit, List<String> compatibleCosmetics, boolean granted) {
            this(id, name, branch, description, x, y, icon, prerequisites, tiers, implemented, slot, active, subclass, defaultSuit, compatibleCosmetics, granted, 1);
        }
        public boolean isSubclass() { return defaultSuit != null && !defaultSuit.isBlank(); }
        public boolean exclusive() { return subclass != null && !subclass.isBlank(); }
    }
}
