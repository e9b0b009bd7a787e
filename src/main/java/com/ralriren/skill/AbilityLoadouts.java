/*
 * Keeps three ability slots for each of three suit modes (0 Regular, 1 Cloak, 2 Chains) in the
 * loadout tag from Subclasses, and routes activation requests to the ability classes. get resolves
 * a slot either from a stored binding, filtered through allowed, or from a fallback based on
 * preferred slot. assign validates a change, rewrites all three slots of that mode, saves, then
 * calls reconcile. activateEquipped checks the player's state and a three-tick throttle, then
 * dispatches on the node's handler string. reconcile also runs at the end of every server player
 * tick while bonded, and stops running effects whose skill is no longer in the current mode's
 * slots.
 */
package com.ralriren.skill;

import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Ambush;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.CapeShield;
import com.ralriren.common.Cocoon;
import com.ralriren.common.DarknessEnvelopment;
import com.ralriren.common.DefyDeath;
import com.ralriren.common.Disguise;
import com.ralriren.common.FightingSpirit;
import com.ralriren.common.FlashStep;
import com.ralriren.common.Fury;
import com.ralriren.common.HeavyHitter;
import com.ralriren.common.HellJump;
import com.ralriren.common.Hellbreaker;
import com.ralriren.common.Hostage;
import com.ralriren.common.Interrogated;
import com.ralriren.common.LifeDetect;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.NecroIncinerate;
import com.ralriren.common.NoHandsCanHold;
import com.ralriren.common.Pierce;
import com.ralriren.common.ShadowStep;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.StreetFight;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.SuitModes;
import com.ralriren.common.TightGrip;
import com.ralriren.common.Warhead;
import com.ralriren.nether.HellRecall;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Authoritative Regular/Cloak/Chains binding plus validated server activation routing. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class AbilityLoadouts {
    private AbilityLoadouts() { }
    /**
     * Any value other than 1 or 2, including negatives and out-of-range numbers, is reported as
     * Regular.
     */
    public static String modeName(int m) { return m == 1 ? "Cloak" : m == 2 ? "Chains" : "Regular"; }
    /**
     * Mode 0 in a node's list acts as a wildcard: modes {0} fits modes 0, 1 and 2, while modes {2}
     * fits only mode 2; a null node or one without an active part never fits.
     */
    public static boolean compatible(SkillDefinitions.Node n, int m) {
        return m >= 0 && m <= 2 && n != null && n.active() != null && (n.active().modes().contains(m) || n.active().modes().contains(0));
    }
    /**
     * A node must also have an effective rank above zero, so unranked skills are never bindable or
     * usable.
     */
    public static boolean allowed(Player p, SkillDefinitions.Node n, int m) { return compatible(n, m) && SkillProgress.effectiveRank(p, n) > 0; }
    /**
     * Sorting by id gives a stable order regardless of the map's iteration order.
     */
    public static List<SkillDefinitions.Node> available(Player p, int m) {
        return SkillDefinitions.forPlayer(p).values().stream().filter(n -> allowed(p, n, m)).sorted(Comparator.comparing(SkillDefinitions.Node::id)).toList();
    }
    private static CompoundTag saved(Player p) { return Subclasses.loadout(p); }
    /**
     * Keys are "mode:slot", e.g. "1:2"; an empty string means no usable skill for that slot.
     */
    public static String get(Player p, int m, int s) {
        if (m < 0 || m > 2 || s < 0 || s > 2) return "";
        String key = m + ":" + s; CompoundTag root = saved(p); Map<String, SkillDefinitions.Node> visible = SkillDefinitions.forPlayer(p);
        // A stored binding always wins over the fallback, even an empty one; if the bound node is
        // missing or no longer allowed, the slot reads as empty rather than falling back.
        if (root.m_128441_(key)) { String id = root.m_128461_(key); return allowed(p, visible.get(id), m) ? id : ""; }
        // Unbound slots fall back to a node preferring this slot: mode-native nodes win, ties go to the lowest id.
        String first = "";
        for (SkillDefinitions.Node n : visible.values()) {
            // Example for slot 1 in mode 1: "b" with modes {1} beats "a" with modes {0} because it
            // is native; between natives "c" and "b", "b" wins on lower id.
            if (n.active() != null && n.active().preferredSlot() == s && allowed(p, n, m) && (first.isEmpty()
                || !visible.get(first).active().modes().contains(m) && n.active().modes().contains(m)
                || visible.get(first).active().modes().contains(m) == n.active().modes().contains(m) && n.id().compareTo(first) < 0)) first = n.id();
        }
        return first;
    }
    /**
     * Checks only the current mode, so a skill bound solely in another mode counts as absent.
     */
    public static boolean contains(Player p, String id) { for (int s = 0; s < 3; s++) if (get(p, SuitModes.current(p), s).equals(id)) return true; return false; }
    /**
     * An empty id clears the slot; the revision must equal the current definitions revision, and
     * the id must be allowed in the target mode.
     */
    public static boolean assign(ServerPlayer p, int m, int s, String id, String revision) {
        if (NoHandsCanHold.active(p) || Hellbreaker.active(p) || Warhead.active(p) || ShadowWalk.active(p)
            || Subclasses.changing(p) || !Bonding.active(p) || !p.m_6084_() || p.m_5833_()
            || m < 0 || m > 2 || s < 0 || s > 2
            || !SkillDefinitions.revision().equals(revision) || (!id.isEmpty()
            && !allowed(p, SkillDefinitions.nodes().get(id), m))) return false;
        // Reading through get captures fallback choices, so saving writes them out and pins them
        // as explicit bindings.
        String[] slots = {get(p, m, 0), get(p, m, 1), get(p, m, 2)};
        // If the id already sits in another slot, that slot takes the target slot's old id, giving
        // a swap: [x,y,z] with y assigned to slot 0 becomes [y,x,z], so a mode never holds
        // duplicates.
        if (!id.isEmpty()) for (int i = 0; i < 3; i++) if (i != s && slots[i].equals(id)) slots[i] = slots[s];
        slots[s] = id;
        CompoundTag root = saved(p); root.m_128405_("Version", 1);
        for (int i = 0; i < 3; i++) root.m_128359_(m + ":" + i, slots[i]);
        // Reconciling right after saving stops any running ability whose skill was just unbound.
        Subclasses.saveLoadout(p, root); reconcile(p);
        if (!id.isEmpty()) CoreProgress.interaction(p, id);
        SpawnNetwork.broadcastBond(p); return true;
    }
    public static boolean activate(ServerPlayer p, int s) { return s >= 0 && s < 3 && activateEquipped(p, get(p, SuitModes.current(p), s)); }
    /**
     * A null node fails allowed, so n.active() below is safe; several running effects allow only
     * their own skill, e.g. during ShadowWalk only shadow_walk passes.
     */
    public static boolean activateEquipped(ServerPlayer p, String id) {
        SkillDefinitions.Node n = SkillDefinitions.nodes().get(id);
        if (NoHandsCanHold.active(p) || Hellbreaker.active(p) || Warhead.active(p) || Interrogated.active(p)
            || (NecroIncinerate.active(p) && !id.equals("ralriren:darkness_envelopment")) || (ShadowWalk.active(p) && !id.equals("ralriren:shadow_walk"))
            || Subclasses.changing(p) || !Bonding.active(p) || !p.m_6084_() || p.m_5833_() || p.m_5803_() || Cocoon.active(p)
            || (Fury.active(p) && !id.equals("ralriren:slashing_flurry")) || AbilityCharge.active(p) || BattleMode.changing(p) || !allowed(p, n, SuitModes.current(p)) || !contains(p, id)) return false;
        CompoundTag t = Bonding.data(p); long now = p.m_9236_().m_46467_();
        // Requests less than 3 ticks after the last stamp fail: a stamp at 100 rejects 102 and
        // accepts 103.
        if (t.m_128441_("AbilityRequestAt") && now - t.m_128454_("AbilityRequestAt") < 3) return false;
        // Incinerate taps are checked against the stamp but return before writing it, so they
        // never start a throttle window.
        if (n.active().handler().equals("incinerate")) return NecroIncinerate.requestTap(p);
        // Stamping before dispatch means a failed request still blocks the next three ticks.
        t.m_128356_("AbilityRequestAt", now);
        boolean ok = switch (n.active().handler()) {
            case "flash_step" -> FlashStep.toggle(p); case "darkness_envelopment" -> DarknessEnvelopment.toggle(p); case "shadow_walk" -> ShadowWalk.toggle(p); case "recall" -> HellRecall.cast(p);
            case "flurry" -> SlashingFlurry.toggle(p); case "fury" -> Fury.request(p); case "battlefield_control" -> Fury.requestBattlefield(p); case "fighting_spirit" -> FightingSpirit.request(p); case "warhead" -> Warhead.request(p); case "interrogated" -> Interrogated.request(p); case "pierce" -> Pierce.request(p);
            case "shadow_step" -> ShadowStep.request(p); case "hostage" -> Hostage.request(p); case "ambush" -> Ambush.request(p); case "life_detect" -> LifeDetect.cast(p);
            case "street" -> StreetFight.request(p); case "heavy" -> HeavyHitter.request(p); case "axe" -> CapeAxe.toggle(p); case "blast" -> NecroAttacks.requestBlast(p); case "shock" -> NecroAttacks.requestShock(p);
            case "grip" -> TightGrip.request(p); case "jump" -> HellJump.request(p); case "shield" -> CapeShield.request(p); case "heal" -> SuitAbilities.toggleHealing(p); case "disguise" -> Disguise.toggle(p);
            case "defy_death" -> DefyDeath.request(p);
            default -> false;
        };
        // Only a successful dispatch records the used id and time, bumps the use sequence and
        // broadcasts.
        if (ok) { CoreProgress.interaction(p, id); t.m_128359_("AbilityUsed", id); t.m_128356_("AbilityUsedAt", now); t.m_128405_("AbilityUseSequence", t.m_128451_("AbilityUseSequence") + 1); SpawnNetwork.broadcastBond(p); }
        return ok;
    }
    /**
     * Each effect is stopped if its skill left the current mode's slots or if its own validity
     * check fails.
     */
    public static void reconcile(ServerPlayer p) {
        if (Warhead.active(p) && !Warhead.valid(p)) Warhead.stop(p);
        if (Interrogated.active(p) && (!contains(p, "ralriren:interrogated") || !Interrogated.valid(p))) Interrogated.stop(p);
        if (NecroIncinerate.active(p) && !NecroIncinerate.valid(p)) NecroIncinerate.stop(p);
        if (FlashStep.active(p) && !contains(p, "ralriren:flash_step")) FlashStep.stop(p);
        if (DarknessEnvelopment.active(p) && !contains(p, "ralriren:darkness_envelopment")) DarknessEnvelopment.stop(p);
        if (SlashingFlurry.active(p) && !contains(p, "ralriren:slashing_flurry")) SlashingFlurry.stop(p);
        if (AbilityCharge.active(p) && !contains(p, AbilityCharge.id(p))) AbilityCharge.cancel(p);
        if (StreetFight.active(p) && !contains(p, "ralriren:street_fight")) StreetFight.end(p);
        if (Fury.active(p) && !Fury.equipped(p)) Fury.stop(p);
        if (Pierce.active(p) && !contains(p, "ralriren:pierce")) Pierce.stop(p);
        if (NecroAttacks.charging(p) && !contains(p, "ralriren:shell_shock")) NecroAttacks.stop(p);
        if (TightGrip.active(p) && !contains(p, "ralriren:tight_grip")) TightGrip.release(p);
        // These five effects are matched by handler name rather than by id, so their states are
        // read once here.
        boolean heavy = HeavyHitter.active(p), axe = CapeAxe.consumed(p), heal = SuitAbilities.healing(p), dis = Disguise.active(p), shield = CapeShield.active(p);
        // Skips the slot scan when none of the five is running.
        if (!heavy && !axe && !heal && !dis && !shield) return;
        // Bits: heavy 1, axe 2, heal 4, disguise 8, shield 16; slots holding heavy and shield give
        // 17.
        int found = 0;
        for (int s = 0; s < 3; s++) {
            SkillDefinitions.Node n = SkillDefinitions.nodes().get(get(p, SuitModes.current(p), s)); if (n == null) continue;
            found |= switch (n.active().handler()) {
            case "heavy" -> 1; case "axe" -> 2; case "heal" -> 4; case "disguise" -> 8; case "shield" -> 16; default -> 0;} ;
        }
        if (shield && (found & 16) == 0) CapeShield.stop(p);
        if (heavy && (found & 1) == 0) HeavyHitter.end(p); if (axe && (found & 2) == 0) CapeAxe.restore(p);
        // Healing is ended by clearing its flag and tick count in the bond data directly, then
        // broadcasting the change.
        if (heal && (found & 4) == 0) { Bonding.data(p).m_128379_("Healing", false); Bonding.data(p).m_128405_("HealTicks", 0); SpawnNetwork.broadcastBond(p); }
        if (dis && (found & 8) == 0) Disguise.stop(p);
    }
    /**
     * Running on each server-side tick end catches mode switches and rank loss that never pass
     * through assign.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p && Bonding.active(p)) reconcile(p); }
}
