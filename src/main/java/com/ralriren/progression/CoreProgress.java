/*
 * Tracks per-player achievement entries in a compound kept in the player's persistent data, and
 * drives toasts and client syncs for them. Game code reports milestones through event, purchased
 * and interaction, which check each entry's requirement in qualifies, record it under Earned and
 * sync. On login a one-time migrate backfills entries the player had already achieved and marks
 * them notified, so they raise no toast. Every server tick, tickPlayer retries deferred subclass
 * entries and sends at most one toast for an entry that is earned but not yet notified, spaced by
 * a countdown. Forge handlers carry the compound over to cloned players and resync on login,
 * dimension change and respawn.
 */
package com.ralriren.progression;

import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.KatanaBond;
import com.ralriren.nether.SoulDebt;
import com.ralriren.network.ProgressionNetwork;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * All members are static handlers and helpers registered on the Forge event bus for the "ralriren"
 * mod id, and the private constructor means the class is never instantiated.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class CoreProgress {
    /**
     * Name of the progress compound inside persistent data; the tick and clone handlers do nothing
     * for a player who lacks it.
     */
    public static final String KEY = "ralriren_progress";
    /**
     * Countdown between toasts, in ticks; a toast sets ToastWait to 240, the next 240 ticks each
     * decrement it, and the following tick may show the next toast, so toasts arrive 241 ticks
     * apart.
     */
    public static final int TOAST_INTERVAL = 240;

    private CoreProgress() {}

    /**
     * The id is the key used in the Earned, Notified and Deferred compounds and sent with a toast;
     * each icon holds a full namespaced id or is empty.
     */
    public record Entry(String id, String title, String description,
                        String group, String skillIcon, String itemIcon) {}

    /**
     * Prefixes the skill icon with the mod namespace only when one is given; for example
     * "hell_recall" becomes "ralriren:hell_recall". The item icon is stored as passed.
     */
    private static Entry entry(String id, String title, String description, String group, String skill, String item) {
        return new Entry(id, title, description, group, skill.isEmpty() ? "" : "ralriren:" + skill, item);
    }

    /**
     * List order sets toast order: when several entries are earned together, the earliest one here
     * toasts first and the rest follow one per interval.
     */
    private static final List<Entry> ENTRIES = List.of(
            entry("door", "Death Is a Door", "Die and awaken on the Deeper Nether island.", "Rebirth", "hell_recall", ""),
            entry("pact", "A Deal in the Dark", "Accept Malebolgia's pact and begin Incubation.", "Rebirth", "", "ralriren:spawn_token"),
            entry("reborn", "Reborn in Black", "Finish Incubation and form your first Spawn suit.", "Rebirth", "spawn", ""),
            entry("awakening", "The First Awakening", "Purchase the root Hellspawn perk.", "Skill Tree", "spawn", ""),
            entry("regular", "The Old Training", "Unlock Unarmed Initiate with a Token, then equip or use a Regular skill.", "Skill Tree", "default", ""),
            entry("cloak", "The Living Cloak", "Unlock Living Cloak with a Token, then equip or use a Cloak skill.", "Skill Tree", "cloak", ""),
            entry("chains", "The Chains Obey", "Unlock Hell Chains with a Token, then equip or use a Chains skill.", "Skill Tree", "hell_chains", ""),
            entry("owed", "A Village Owed", "Sacrifice a villager or illager to renew your pact.", "Pact", "", "ralriren:neco_shard"),
            entry("recall", "Hell on Demand", "Learn Hell Recall and successfully return to Malebolgia.", "Progression", "hell_recall", ""),
            entry("forge", "Tempered Below", "Spend a Hell Core at the Hell Forge to upgrade a cloak weapon.", "Progression", "", "ralriren:hell_core"),
            entry("artifact", "Memory Bound", "Absorb an artifact and receive its permanent gift.", "Progression", "", "ralriren:all_seeing"),
            entry("bounty", "Bounty Claimed", "Kill your assigned bounty before its deadline.", "Progression", "critical_opening", ""),
            entry("humanity", "The Man Beneath", "Unlock Humanity with a Token, then transform into a human.", "Transformations", "suit_off", ""),
            entry("battle", "Only War Remains", "Unlock Battle Mode with a Token, then activate it.", "Transformations", "battle_mode", ""),
            entry("cocoon", "The Cloak Refuses Death", "Unlock Cocoon with a Token, then seal yourself inside.", "Transformations", "cocoon", ""),
            entry("knight", "The Knight's Oath", "Unlock Knight Spawn and finish forming its suit.", "Subclasses", "knight_subclass", ""),
            entry("ninja", "The Silent Path", "Unlock Ninja Spawn and finish forming its suit.", "Subclasses", "ninja_subclass", ""),
            entry("shadow", "The Dark Between", "Unlock Shadow Spawn and finish forming its suit.", "Subclasses", "shadow_subclass", ""),
            entry("perfected", "Hellspawn Perfected", "Unlock all three base branches, transformations and subclasses.", "Endgame", "spawn", "")
    );

    /**
     * Maps each branch or transformation entry to its root skill node; such an entry qualifies
     * only if that root was paid for with a Token or counted as legacy at migration, and is still
     * learned.
     */
    private static final Map<String, String> ROOTS = Map.of(
            "regular", "ralriren:default", "cloak", "ralriren:cloak",
            "chains", "ralriren:hell_chains", "humanity", "ralriren:suit_off",
            "battle", "ralriren:battle_mode", "cocoon", "ralriren:cocoon");

    /**
     * The nine nodes that must all have a learned rank above zero for "perfected", checked both in
     * qualifies and during migrate.
     */
    private static final Set<String> REQUIRED = Set.of(
            "ralriren:default", "ralriren:cloak",
            "ralriren:hell_chains", "ralriren:suit_off",
            "ralriren:battle_mode", "ralriren:cocoon",
            "ralriren:knight_subclass", "ralriren:ninja_subclass",
            "ralriren:shadow_subclass");

    public static List<Entry> entries() { return ENTRIES; }

    /**
     * Linear search over ENTRIES; returns null for an unknown id, which event treats as a
     * rejection.
     */
    public static Entry entry(String id) {
        return ENTRIES.stream().filter(e -> e.id.equals(id)).findFirst().orElse(null);
    }

    /**
     * Creates the compound on first access with Version 1 and empty Earned, Paid, Legacy and
     * Notified children; Initialized, Deferred and ToastWait are never created here and read as
     * false, absent or zero until written.
     */
    public static CompoundTag data(Player player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128425_(KEY, 10)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Version", 1);
            for (String key : new String[]{"Earned", "Paid", "Legacy", "Notified"}) {
                tag.m_128365_(key, new CompoundTag());
            }
            root.m_128365_(KEY, tag);
        }
        return root.m_128469_(KEY);
    }

    /**
     * Unknown or never-earned ids read as false.
     */
    public static boolean earned(Player player, String id) {
        return data(player).m_128469_("Earned").m_128471_(id);
    }

    private static void initialize(ServerPlayer player) {
        migrate(player);
    }

    /**
     * Runs its backfill once: it returns false as soon as Initialized is set, and event,
     * purchased, interaction and deferSubclass also set that flag, so after any of them migrate
     * skips the backfill entirely.
     */
    public static boolean migrate(ServerPlayer player) {
        CompoundTag tag = data(player);
        if (tag.m_128471_("Initialized")) {
            return false;
        }
        tag.m_128379_("Initialized", true);

        // Root nodes already ranked at migration are recorded as Legacy, so paid() accepts them
        // without a recorded Token purchase.
        CompoundTag legacy = tag.m_128469_("Legacy");
        for (String node : ROOTS.values()) {
            if (SkillProgress.rank(player, node) > 0) {
                legacy.m_128379_(node, true);
            }
        }
        tag.m_128365_("Legacy", legacy);

        if (SkillProgress.rank(player, "ralriren:spawn") > 0) {
            quiet(tag, "awakening");
        }
        if (SoulDebt.data(player).m_128471_("Accepted")) {
            quiet(tag, "door");
            quiet(tag, "pact");
        }

        // These two flags are written to the bonding data, not to the progress compound; "reborn"
        // is backfilled only when the phase is exactly ACTIVE, not merely READY.
        CompoundTag bond = Bonding.data(player);
        int phase = Bonding.phase(player);
        if (phase == Bonding.INCUBATING && bond.m_128451_("Played") > 0) {
            bond.m_128379_("CoreIncubationBegun", true);
        }
        if (phase >= Bonding.READY && bond.m_128451_("Progress") >= Bonding.TOTAL_TICKS && bond.m_128451_("Played") > 0) {
            bond.m_128379_("CoreIncubationComplete", true);
            if (phase == Bonding.ACTIVE) {
                quiet(tag, "reborn");
            }
        }
        if (CapeAxe.hellforged(player) || KatanaBond.hellforged(player)) {
            quiet(tag, "forge");
        }
        // Owning any single relic kind is enough; the loop stops at the first owned kind.
        for (SpiritRelics.Kind kind : SpiritRelics.Kind.values()) {
            if (SpiritRelics.owned(player, kind)) {
                quiet(tag, "artifact");
                break;
            }
        }
        // Same test as the "perfected" case in qualifies; a node id missing from the definitions
        // map is passed on as null.
        if (REQUIRED.stream().allMatch(id -> SkillProgress.learnedRank(player,
                SkillDefinitions.nodes().get(id), SkillDefinitions.nodes()) > 0)) {
            quiet(tag, "perfected");
        }
        return true;
    }

    // Marks an entry as earned and already notified, so no toast is shown for it.
    private static void quiet(CompoundTag tag, String id) {
        CompoundTag earned = tag.m_128469_("Earned");
        earned.m_128379_(id, true);
        tag.m_128365_("Earned", earned);
        CompoundTag notified = tag.m_128469_("Notified");
        notified.m_128379_(id, true);
        tag.m_128365_("Notified", notified);
    }

    /**
     * True if the root was bought with a Token after tracking began, or had a rank when migrate
     * ran.
     */
    private static boolean paid(Player player, String rootNode) {
        CompoundTag tag = data(player);
        return tag.m_128469_("Paid").m_128471_(rootNode)
                || tag.m_128469_("Legacy").m_128471_(rootNode);
    }

    /**
     * Root entries need both payment and a learned rank; the listed special ids have their own
     * checks, and every other entry id qualifies unconditionally, so the caller's own report is
     * the only condition for it.
     */
    private static boolean qualifies(ServerPlayer player, String id) {
        String rootNode = ROOTS.get(id);
        if (rootNode != null) {
            return paid(player, rootNode) && SkillProgress.learnedRank(player,
                    SkillDefinitions.nodes().get(rootNode), SkillDefinitions.nodes()) > 0;
        }
        return switch (id) {
            case "awakening" -> SkillProgress.rank(player, "ralriren:spawn") > 0;
            case "knight" -> Subclasses.active(player, "ralriren:knight_subclass");
            case "ninja" -> Subclasses.active(player, "ralriren:ninja_subclass");
            case "shadow" -> Subclasses.active(player, "ralriren:shadow_subclass");
            case "perfected" -> REQUIRED.stream().allMatch(node ->
                    SkillProgress.learnedRank(player, SkillDefinitions.nodes().get(node), SkillDefinitions.nodes()) > 0);
            case "recall" -> SkillProgress.has(player, "hell_recall");
            default -> true;
        };
    }

    /**
     * Returns true only when it newly earns the entry; it syncs only on success, and a failed
     * requirement check may queue a subclass entry for retry on tick instead.
     */
    public static boolean event(ServerPlayer player, String id) {
        if (entry(id) == null || earned(player, id)) {
            return false;
        }
        if (!qualifies(player, id)) {
            deferSubclass(player, id);
            return false;
        }
        CompoundTag tag = data(player);
        // Setting Initialized here means a later login migrate will not backfill.
        tag.m_128379_("Initialized", true);
        CompoundTag earned = tag.m_128469_("Earned");
        earned.m_128379_(id, true);
        tag.m_128365_("Earned", earned);
        sync(player);
        return true;
    }

    /**
     * Records a Token purchase (tokenCost above zero) before any checks, so a root entry reported
     * afterwards can qualify; buying the spawn node only tries "awakening".
     */
    public static void purchased(ServerPlayer player, String nodeId, int tokenCost) {
        data(player).m_128379_("Initialized", true);
        CompoundTag tag = data(player);
        if (tokenCost > 0) {
            CompoundTag paid = tag.m_128469_("Paid");
            paid.m_128379_(nodeId, true);
            tag.m_128365_("Paid", paid);
        }

        if (nodeId.equals("ralriren:spawn")) {
            event(player, "awakening");
            return;
        }
        // Counting Earned before and after shows whether interaction earned an entry; if it did,
        // event has already synced and nothing more is needed.
        int before = data(player).m_128469_("Earned").m_128431_().size();
        SkillDefinitions.Node definition = SkillDefinitions.nodes().get(nodeId);
        // Only passive, non-root nodes with no active ability and no slot count as using a branch
        // when bought.
        if (!ROOTS.containsValue(nodeId) && definition != null
                && definition.active() == null && definition.slot().isEmpty()) {
            interaction(player, nodeId);
        }
        if (data(player).m_128469_("Earned").m_128431_().size() > before) {
            return;
        }
        // Each non-spawn purchase retries "perfected"; otherwise it just syncs so the client sees
        // the new Paid state.
        if (!earned(player, "perfected") && qualifies(player, "perfected")) {
            event(player, "perfected");
        } else {
            sync(player);
        }
    }

    /**
     * Awards the branch entry for using or equipping a skill; exclusive, subclass and root nodes,
     * unknown nodes and nodes with an effective rank of zero earn nothing.
     */
    public static void interaction(ServerPlayer player, String nodeId) {
        data(player).m_128379_("Initialized", true);
        SkillDefinitions.Node definition = SkillDefinitions.nodes().get(nodeId);
        if (definition == null || definition.exclusive() || definition.isSubclass()
                || ROOTS.containsValue(nodeId) || SkillProgress.effectiveRank(player, definition) == 0) {
            return;
        }
        // Both "Cloak" and "Cape combat" feed the same entry; any branch not listed maps to an
        // empty id and earns nothing.
        String id = switch (definition.branch()) {
            case "Default" -> "regular";
            case "Cloak", "Cape combat" -> "cloak";
            case "Chains" -> "chains";
            default -> "";
        };
        if (!id.isEmpty()) {
            event(player, id);
        }
    }

    /**
     * Returns the subclass node for the three subclass entries and an empty string for any other
     * id.
     */
    private static String subclassFor(String id) {
        return switch (id) {
            case "knight" -> "ralriren:knight_subclass";
            case "ninja" -> "ralriren:ninja_subclass";
            case "shadow" -> "ralriren:shadow_subclass";
            default -> "";
        };
    }

    // Remembers a subclass entry that is owned and equipped but not yet active, to retry on tick.
    private static void deferSubclass(ServerPlayer player, String id) {
        String subclass = subclassFor(id);
        // Nothing is queued while a subclass change is under way or when the subclass is not both
        // owned and the one equipped.
        if (subclass.isEmpty() || Subclasses.changing(player)
                || !Subclasses.owned(player, subclass)
                || !Subclasses.equipped(player).equals(subclass)) {
            return;
        }
        CompoundTag tag = data(player);
        tag.m_128379_("Initialized", true);
        CompoundTag deferred = tag.m_128469_("Deferred");
        deferred.m_128379_(id, true);
        tag.m_128365_("Deferred", deferred);
    }

    /**
     * Deferred is absent until deferSubclass first writes it, so a missing or empty compound
     * returns at once.
     */
    private static void processDeferred(ServerPlayer player) {
        CompoundTag tag = data(player);
        if (!tag.m_128425_("Deferred", 10)) {
            return;
        }
        CompoundTag deferred = tag.m_128469_("Deferred");
        if (deferred.m_128456_()) {
            return;
        }
        // Each flag is resolved in one of three ways: removed if already earned, retried if the
        // subclass is still owned and equipped, or dropped if not.
        for (String id : List.of("knight", "ninja", "shadow")) {
            if (!deferred.m_128471_(id)) {
                continue;
            }
            String subclass = subclassFor(id);
            if (earned(player, id)) {
                deferred.m_128473_(id);
            } else if (Subclasses.owned(player, subclass)
                    && Subclasses.equipped(player).equals(subclass)) {
                // While the player is dead, unbonded or changing subclass the flag stays and is
                // checked again next tick.
                if (player.m_6084_() && Bonding.active(player)
                        && !Subclasses.changing(player)) {
                    // The flag is cleared before calling event; if the requirement still fails,
                    // event calls deferSubclass, which sets it again for another try.
                    deferred.m_128473_(id);
                    event(player, id);
                }
            } else {
                deferred.m_128473_(id);
            }
        }
    }

    /**
     * Every sync in this class goes through this method, which sends the player's progression
     * state over the mod's network.
     */
    public static void sync(ServerPlayer player) {
        ProgressionNetwork.sync(player);
    }

    /**
     * Deferred entries are processed before the countdown check, so they are retried every tick
     * even between toasts.
     */
    public static void tickPlayer(ServerPlayer player) {
        processDeferred(player);
        CompoundTag tag = data(player);
        int wait = tag.m_128451_("ToastWait");
        if (wait > 0) {
            tag.m_128405_("ToastWait", wait - 1);
            return;
        }
        // Dead players get no toast, and the countdown has already reached zero, so the toast goes
        // out on the first live tick.
        if (!player.m_6084_()) {
            return;
        }
        CompoundTag earned = tag.m_128469_("Earned");
        // With nothing earned there is nothing to announce.
        if (earned.m_128456_()) {
            return;
        }
        CompoundTag notified = tag.m_128469_("Notified");
        // One toast at a time, spaced by TOAST_INTERVAL ticks.
        for (Entry entry : ENTRIES) {
            if (earned.m_128471_(entry.id) && !notified.m_128471_(entry.id)) {
                notified.m_128379_(entry.id, true);
                tag.m_128365_("Notified", notified);
                tag.m_128405_("ToastWait", TOAST_INTERVAL);
                ProgressionNetwork.toast(player, entry.id);
                break;
            }
        }
    }

    /**
     * Runs once per tick at the END phase and only on the server side, and only for players whose
     * progress compound already exists.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer player
                && player.getPersistentData().m_128425_(KEY, 10)) {
            tickPlayer(player);
        }
    }

    /**
     * Carries the original player's progress compound over to the new entity, so Earned, Paid,
     * Notified and the countdown survive respawn.
     */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        if (e.getOriginal().getPersistentData().m_128425_(KEY, 10)) {
            e.getEntity().getPersistentData().m_128365_(KEY, data(e.getOriginal()).m_6426_());
        }
    }

    /**
     * Login creates the compound if it is missing, runs the one-time migrate and then syncs the
     * client.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            initialize(player);
            sync(player);
        }
    }

    /**
     * Resyncs the client after a dimension change.
     */
    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }

    /**
     * Resyncs the client after respawn.
     */
    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
        if (e.getEntity() instanceof ServerPlayer player) {
            sync(player);
        }
    }
}
