/*
 * Immobilises mobs for a player in two modes: a single hostage picked by request, and a group
 * bound at once by bindBattlefield. Binding writes the owner UUID, the mode and the mob's earlier
 * flags and position into the mob's persistent data. The player's bond data keeps the countdowns:
 * HostageTicks and HostageSawTicks for the single hostage, and a BATTLEFIELD list of per-mob Hold
 * and Saw entries. Each server player tick counts these down, then either releases the mob or runs
 * a saw phase that ends in finish. Mob ticks re-check ownership from the mob's side, and login,
 * logout, dimension change, clone and death call stop.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Hostage {
    /**
     * Loadout id checked by eligible; a player without it in AbilityLoadouts cannot request a
     * single hostage.
     */
    public static final String ID = "ralriren:hostage";

    /**
     * Search radius for request; candidates are also limited to RANGE squared (144) by m_20280_,
     * which trims the inflated box to a sphere.
     */
    private static final double RANGE = 12.0;
    /**
     * Key in the player's bond data for the battlefield list; each entry carries UUID, Entity,
     * Hold and Saw.
     */
    public static final String BATTLEFIELD = "BattlefieldHostages";
    /**
     * Hold length in player ticks for both modes; each tick subtracts one, and the decision is
     * made when the count reaches 1.
     */
    public static final int HOLD = 200;
    /**
     * Saw phase length in ticks; with a sound when the counter is a multiple of 6, a run from 36
     * sounds at 36, 30, 24, 18, 12 and 6.
     */
    public static final int SAW = 36;
    /**
     * Ticks that stopSingle and clearCopied put on HostageCooldown; request refuses while it is
     * above zero.
     */
    public static final int COOLDOWN = 600;
    // Cached set of bound victim UUIDs, rebuilt whenever the player's binding list changes
    private record BindingIndex(ListTag entries, int size, Set<UUID> victims) {}
    /**
     * Per-player victim cache for containsBinding; weak keys let an entry go once its Player
     * object is no longer referenced elsewhere.
     */
    private static final Map<Player, BindingIndex> INDICES = new WeakHashMap<>();
    private Hostage() {
    }

    /**
     * True through both the hold and the saw phase, since either counter being positive keeps the
     * single hostage running.
     */
    public static boolean active(Player p) {
        CompoundTag t = Bonding.data(p);
        return t.m_128451_("HostageTicks") > 0 || t.m_128451_("HostageSawTicks") > 0;
    }

    public static boolean battlefieldActive(Player p) {
        // Needs the list key to exist with the expected tag type and at least one entry.
        return Bonding.data(p).m_128425_(BATTLEFIELD, 9) && !bindings(p).isEmpty();
    }

    public static boolean held(Entity e) {
        // Matches any mob carrying an owner UUID, whatever the owner or mode; used to cancel
        // knockback and attacks and to keep held mobs out of new binds.
        return e instanceof Mob m && m.getPersistentData().m_128403_("SpawnHostageOwner");
    }

    /**
     * Checks the mob's own flags first and only then consults the player's cached binding set.
     */
    public static boolean battlefieldHeld(Player p, Mob mob) {
        CompoundTag tag = mob.getPersistentData();
        return tag.m_128471_("SpawnHostageBattlefield")
                && tag.m_128403_("SpawnHostageOwner")
                && tag.m_128342_("SpawnHostageOwner").equals(p.m_20148_())
                && containsBinding(p, mob);
    }

    private static ListTag bindings(Player p) {
        return Bonding.data(p).m_128437_(BATTLEFIELD, 10);
    }

    /**
     * The cache is rebuilt when the list object differs from the cached one or its size changed,
     * as after bindBattlefield appends or tickBattlefield removes entries; rows lacking a UUID are
     * skipped.
     */
    private static boolean containsBinding(Player p, Mob mob) {
        ListTag list = bindings(p);
        if (list.isEmpty()) return false;
        BindingIndex index = INDICES.get(p);
        if (index == null || index.entries() != list || index.size() != list.size()) {
            Set<UUID> victims = new HashSet<>();
            for (Tag entry : list) {
                if (entry instanceof CompoundTag row && row.m_128403_("UUID")) {
                    victims.add(row.m_128342_("UUID"));
                }
            }
            index = new BindingIndex(list, list.size(), victims);
            INDICES.put(p, index);
        }
        return index.victims().contains(mob.m_20148_());
    }

    /**
     * Filters candidates for both modes: the mob must not already be held by any player, carried,
     * gripped, interrogated or sawing, and a tamable whose m_21805_ matches the player's UUID is
     * excluded.
     */
    private static boolean target(ServerPlayer p, Mob m) {
        return m.m_6084_() && !m.m_213877_() && m.m_6087_() && m.m_6097_()
                && !m.m_7307_(p) && !m.m_20159_() && !m.m_20160_()
                && !held(m) && !Ambush.carrying(m) && !TightGrip.controlledMovement(m)
                && !Interrogated.held(m)
                && !m.getPersistentData().m_128403_("SpawnInterrogateOwner")
                && m.getPersistentData().m_128451_("SpawnSawTicks") == 0
                && !(m instanceof TamableAnimal tame && p.m_20148_().equals(tame.m_21805_()));
    }

    /**
     * Re-checked every tick by tickPlayer, so leaving the CLOAK suit mode, losing the skill or
     * loadout entry, or starting any listed ability ends the single hold.
     */
    private static boolean eligible(ServerPlayer p) {
        return !Interrogated.active(p) &&
                Bonding.active(p) && p.m_6084_() && !p.m_213877_() && !p.m_5833_() && !p.m_5803_()
                && !p.m_20159_() && SuitModes.current(p) == SuitModes.CLOAK
                && !CapeAxe.consumed(p) && !CapeShield.active(p) && !Cocoon.active(p) && !Rooted.locked(p) && !BattleMode.engaged(p) && !Ambush.active(p)
                && SkillProgress.has(p, "hostage") && AbilityLoadouts.contains(p, ID);
    }

    /**
     * Also checked each tick by tickBattlefield and heldTick, so leaving the knight subclass
     * releases every battlefield mob.
     */
    private static boolean battlefieldEligible(ServerPlayer p) {
        return Subclasses.active(p, "ralriren:knight_subclass")
                && !p.m_213877_() && !p.m_5803_() && !p.m_20159_()
                && SkillProgress.has(p, "battlefield_control")
                && AbilityLoadouts.contains(p, "ralriren:battlefield_control");
    }

    /**
     * Saves the mob's own m_21525_ and m_20068_ values and its position before overriding them, so
     * free can restore what it had and anchor can reuse the position.
     */
    private static void bind(ServerPlayer p, Mob mob, boolean battlefield) {
        CompoundTag held = mob.getPersistentData();
        held.m_128362_("SpawnHostageOwner", p.m_20148_());
        held.m_128379_("SpawnHostageBattlefield", battlefield);
        held.m_128379_("SpawnHostageNoAi", mob.m_21525_());
        held.m_128379_("SpawnHostageNoGravity", mob.m_20068_());
        held.m_128347_("SpawnHostageX", mob.m_20185_());
        held.m_128347_("SpawnHostageY", mob.m_20186_());
        held.m_128347_("SpawnHostageZ", mob.m_20189_());
        mob.m_21557_(true);
        mob.m_20242_(true);
        anchor(mob);
    }

    public static int bindBattlefield(ServerPlayer p) {
        // Works only while Fury is active in battlefield form; returns the number of mobs newly
        // bound, 0 when refused.
        if (!Fury.active(p) || !Fury.isBattlefield(p) || !battlefieldEligible(p)) return 0;
        // New entries are appended to any existing list; target() rejects mobs that are already
        // held, so bound mobs are not added again.
        ListTag list = bindings(p);
        int count = 0;
        Vec3 eye = p.m_146892_();
        for (Mob mob : p.m_284548_().m_6443_(Mob.class, p.m_20191_().m_82400_(15.0),
                m -> Fury.battlefieldTarget(p, m) && target(p, m))) {
            // 225 is 15 squared: the inflated box is a cube, and this drops mobs in its corners
            // that lie beyond 15 by m_20280_.
            if (p.m_20280_(mob) > 225.0) continue;
            // A ray from the player's eye to the centre of the mob's box must hit no block
            // collider (result MISS) for the mob to be bound.
            if (p.m_9236_().m_45547_(new ClipContext(eye, mob.m_20191_().m_82399_(), ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS) {
                bind(p, mob, true);
                CompoundTag entry = new CompoundTag();
                entry.m_128362_("UUID", mob.m_20148_());
                entry.m_128405_("Entity", mob.m_19879_());
                entry.m_128405_("Hold", HOLD);
                entry.m_128405_("Saw", 0);
                list.add(entry);
                count++;
            }
        }
        // Stores the list under BATTLEFIELD only when it holds something; with nothing bound, the
        // player's data is left as it was.
        if (!list.isEmpty()) Bonding.data(p).m_128365_(BATTLEFIELD, list);
        if (count > 0) AbilitySounds.play(p, 23, 0.72F);
        return count;
    }

    /**
     * Returns false with no side effects when the player is ineligible, already holding, cooling
     * down or short of necroplasm; otherwise binds the nearest valid mob.
     */
    public static boolean request(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        int cost = BattleMode.attackCost(p, 10);
        // cost is the BattleMode-adjusted price of a base 10, and it is subtracted only after a
        // target is found.
        if (!eligible(p) || active(p) || t.m_128451_("HostageCooldown") > 0 || SuitModes.necroplasm(p) < cost) return false;

        List<Mob> nearby = p.m_284548_().m_6443_(Mob.class, p.m_20191_().m_82400_(RANGE),
                m -> target(p, m) && p.m_20280_(m) <= RANGE * RANGE && p.m_142582_(m));
        if (nearby.isEmpty()) return false;
        Mob mob = nearby.stream().min(Comparator.comparingDouble(p::m_20280_)).orElseThrow();

        // Reveal, disguise stop and action interrupt happen only once the request is known to
        // succeed.
        SuitAbilities.reveal(p);
        Disguise.stop(p);
        SuitActions.interrupt(p);
        t.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost);
        t.m_128362_("HostageTarget", mob.m_20148_());
        t.m_128405_("HostageEntity", mob.m_19879_());
        // Starts the hold at HOLD with the saw counter cleared; tickPlayer counts both down.
        t.m_128405_("HostageTicks", HOLD);
        t.m_128405_("HostageSawTicks", 0);
        bind(p, mob, false);
        AbilitySounds.play(p, 23, 0.72F);
        SpawnNetwork.broadcastBond(p);
        return true;
    }

    private static Mob victim(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        return t.m_128403_("HostageTarget") ? victim(p, t, "HostageTarget") : null;
    }

    /**
     * Resolves the stored UUID in the player's level; returns null if the key is missing, nothing
     * is found or the entity is not a Mob.
     */
    private static Mob victim(ServerPlayer p, CompoundTag entry, String key) {
        if (!entry.m_128403_(key)) return null;
        Entity e =p.m_284548_().m_8791_(entry.m_128342_(key));
        return e instanceof Mob m ? m : null;
    }

    /**
     * Null-safe; requiring the mode flag to match keeps the single and battlefield paths from
     * freeing each other's mobs.
     */
    private static boolean owns(ServerPlayer p, Mob mob, boolean battlefield) {
        if (mob == null) return false;
        CompoundTag tag = mob.getPersistentData();
        return tag.m_128403_("SpawnHostageOwner")
                && tag.m_128342_("SpawnHostageOwner").equals(p.m_20148_())
                && tag.m_128471_("SpawnHostageBattlefield") == battlefield;
    }

    /**
     * Stops the mob's navigation, resets its motion and f_19789_, and puts it back at the
     * SpawnHostageX/Y/Z position saved by bind; called every tick from both the player side and
     * the mob side.
     */
    private static void anchor(Mob mob) {
        CompoundTag tag = mob.getPersistentData();
        mob.m_21573_().m_26573_();
        mob.m_20256_(Vec3.f_82478_);
        mob.f_19789_ = 0.0F;
        mob.m_6034_(tag.m_128459_("SpawnHostageX"), tag.m_128459_("SpawnHostageY"), tag.m_128459_("SpawnHostageZ"));
    }

    /**
     * Returns early for a mob without an owner key, so a second call, as after stopSingle then
     * finish, does nothing; removing all seven keys makes held() false.
     */
    private static void free(Mob mob) {
        CompoundTag t = mob.getPersistentData();
        if (!t.m_128403_("SpawnHostageOwner")) return;
        mob.m_21557_(t.m_128471_("SpawnHostageNoAi"));
        mob.m_20242_(t.m_128471_("SpawnHostageNoGravity"));
        mob.m_20256_(Vec3.f_82478_);
        mob.f_19789_ = 0.0F;
        for (String key : new String[]{"SpawnHostageOwner", "SpawnHostageBattlefield", "SpawnHostageNoAi",
                "SpawnHostageNoGravity", "SpawnHostageX", "SpawnHostageY", "SpawnHostageZ"}) t.m_128473_(key);
    }

    /**
     * Once past the guard, it applies the full cooldown whether the hold ran out, failed a check
     * or was stopped by logout or death.
     */
    private static void stopSingle(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        if (!active(p) && !t.m_128403_("HostageTarget")) return;
        Mob mob = victim(p);
        if (owns(p, mob, false)) free(mob);
        t.m_128405_("HostageTicks", 0);
        t.m_128405_("HostageSawTicks", 0);
        t.m_128473_("HostageTarget");
        t.m_128405_("HostageEntity", 0);
        t.m_128405_("HostageCooldown", COOLDOWN);
        t.m_128405_("HostageCooldownDuration", COOLDOWN);
        SpawnNetwork.broadcastBond(p);
    }

    /**
     * Frees each listed mob this player owns in battlefield mode, then drops the list, its sync
     * counter and the cached victim set; no cooldown is set.
     */
    public static void stopBattlefield(ServerPlayer p) {
        ListTag list = bindings(p);
        if (list.isEmpty()) return;
        for (int i = 0; i < list.size(); i++) {
            Mob mob = victim(p, list.m_128728_(i), "UUID");
            if (owns(p, mob, true)) free(mob);
        }
        Bonding.data(p).m_128473_(BATTLEFIELD);
        Bonding.data(p).m_128473_("BattlefieldHostageSync");
        INDICES.remove(p);
        SpawnNetwork.broadcastBond(p);
    }

    public static void stop(ServerPlayer p) {
        stopSingle(p);
        stopBattlefield(p);
    }

    /**
     * Resets a bond tag that may have been copied to a new player entity: a single hold in
     * progress becomes a full cooldown, and every hold and battlefield key is cleared.
     */
    public static void clearCopied(CompoundTag tag) {
        if (tag.m_128451_("HostageTicks") > 0 || tag.m_128451_("HostageSawTicks") > 0) {
            tag.m_128405_("HostageCooldown", COOLDOWN);
            tag.m_128405_("HostageCooldownDuration", COOLDOWN);
        }
        tag.m_128405_("HostageTicks", 0);
        tag.m_128405_("HostageSawTicks", 0);
        tag.m_128405_("HostageEntity", 0);
        tag.m_128473_("HostageTarget");
        tag.m_128473_(BATTLEFIELD);
        tag.m_128473_("BattlefieldHostageSync");
    }

    /**
     * Releases the mob first, resets f_19802_, then passes SpiritRelics.hit max(100, m_21233_() *
     * 10), for example 200 for a value of 20 and 100 for 4; m_6074_ follows if the mob still
     * passes m_6084_.
     */
    private static void finish(ServerPlayer p, Mob mob) {
        free(mob);
        mob.f_19802_ = 0;
        SpiritRelics.hit(p, mob, p.m_269291_().m_269075_(p), Math.max(100F, mob.m_21233_() * 10F));
        if (mob.m_6084_()) mob.m_6074_();
    }

    /**
     * Advances each battlefield entry by one tick; iterating from the end lets list.remove(i) run
     * without skipping the next entry.
     */
    private static void tickBattlefield(ServerPlayer p) {
        if (!Bonding.data(p).m_128425_(BATTLEFIELD, 9)) return;
        ListTag list = bindings(p);
        if (list.isEmpty()) return;
        if (!battlefieldEligible(p)) {
            stopBattlefield(p);
            return;
        }
        boolean changed = false, sound = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            CompoundTag entry = list.m_128728_(i);
            Mob mob = victim(p, entry, "UUID");
            // Drops entries whose mob is missing, no longer owned in battlefield mode, fails
            // m_6084_, passes m_213877_ or sits in another level, and frees the mob only if it is
            // still owned.
            if (!owns(p, mob, true) || !mob.m_6084_() || mob.m_213877_() || mob.m_9236_() != p.m_9236_()) {
                if (owns(p, mob, true)) free(mob);
                list.remove(i);
                changed = true;
                continue;
            }
            anchor(mob);
            int hold = entry.m_128451_("Hold");
            int saw = entry.m_128451_("Saw");
            // Each entry counts Hold down to 1, then enters a saw phase or is released, then
            // counts Saw down to 1, then finishes; entries start with Saw 0, so the last branch is
            // reached only after Hold is 0.
            if (hold > 1) {
                entry.m_128405_("Hold", hold - 1);
            } else if (hold == 1) {
                entry.m_128405_("Hold", 0);
                // Under 5.0 on m_21223_(), the entry enters the saw phase; otherwise the mob is
                // released at once.
                if (mob.m_21223_() < 5.0F) {
                    entry.m_128405_("Saw", SAW);
                    changed = sound = true;
                } else {
                    free(mob);
                    list.remove(i);
                    changed = true;
                }
            } else if (saw > 1) {
                entry.m_128405_("Saw", saw - 1);
                if (saw % 6 == 0) sound = true;
            } else {
                finish(p, mob);
                list.remove(i);
                changed = true;
            }
        }
        CompoundTag tag = Bonding.data(p);
        // BattlefieldHostageSync cycles 0 to 9: a stored 9 becomes sync 10, is saved as 0 and
        // forces a broadcast, so clients get an update at least every tenth tick.
        int sync = tag.m_128451_("BattlefieldHostageSync") + 1;
        // An emptied list removes the key, the counter and the cache entry, so battlefieldActive
        // reads false.
        if (list.isEmpty()) {
            tag.m_128473_(BATTLEFIELD);
            tag.m_128473_("BattlefieldHostageSync");
            INDICES.remove(p);
        } else {
            tag.m_128365_(BATTLEFIELD, list);
            tag.m_128405_("BattlefieldHostageSync", sync % 10);
        }
        if (sound) {
            p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.7F, 0.7F);
        }
        if (changed || sync >= 10) {
            SpawnNetwork.broadcastBond(p);
        }
    }

    /**
     * The cooldown is counted first, the battlefield list advances independently, and the single
     * hold runs only while active().
     */
    public static void tickPlayer(ServerPlayer p) {
        CompoundTag t = Bonding.data(p);
        int cd = t.m_128451_("HostageCooldown");
        if (cd > 0) {
            t.m_128405_("HostageCooldown", cd - 1);
        }
        tickBattlefield(p);
        if (!active(p)) {
            return;
        }
        
        Mob mob = victim(p);
        // Any failed check ends the hold through stopSingle, which frees the mob if it is still
        // owned and starts the cooldown.
        if (!eligible(p) || mob == null || !mob.m_6084_() || mob.m_213877_() || mob.m_9236_() != p.m_9236_() || !owns(p, mob, false)) {
            stopSingle(p);
            return;
        }
        
        anchor(mob);
        int remain = t.m_128451_("HostageTicks");
        // Starting from 200, this branch runs until the count reaches 1; the next tick decides
        // between the saw phase and release.
        if (remain > 1) {
            t.m_128405_("HostageTicks", remain - 1);
            return;
        }
        
        if (remain == 1) {
            t.m_128405_("HostageTicks", 0);
            // Under 5.0 on m_21223_(), the 36-tick saw phase starts with a sound; otherwise the
            // mob is let go and the cooldown starts.
            if (mob.m_21223_() < 5.0F) {
                t.m_128405_("HostageSawTicks", SAW);
                SpawnNetwork.broadcastBond(p);
                p.m_9236_().m_5594_(null, mob.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 1.0F, 0.55F);
            } else {
                stopSingle(p);
            }
            return;
        }
        
        // remain is at most 0 here, so active() guarantees a positive saw counter.
        int saw = t.m_128451_("HostageSawTicks");
        if (saw > 1) {
            t.m_128405_("HostageSawTicks", saw - 1);
            // Pitch rises with progress: 0.65 at saw 36, up to 0.65 + 30 * 0.025 = 1.4 at saw 6.
            if (saw % 6 == 0) {
                p.m_9236_().m_5594_(null, mob.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.7F, 0.65F + (SAW - saw) * 0.025F);
            }
        } else {
            // stopSingle runs before finish so the cooldown and cleared target are in place;
            // finish's own free is then a no-op.
            stopSingle(p);
            finish(p, mob);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // Runs in the END phase and only for server players.
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
    }

    @SubscribeEvent
    public static void heldTick(LivingEvent.LivingTickEvent e) {
        // Checks every held mob on its own tick, skipped when the level's f_46443_ is set; a mob
        // is freed when its owner is not found as a ServerPlayer in this level or no longer backs
        // the bind.
        if (!(e.getEntity() instanceof Mob m) || m.m_9236_().f_46443_ || !held(m)) return;
        CompoundTag tag = m.getPersistentData();
        Player owner = m.m_9236_().m_46003_(tag.m_128342_("SpawnHostageOwner"));
        boolean valid = false;
        if (owner instanceof ServerPlayer p) {
            if (tag.m_128471_("SpawnHostageBattlefield")) {
                // Battlefield mobs stay held only while the owner keeps battlefieldEligible and
                // the cached list still holds the mob's UUID.
                valid = battlefieldEligible(p) && containsBinding(p, m);
            } else {
                // A single hostage needs a running hold whose HostageTarget is this mob's UUID.
                valid = active(p) && Bonding.data(p).m_128403_("HostageTarget")
                    && Bonding.data(p).m_128342_("HostageTarget").equals(m.m_20148_());
            }
        }
        if (!valid) {
            free(m);
            return;
        }
        anchor(m);
    }

    @SubscribeEvent
    public static void knockback(LivingKnockBackEvent e) {
        if (held(e.getEntity())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void attack(LivingAttackEvent e) {
        // Attacks whose source entity (m_7639_) is a held mob are cancelled.
        if (e.getSource().m_7639_() != null && held(e.getSource().m_7639_())) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            // Stops first, then wipes hostage keys left in the bond data from an earlier session.
            stop(p);
            clearCopied(Bonding.data(p));
        }
    }

    /**
     * LOWEST priority makes this run after Clone handlers of higher priority; the old entity's
     * hostages are released and the new entity's copied bond data is reset.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone e) {
        if (e.getOriginal() instanceof ServerPlayer old) stop(old);
        clearCopied(Bonding.data(e.getEntity()));
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }
}
