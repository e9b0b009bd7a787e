/*
 * Keeps each player's subclass state inside the bonding tag and runs a timed switch from one
 * subclass to another. A player owns a subclass through an unlock flag or a positive skill rank,
 * and owning one grants rank 1 in its granted skills. equip() checks a long list of blocking
 * conditions, then writes the pending id, the from and to suits and a FORM countdown into the bond
 * tag. The equipped id does not change until then. tick() counts the countdown down once per
 * server tick, and finish() commits the switch through settleTag(), re-syncs effects and loadouts,
 * fires a milestone and broadcasts. Login, logout and dimension change call finish() so that an
 * interrupted switch settles at once.
 */
package com.ralriren.skill;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.common.AbilityCharge;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.ChainPull;
import com.ralriren.common.Cocoon;
import com.ralriren.common.Fury;
import com.ralriren.common.Interrogated;
import com.ralriren.common.NecroAttacks;
import com.ralriren.common.Rooted;
import com.ralriren.common.ShadowWalk;
import com.ralriren.common.SuitAbilities;
import com.ralriren.common.SuitActions;
import com.ralriren.common.SuitDodge;
import com.ralriren.common.TightGrip;
import com.ralriren.common.Warhead;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Subclasses {
    public static final String KNIGHT = "ralriren:knight_subclass";
    public static final String NINJA = "ralriren:ninja_subclass";
    public static final String SHADOW = "ralriren:shadow_subclass";
    /**
     * Length of a switch in player ticks. equip() stores 100, and tick() stores 99, 98 and so on,
     * finishing on the 100th tick, when the stored value is 1 and the new value reaches 0.
     */
    public static final int FORM = 100;
    /**
     * The Subclasses child is created with Version 1 on the first read. Because it is then present
     * in the bond data, writes into the returned tag are kept.
     */
    public static CompoundTag data(Player player) { CompoundTag d = Bonding.data(player); if (!d.m_128425_("Subclasses", 10)) { CompoundTag c = new CompoundTag(); c.m_128405_("Version", 1); d.m_128365_("Subclasses", c); } return d.m_128469_("Subclasses"); }
    /**
     * Returns null both for unknown ids and for nodes that are not subclasses, so callers treat
     * either one as not owned.
     */
    public static SkillDefinitions.Node definition(Player player, String id) { SkillDefinitions.Node node = SkillDefinitions.forPlayer(player).get(id); return node != null && node.isSubclass() ? node : null; }
    public static boolean owned(Player player, String id) { return definition(player, id) != null && (data(player).m_128469_("Unlocked").m_128471_(id) || SkillProgress.ranks(player).m_128451_(id) > 0); }
    /**
     * Calls refreshGrants right after the flag is set, so the granted skills of the new subclass
     * get rank 1 at once.
     */
    public static void unlocked(Player player, String id) { CompoundTag d = data(player); if(!d.m_128425_("Unlocked",10)) d.m_128365_("Unlocked",new CompoundTag()); d.m_128469_("Unlocked").m_128379_(id,true); refreshGrants(player); }
    /**
     * The PaidSkills flag set here is what lets migratePaidSkills keep bought Shadow Walk ranks.
     */
    public static void recordPurchase(Player player, String id) {
        CompoundTag data = data(player);
        if (!data.m_128425_("PaidSkills", 10)) data.m_128365_("PaidSkills", new CompoundTag());
        data.m_128469_("PaidSkills").m_128379_(id, true);
    }
    // One-time removal of Shadow Walk ranks that were not bought, when Shadow Walk is not a granted skill.
    public static void migratePaidSkills(Player player) {
        // Runs on the server side only.
        if (player.m_9236_().f_46443_) return;
        SkillDefinitions.Node node = SkillDefinitions.forPlayer(player).get("ralriren:shadow_walk");
        if (node == null || node.granted()) return;
        CompoundTag store = data(player);
        if (store.m_128451_("ShadowWalkPurchaseVersion") >= 1) return;
        // The version stamp is written before the paid check, so the migration runs once per
        // player even when nothing is removed.
        store.m_128405_("ShadowWalkPurchaseVersion", 1);
        if (store.m_128469_("PaidSkills").m_128471_("ralriren:shadow_walk")) return;
        // Ownership is read before removal so the client is resynced only when ranks really
        // disappeared.
        boolean wasOwned = SkillProgress.ranks(player).m_128441_("ralriren:shadow_walk");
        SkillProgress.ranks(player).m_128473_("ralriren:shadow_walk");
        if (player instanceof ServerPlayer sp) {
            if (Bonding.data(player).m_128451_("ShadowWalkTicks") > 0) ShadowWalk.stop(sp);
            else if (wasOwned) SpawnNetwork.broadcastBond(sp);
        }
    }
    /**
     * Raises each granted node whose subclass is owned to at least rank 1: rank 0 becomes 1 and
     * rank 3 stays 3. Grants of subclasses no longer owned are left in place.
     */
    public static void refreshGrants(Player player) {
        migratePaidSkills(player);
        for (SkillDefinitions.Node n : SkillDefinitions.forPlayer(player).values()) if(n.granted()&&owned(player,n.subclass())) SkillProgress.ranks(player).m_128405_(n.id(),Math.max(1,SkillProgress.ranks(player).m_128451_(n.id())));
    }
    /**
     * A stored id that is no longer owned reads as "", the base state with no subclass.
     */
    public static String equipped(Player player) { String s=data(player).m_128461_("Equipped"); return owned(player,s)?s:""; }
    public static boolean changing(Player player) { return Bonding.data(player).m_128451_("SubclassRemaining") > 0; }
    /**
     * False for the whole switch, even for the target subclass, because equipped() keeps the old
     * id until finish().
     */
    public static boolean active(Player player,String id) { return Bonding.active(player)&&player.m_6084_()&&!player.m_5833_()&&!changing(player)&&equipped(player).equals(id); }
    public static String defaultSuit(Player p,String id){var n=definition(p,id);return n==null?"ralriren:classic_suit":n.defaultSuit();}
    /**
     * True when the subclass has no definition, when its compatibility list is empty, when the
     * suit is its default suit, or when the suit is listed.
     */
    public static boolean compatible(Player p,String sub,String suit){var n=definition(p,sub);return n==null||n.compatibleCosmetics().isEmpty()||n.defaultSuit().equals(suit)||n.compatibleCosmetics().contains(suit);}
    /**
     * With no subclass equipped, both methods use the base AbilityLoadouts tag in the bond data.
     * Otherwise they use the entry under Loadouts keyed by the subclass id, which saveLoadout
     * creates when it is missing.
     */
    public static CompoundTag loadout(Player p){String s=equipped(p);return s.isEmpty()?Bonding.data(p).m_128469_("AbilityLoadouts"):data(p).m_128469_("Loadouts").m_128469_(s);} public static void saveLoadout(Player p,CompoundTag v){String s=equipped(p);if(s.isEmpty())Bonding.data(p).m_128365_("AbilityLoadouts",v);else{CompoundTag d=data(p);if(!d.m_128425_("Loadouts",10))d.m_128365_("Loadouts",new CompoundTag());d.m_128469_("Loadouts").m_128365_(s,v);}}
    /**
     * Slot tags are keyed by the equipped id, with "" for the base state, and both levels are
     * created on demand.
     */
    public static CompoundTag slots(Player p){String s=equipped(p);CompoundTag d=data(p);if(!d.m_128425_("Slots",10))d.m_128365_("Slots",new CompoundTag());CompoundTag m=d.m_128469_("Slots");if(!m.m_128425_(s,10))m.m_128365_(s,new CompoundTag());return m.m_128469_(s);} 
    /**
     * Refuses while any busy, locked or mid-action state holds, when the caller's definition
     * revision differs, when the id is not owned ("" stays allowed and means unequip), when it is
     * already equipped, or when the target's default suit is not an available catalog entry of
     * category suit. The first equip of a subclass copies the current loadout into it. Only the
     * pending fields and the countdown are set here, and finish() commits them.
     */
    public static boolean equip(ServerPlayer p,String id,String revision){if(Warhead.active(p)||Interrogated.active(p)||!SkillDefinitions.revision().equals(revision)||!Bonding.active(p)||!p.m_6084_()||p.m_5833_()||p.m_5803_()||p.m_20159_()||changing(p)||ShadowWalk.active(p)||BattleMode.engaged(p)||Cocoon.active(p)||StaggeredEffect.locked(p)||Rooted.locked(p)||AbilityCharge.active(p)||Fury.active(p)||NecroAttacks.busy(p)||SuitDodge.active(p)||ChainPull.active(p)||TightGrip.active(p)||Bonding.data(p).m_128451_("ShadowStepTransit")>0||p.m_6117_()||SuitActions.currentAction(p.m_20148_())!=SuitActions.Action.NONE)return false;if(!id.isEmpty()&&!owned(p,id)||equipped(p).equals(id))return false;var entry=CosmeticCatalog.entries(p).get(defaultSuit(p,id));if(entry==null||!entry.available()||!entry.category().equals("suit"))return false;if(!id.isEmpty()&&!data(p).m_128469_("Loadouts").m_128425_(id,10)){CompoundTag current=loadout(p).m_6426_();CompoundTag d=data(p);if(!d.m_128425_("Loadouts",10))d.m_128365_("Loadouts",new CompoundTag());d.m_128469_("Loadouts").m_128365_(id,current);}SuitAbilities.clearTransient(p);CompoundTag bond=Bonding.data(p);bond.m_128359_("SubclassFromSuit",Cosmetics.selected(p,"suit").id());bond.m_128359_("SubclassPending",id);bond.m_128359_("SubclassToSuit",Cosmetics.resolveSuit(p,id).id());bond.m_128405_("SubclassRemaining",FORM);CapeAxe.restore(p);SuitActions.interrupt(p);AbilityLoadouts.reconcile(p);SkillEffects.maintain(p);SpawnNetwork.broadcastBond(p);return true;} 
    /**
     * Works on a raw bond tag. It commits the pending id only while the countdown is positive and
     * always clears the four switch keys. It puts the Subclasses child back after writing so the
     * commit also holds when that child was missing.
     */
    public static void settleTag(CompoundTag bond){if(bond.m_128451_("SubclassRemaining")>0){CompoundTag d=bond.m_128469_("Subclasses");d.m_128359_("Equipped",bond.m_128461_("SubclassPending"));bond.m_128365_("Subclasses",d);}bond.m_128473_("SubclassRemaining");bond.m_128473_("SubclassFromSuit");bond.m_128473_("SubclassToSuit");bond.m_128473_("SubclassPending");}
    /**
     * Does nothing when no switch is running, which lets the login, logout and dimension handlers
     * call it safely. Effects and loadouts are reconciled after settleTag so they see the new
     * equipped id. Ids without a milestone fire no progress event.
     */
    public static void finish(ServerPlayer p){if(!changing(p))return;settleTag(Bonding.data(p));SkillEffects.maintain(p);SuitAbilities.maintainAttributes(p);AbilityLoadouts.reconcile(p);String e=Subclasses.equipped(p);String milestone=switch(e){case KNIGHT->"knight";case NINJA->"ninja";case SHADOW->"shadow";default->"";};if(!milestone.isEmpty())CoreProgress.event(p,milestone);SpawnNetwork.broadcastBond(p);} 
    /**
     * Runs in the END phase on the server only. A lost bond or death completes the switch at once
     * instead of cancelling it. Clients are resynced at remaining values 90, 80 and so on down to
     * 10, which is 9 broadcasts per switch besides those of equip and finish.
     */
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){if(e.phase!=TickEvent.Phase.END||!(e.player instanceof ServerPlayer p)||!changing(p))return;if(!Bonding.active(p)||!p.m_6084_()){finish(p);return;}CompoundTag b=Bonding.data(p);int r=b.m_128451_("SubclassRemaining")-1;if(r<=0){finish(p);return;}b.m_128405_("SubclassRemaining",r);if(r%10==0)SpawnNetwork.broadcastBond(p);} 
    /**
     * On login, grants are refreshed before any half-done switch is settled.
     */
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e){if(e.getEntity()instanceof ServerPlayer p){refreshGrants(p);finish(p);}} @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e){if(e.getEntity()instanceof ServerPlayer p)finish(p);} @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e){if(e.getEntity()instanceof ServerPlayer p)finish(p);} 
}
