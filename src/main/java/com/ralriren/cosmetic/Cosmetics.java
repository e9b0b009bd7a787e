/*
 * Server-side rules for owning, buying and equipping cosmetics, kept in a "Cosmetics" compound
 * inside the bond data: an "Owned" compound of id flags, the chosen id per category, and
 * "suitOverride". request screens a client choice (bond state, ongoing reshaping, catalog
 * revision) and passes it to unlockAndEquip, which charges one shard item for unowned entries,
 * records the choice and broadcasts bond data. selected and resolveSuit read the choice back,
 * falling back to defaults whenever it is missing, unavailable, unowned or incompatible.
 */
package com.ralriren.cosmetic;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.KatanaBond;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.SuitActions;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.Subclasses;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Cosmetics {
    public static boolean permitted(Player p) {
        return Bonding.phase(p) >= Bonding.READY && p.m_6084_() && !p.m_5833_();
    }

    /**
     * Creates the compound on first use so callers can write into the returned tag and have it
     * kept in the bond data.
     */
    public static CompoundTag data(Player p) {
        var t = Bonding.data(p);
        // 10 = compound tag type
        if (!t.m_128425_("Cosmetics", 10)) t.m_128365_("Cosmetics", new CompoundTag());
        return t.m_128469_("Cosmetics");
    }

    /**
     * The hellforged entries follow upgrade state, so they are never bought; category defaults are
     * always owned; anything else needs its flag under "Owned", which reads false when that
     * compound is absent.
     */
    public static boolean owned(Player p, CosmeticCatalog.Entry e) {
        if (e.id().equals(CosmeticCatalog.HELLFORGED_KATANA))
            return KatanaBond.hellforged(p);
        return e.id().equals(CosmeticCatalog.HELLFORGED)
                ? CapeAxe.hellforged(p)
                : CosmeticCatalog.free(e) || data(p).m_128469_("Owned").m_128471_(e.id());
    }

    public static String override(Player p) {
        var t = data(p);
        // 8 = string tag type; derive the override from the older "suit" key when missing.
        if (!t.m_128425_("suitOverride", 8)) {
            String old = t.m_128461_("suit");
            // Example: an old "suit" of NINJA becomes the override NINJA, while SUIT or a missing
            // key becomes "", meaning the subclass default.
            t.m_128359_("suitOverride", old.equals(CosmeticCatalog.SUIT) ? "" : old);
        }
        return t.m_128461_("suitOverride");
    }

    public static CosmeticCatalog.Entry resolveSuit(Player p, String subclass) {
        String choice = override(p);
        var n = CosmeticCatalog.entries(p).get(choice);
        // The override is honored only when every check passes; otherwise the subclass default is
        // looked up, and the built-in SUIT covers a default missing from the catalog.
        if (n != null && n.available() && n.category().equals("suit") && owned(p, n) && Subclasses.compatible(p, subclass, choice)) return n;
        String base = Subclasses.defaultSuit(p, subclass);
        return CosmeticCatalog.entries(p)
                .getOrDefault(base, CosmeticCatalog.defaults().get(CosmeticCatalog.SUIT));
    }

    public static CosmeticCatalog.Entry selected(Player p, String category) {
        if (category.equals("suit")) return resolveSuit(p, Subclasses.equipped(p));
        String choice = data(p).m_128461_(category);
        // With no stored weapon choice, a hellforged axe upgrade shows as HELLFORGED; an invalid
        // choice falls back to the built-in AXE.
        if (choice.isEmpty() && CapeAxe.hellforged(p)) choice = CosmeticCatalog.HELLFORGED;
        var n = CosmeticCatalog.entries(p).get(choice);
        return n != null && n.available() && n.category().equals(category) && owned(p, n)
                ? n
                : CosmeticCatalog.defaults().get(CosmeticCatalog.fallback(category));
    }

    public static int shards(Player p) {
        return p.m_150109_().m_18947_(RalriRen.NECO_SHARD.get());
    }

    public static String request(ServerPlayer p, String id, String revision) {
        if (!permitted(p))
            return "A completed Hellspawn bond is required.";
        if (NoHandsCanHold.active(p) || Hellbreaker.active(p) || Subclasses.changing(p))
            return "Wait for the suit to finish reshaping.";
        // A mismatched revision means the client chose from an older catalog, so the choice is
        // refused rather than applied to changed entries.
        if (!CosmeticCatalog.revision().equals(revision))
            return "The collection changed. Please choose again.";
        // This id is not a catalog entry; it clears the override so resolveSuit uses the subclass
        // default.
        if (id.equals("ralriren:subclass_default")) {
            data(p).m_128359_("suitOverride", "");
            SpawnNetwork.broadcastBond(p);
            return "Using your subclass default appearance.";
        }
        var e = CosmeticCatalog.entries(p).get(id);
        if (e == null || !e.available()) return "That appearance is unavailable.";
        return unlockAndEquip(p, e);
    }

    public static String unlockAndEquip(ServerPlayer p, CosmeticCatalog.Entry e) {
        // The checks are repeated here so the method enforces them by itself, not only behind
        // request.
        if (NoHandsCanHold.active(p)
                || Hellbreaker.active(p)
                || Subclasses.changing(p)
                || !permitted(p)
                || !e.available()
                || (e.category().equals("suit")
                        && !Subclasses.compatible(p, Subclasses.equipped(p), e.id())))
            return "That appearance is unavailable.";
        if (e.id().equals(CosmeticCatalog.HELLFORGED) && !CapeAxe.hellforged(p))
            return "Upgrade your weapon at the Hell Forge first.";
        if (e.id().equals(CosmeticCatalog.HELLFORGED_KATANA) && !KatanaBond.hellforged(p))
            return "Upgrade your katana at the Hell Forge first.";
        if (e.id().equals(CosmeticCatalog.KATANA) && !owned(p, e))
            return "Reforge and absorb a Katana to unlock this weapon.";
        if (e.category().equals("axe") && SuitActions.currentAction(p.m_20148_()) != SuitActions.Action.NONE)
            return "Finish your weapon's attack before changing it.";

        boolean bought = !owned(p, e);
        if (bought) {
            if (shards(p) < 1) return "You need one Necro Shard.";
            // shards returned at least one, so this loop finds a stack and takes a single item
            // from the first matching slot.
            for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
                var s = p.m_150109_().m_8020_(i);
                if (s.m_150930_(RalriRen.NECO_SHARD.get())) {
                    s.m_41774_(1);
                    break;
                }
            }
            var t = data(p);
            if (!t.m_128425_("Owned", 10)) t.m_128365_("Owned", new CompoundTag());
            t.m_128469_("Owned").m_128379_(e.id(), true);
            p.m_150109_().m_6596_();
            p.f_36096_.m_38946_();
        }
        // Suits also set suitOverride, which resolveSuit reads, besides the per-category key that
        // selected reads for weapons.
        if (e.category().equals("suit")) data(p).m_128359_("suitOverride", e.id());
        data(p).m_128359_(e.category(), e.id());
        if (e.category().equals("axe")) CapeAxe.refreshWeapon(p);
        SpawnNetwork.broadcastBond(p);
        if (bought && e.id().equals(CosmeticCatalog.NINJA))
            AbilitySounds.personal(p, 34, 0.75F);
        return bought ? "Unlocked and equipped: " + e.name() : "Equipped: " + e.name();
    }
}
