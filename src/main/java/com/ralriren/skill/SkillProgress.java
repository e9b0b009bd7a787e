/*
 * Stores skill ranks and slot choices inside the bond data, works out the rank each skill counts
 * at, and sums the effects of learned tiers for gameplay code. rank reads stored ranks with
 * ownership overrides, and learnedRank and effectiveRank add tier caps, implementation and
 * prerequisite checks on top. value caches per-player effect totals built from those ranks.
 * purchase validates with blocked, spends tokens and levels, writes the next rank, then refreshes
 * effects and broadcasts the bond. equip and slot manage which skill fills each slot, with
 * subclass slots read before the bond's own slots.
 */
package com.ralriren.skill;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.EncounterSpawns;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.Cocoon;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.SuitEvolution;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.treasure.SpawnTokens;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class SkillProgress {
    private SkillProgress() {
    }

    /**
     * Creates the Skills compound with a version and empty Ranks and Slots on first use, so
     * callers get the live Ranks tag and writes to it persist in the bond data.
     */
    public static CompoundTag ranks(Player player) {
        CompoundTag bond = Bonding.data(player);
        if (!bond.m_128425_("Skills", 10)) {
            CompoundTag state = new CompoundTag();
            state.m_128405_("Version", 1);
            state.m_128365_("Ranks", new CompoundTag());
            state.m_128365_("Slots", new CompoundTag());
            bond.m_128365_("Skills", state);
        }
        return bond.m_128469_("Skills").m_128469_("Ranks");
    }

    public static int rank(Player player, String id) {
        // Bare ids get the ralriren namespace, so "shadow_step" and "ralriren:shadow_step" read
        // the same rank.
        String key = id.contains(":") ? id : "ralriren:" + id;
        if (key.equals("ralriren:shadow_walk"))
            Subclasses.migratePaidSkills(player);
        // shadow_step reads as rank 1 when the ninja subclass or the ninja_spawn cosmetic is
        // owned; otherwise the stored rank is used, with negatives read as 0.
        if (key.equals("ralriren:shadow_step")) {
            return Subclasses.owned(player, "ralriren:ninja_subclass")
                    || Cosmetics.owned(player, CosmeticCatalog.defaults().get("ralriren:ninja_spawn"))
                            ? 1
                            : Math.max(0, ranks(player).m_128451_(key));
        }
        SkillDefinitions.Node node = SkillDefinitions.forPlayer(player).get(key);
        // Granted nodes count as at least rank 1 once their subclass is owned, even with nothing
        // stored; a stored 3 still reads as 3.
        if (node != null && node.granted() && Subclasses.owned(player, node.subclass()))
            return Math.max(1, ranks(player).m_128451_(key));
        // A subclass node itself reads as rank 1 while that subclass is owned.
        if (node != null && node.isSubclass() && Subclasses.owned(player, key))
            return 1;
        return Math.max(0, ranks(player).m_128451_(key));
    }

    /**
     * Looks up the player's own definitions. Exclusive nodes count here only while their subclass
     * is active, not merely owned.
     */
    public static int effectiveRank(Player player, SkillDefinitions.Node n) {
        return effectiveRank(player, n, SkillDefinitions.forPlayer(player));
    }

    private static int effectiveRank(Player player, SkillDefinitions.Node n,
            Map<String, SkillDefinitions.Node> definitions) {
        if (n == null || n.exclusive() && !Subclasses.active(player, n.subclass()))
            return 0;
        return learnedRank(player, n, definitions);
    }

    /**
     * Caps the stored rank at the tier count and requires every prerequisite to be learned,
     * recursively, to its required rank. Example: three tiers with a stored rank of 5 gives 3, but
     * if a prerequisite needs rank 2 and that parent has learned only 1, the result is 0. An
     * unknown prerequisite id also gives 0.
     */
    public static int learnedRank(Player player, SkillDefinitions.Node n,
            Map<String, SkillDefinitions.Node> definitions) {
        if (n == null || n.exclusive() && !Subclasses.owned(player, n.subclass()))
            return 0;
        int rank = Math.min(rank(player, n.id()), n.tiers().size());
        if (!n.implemented() || rank == 0)
            return 0;
        for (var req : n.prerequisites().entrySet()) {
            SkillDefinitions.Node parent = definitions.get(req.getKey());
            if (parent == null || learnedRank(player, parent, definitions) < req.getValue())
                return 0;
        }
        return rank;
    }

    // Summed effect values per player, rebuilt whenever any of the recorded inputs change
    private record Cached(Map<String, SkillDefinitions.Node> definitions, CompoundTag ranks, CompoundTag unlocked,
            String subclass, boolean changing, boolean active, boolean legacyNinja, Map<String, Double> values) {
    }

    /**
     * Weak keys let an entry go once the player object is no longer referenced. Client-side and
     * server-side players use separate maps.
     */
    private static final Map<Player, Cached> SERVER_CACHE = new WeakHashMap<>();
    private static final Map<Player, Cached> CLIENT_CACHE = new WeakHashMap<>();

    public static double value(Player player, String effect) {
        if (effect.equals("shadow_walk"))
            Subclasses.migratePaidSkills(player);
        Map<String, SkillDefinitions.Node> definitions = SkillDefinitions.forPlayer(player);
        CompoundTag ranks = ranks(player);
        CompoundTag unlocked = Subclasses.data(player).m_128469_("Unlocked");
        String subclass = Subclasses.equipped(player);
        boolean changing = Subclasses.changing(player);
        boolean active = Bonding.active(player) && player.m_6084_() && !player.m_5833_();
        boolean legacyNinja = Cosmetics.owned(player, CosmeticCatalog.defaults().get("ralriren:ninja_spawn"));
        // The level's flag picks the map, so a total computed on one side is never served to the
        // other.
        Map<Player, Cached> cache = player.m_9236_().f_46443_ ? CLIENT_CACHE : SERVER_CACHE;
        Cached cached = cache.get(player);
        // Rebuilds when the definitions map is a different object or any recorded input differs.
        // Ranks and unlocked are compared by content against the copies saved below.
        if (cached == null || cached.definitions() != definitions || !cached.subclass().equals(subclass)
                || cached.changing() != changing || cached.active() != active
                || cached.legacyNinja() != legacyNinja || !cached.ranks().equals(ranks)
                || !cached.unlocked().equals(unlocked)) {
            Map<String, Double> values = new HashMap<>();
            Map<String, Integer> learned = new HashMap<>();
            for (SkillDefinitions.Node n : definitions.values()) {
                // Exclusive effects apply only while bonded, alive, not spectating and not
                // changing subclass, and only with the node's subclass equipped.
                if (n.exclusive() && (!active || changing || !subclass.equals(n.subclass())))
                    continue;
                // The shared learned map memoizes ranks, so a parent required by many nodes is
                // evaluated once per rebuild.
                int rank = learnedRank(player, n, definitions, learned);
                if (rank <= 0)
                    continue;
                // Only the tier at the learned rank counts, and equal effect keys add up. Rank 2
                // reads tiers index 1, and two nodes giving 2.0 and 1.5 of one effect yield 3.5.
                for (Map.Entry<String, Double> e : n.tiers().get(rank - 1).effects().entrySet())
                    values.merge(e.getKey(), e.getValue(), Double::sum);
            }
            // Copies are stored because the live tags keep changing; keeping the references would
            // make the equality check compare a tag with itself.
            cached = new Cached(definitions, ranks.m_6426_(), unlocked.m_6426_(), subclass, changing, active,
                    legacyNinja, Map.copyOf(values));
            cache.put(player, cached);
        }
        // An effect that no learned tier provides reads as 0.0.
        return cached.values().getOrDefault(effect, 0.0);
    }

    /**
     * Memoized form used by value. Results, including 0, are recorded per id, and a missing
     * prerequisite node counts as rank 0. An exclusive node needs only ownership here because
     * value has already filtered by the equipped subclass.
     */
    private static int learnedRank(Player player, SkillDefinitions.Node n,
            Map<String, SkillDefinitions.Node> definitions, Map<String, Integer> learned) {
        if (n == null)
            return 0;
        Integer known = learned.get(n.id());
        if (known != null)
            return known;
        int result = 0;
        if (n.implemented() && (!n.exclusive() || Subclasses.owned(player, n.subclass()))) {
            result = Math.min(rank(player, n.id()), n.tiers().size());
            if (result > 0)
                for (var req : n.prerequisites().entrySet())
                    if (learnedRank(player, definitions.get(req.getKey()), definitions, learned) < req.getValue()) {
                        result = 0;
                        break;
                    }
        }
        learned.put(n.id(), result);
        return result;
    }

    /**
     * True only for a positive total, so a negative sum counts as absent.
     */
    public static boolean has(Player player, String effect) {
        return value(player, effect) > 0;
    }

    /**
     * Returns an empty string when the next tier can be bought. Otherwise it gives the first
     * failing reason in the order checked: bond, implementation, subclass suit, parent subclass,
     * full rank, prerequisites, then cost.
     */
    public static String blocked(Player player, SkillDefinitions.Node n,
            Map<String, SkillDefinitions.Node> definitions) {
        if (!Bonding.active(player))
            return "Bond with the suit first";
        if (!n.implemented())
            return "Planned - not yet purchasable";
        if (n.isSubclass()) {
            CosmeticCatalog.Entry suit = CosmeticCatalog.entries(player).get(n.defaultSuit());
            if (suit == null || !suit.available() || !suit.category().equals("suit"))
                return "Subclass suit is unavailable";
        }
        if (n.exclusive() && !Subclasses.owned(player, n.subclass()))
            return "Unlock the parent subclass first";
        int rank = rank(player, n.id());
        if (rank >= n.tiers().size())
            return "Fully learned";
        for (var req : n.prerequisites().entrySet())
            if (learnedRank(player, definitions.get(req.getKey()), definitions) < req.getValue())
                return "Requires " + definitions.get(req.getKey()).name() + " " + req.getValue();
        // The stored rank indexes the next tier, since tier i is bought at rank i. The tier's
        // levels and its token cost must both be met.
        SkillDefinitions.Tier tier = n.tiers().get(rank);
        return player.f_36078_ < tier.levels() || SpawnTokens.balance(player) < tier.tokenCost() ? "Need "
                + tier.costLabel() : "";
    }

    /**
     * expected must equal the current rank and revision the current definitions revision, so a
     * repeated or stale request after a rank change or a definitions reload is refused.
     */
    public static boolean purchase(ServerPlayer player, String id, int expected, String revision) {
        SkillDefinitions.Node node = SkillDefinitions.nodes().get(id);
        if (NoHandsCanHold.active(player) || node == null || !player.m_6084_() || player.m_5833_()
                || !SkillDefinitions.revision().equals(revision) || rank(player, id) != expected)
            return false;
        String blocked = blocked(player, node, SkillDefinitions.nodes());
        if (!blocked.isEmpty()) {
            player.m_5661_(Component.m_237113_(blocked), true);
            return false;
        }
        SkillDefinitions.Tier tier = node.tiers().get(expected);
        // Tokens are spent before anything else changes, so a failed spend leaves levels and ranks
        // untouched.
        if (!SpawnTokens.spend(player, tier.tokenCost()))
            return false;
        player.m_6749_(-tier.levels());
        ranks(player).m_128405_(id, expected + 1);
        // Purchases of non-granted exclusive skills are recorded with the subclass, and buying a
        // subclass node marks it unlocked.
        if (node.exclusive() && !node.granted())
            Subclasses.recordPurchase(player, id);
        if (node.isSubclass())
            Subclasses.unlocked(player, id);
        CoreProgress.purchased(player, id, tier.tokenCost());
        // A newly bought non-exclusive skill fills its slot only when that slot is empty, leaving
        // an existing choice in place.
        if (!node.exclusive() && !node.slot().isEmpty()
                && Bonding.data(player).m_128469_("Skills").m_128469_("Slots").m_128461_(node.slot()).isEmpty())
            Bonding.data(player).m_128469_("Skills").m_128469_("Slots").m_128359_(node.slot(), node.id());
        // Derived state is refreshed and the bond broadcast only after the rank is written, so
        // they all see the new rank.
        SkillEffects.maintain(player);
        SuitAbilities.maintainAttributes(player);
        SuitEvolution.maintain(player);
        SpawnNetwork.broadcastBond(player);
        AbilitySounds.personal(player, 34, 0.75f);
        EncounterSpawns.transformation(player, id, expected);
        return true;
    }

    public static boolean equip(ServerPlayer player, String id) {
        SkillDefinitions.Node n = SkillDefinitions.nodes().get(id);
        // Refuses while any of these states is active, when dead or unbonded, or when the skill
        // has no slot or no effective rank.
        if (NoHandsCanHold.active(player) || Hellbreaker.active(player) || Subclasses.changing(player)
                || Cocoon.active(player)
                || n == null || n.slot().isEmpty() || !Bonding.active(player) || !player.m_6084_()
                || effectiveRank(player, n) == 0)
            return false;
        // Equipping any other skill into the transformation slot first reverts an engaged battle
        // mode.
        if (n.slot().equals("transformation") && !id.equals("ralriren:battle_mode") && BattleMode.engaged(player))
            BattleMode.revert(player);
        // Exclusive skills go to the subclass slots, all others to the bond's Slots.
        if (n.exclusive())
            Subclasses.slots(player).m_128359_(n.slot(), id);
        else
            Bonding.data(player).m_128469_("Skills").m_128469_("Slots").m_128359_(n.slot(), id);
        CoreProgress.interaction(player, id);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /**
     * Prefers the subclass slot when it names an exclusive skill with an effective rank. Otherwise
     * the bond slot is returned, but an exclusive skill there without an effective rank reads as
     * empty.
     */
    public static String slot(Player player, String slot) {
        String id = Subclasses.slots(player).m_128461_(slot);
        SkillDefinitions.Node n = SkillDefinitions.forPlayer(player).get(id);
        if (n != null && n.exclusive() && effectiveRank(player, n) > 0)
            return id;
        id = Bonding.data(player).m_128469_("Skills").m_128469_("Slots").m_128461_(slot);
        n = SkillDefinitions.forPlayer(player).get(id);
        return n != null && n.exclusive() && effectiveRank(player, n) == 0 ? "" : id;
    }
}
