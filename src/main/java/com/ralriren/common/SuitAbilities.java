/*
 * Runs the suit's server-side abilities for bonded players: attribute bonuses, a healing pulse,
 * gliding with a boost, and a wall-hugging camouflage. The player tick event drives tickPlayer,
 * which keeps all ability state in the bond tag from Bonding.data and calls
 * SpawnNetwork.broadcastBond only when something visible changed. The static HIDDEN set holds
 * players whose camouflage is complete, and the mob targeting, visibility and tick handlers read
 * it to make mobs lose and refuse hidden players. Interaction events reveal the player, or cancel
 * the action while Interrogated or NecroIncinerate is active. Death, logout and dimension change
 * clear transient state, and clearCopiedTransient resets a copied tag.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillEffects;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;
import com.ralriren.treasure.SpiritRelics;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class SuitAbilities {
    /**
     * CAMO_TICKS is how many qualifying ticks camouflage needs to complete, and REVEAL_DELAY is
     * how many ticks a reveal blocks a new attempt. HEAL_INTERVAL is the number of ticks between
     * heal pulses. HEAL_COST is the base Necroplasm price, which always passes through
     * BattleMode.attackCost before use.
     */
    public static final int CAMO_TICKS = 20, REVEAL_DELAY = 10, HEAL_INTERVAL = 20,
            HEAL_COST = 7;
    /**
     * Health passed to the heal call on each pulse.
     */
    public static final float HEAL_AMOUNT = 2f;
    // An ability still has to be learned before it can be used.
    private static boolean learned(Player p, String effect) { return SkillProgress.has(p,
            effect); }
    /**
     * Fixed ids let modifier() find the same modifier on every call, so the bonus is added once
     * and can be removed by id. The two ids differ, so the fist and cloak bonuses are tracked
     * independently.
     */
    private static final UUID FIST_ID = UUID.fromString(
            "449b222e-3124-4a4a-9a6c-1a45c27f0601");
    private static final UUID CLOAK_ARMOR_ID = UUID.fromString(
            "449b222e-3124-4a4a-9a6c-1a45c27f0602");
    // Players whose camouflage is complete; mobs are only swept while someone
    // is hidden.
    private static final Set<UUID> HIDDEN = new HashSet<>();
    /**
     * All members are static; the class is never instantiated.
     */
    private SuitAbilities() {}

    /**
     * Base gate for every ability: the player is bonded, not in NoHandsCanHold or ShadowWalk, and
     * passes four player-state checks. When it fails, tickPlayer clears all transient ability
     * state.
     */
    private static boolean usable(Player p) {
        return !NoHandsCanHold.active(p) && !ShadowWalk.active(p) && Bonding.active(p) && p.m_6084_()
                && !p.m_213877_() && !p.m_5833_() && !p.m_5803_();
    }

    /**
     * Gliding and camouflage both require this, so leaving cloak mode, or entering cocoon, battle,
     * shield or consumed-axe states, ends them on the next tick.
     */
    public static boolean cloak(Player p) {
        return usable(p) && !Cocoon.active(p) && !BattleMode.engaged(p)
                && !CapeShield.active(p) && !CapeAxe.consumed(p)
                && SuitModes.current(p) == SuitModes.CLOAK;
    }

    /**
     * A stored flag only counts while its gate still holds, so a stale true left in the tag has no
     * effect.
     */
    public static boolean camouflaged(Player p) { return cloak(p) && Bonding.data(p).m_128471_("Camouflaged"); }
    public static boolean healing(Player p) { return usable(p) && Bonding.data(p).m_128471_("Healing"); }
    public static boolean gliding(Player p) { return cloak(p) && Bonding.data(p).m_128471_("Gliding"); }
    /**
     * Clamps the stored value into 0..CAMO_TICKS, so a missing key reads 0 and a stored 35 reads
     * 20.
     */
    public static int camouflageProgress(Player p) { return Math.max(0, Math.min(CAMO_TICKS, Bonding.data(p).m_128451_("CamoProgress"))); }

    /**
     * Called each tick and again on equipment change, attack, death and mode change so the bonuses
     * follow current state; modifier() makes repeated calls harmless.
     */
    public static void maintainAttributes(ServerPlayer p) {
        boolean active = usable(p);
        // The +5 bonus also needs default mode, the learned fist_base skill and the held-item
        // check.
        modifier(p, Attributes.f_22281_, FIST_ID, 5,
                active && learned(p, "fist_base")
                && SuitModes.current(p) == SuitModes.DEFAULT && p.m_21205_().m_41619_());
        // +3 armor while cloaked, once the cloak mode is learned.
        modifier(p, Attributes.f_22284_, CLOAK_ARMOR_ID, 3,
                active && !CapeAxe.consumed(p) && learned(p, "cloak_mode")
                && SuitModes.current(p) == SuitModes.CLOAK);
    }

    /**
     * Adds an ADDITION modifier only when none with this id exists, and removes it by id when
     * disabled, so bonuses never stack. A player lacking the attribute is skipped.
     */
    private static void modifier(Player p, Attribute attribute, UUID id, double amount, boolean enabled) {
        AttributeInstance value = p.m_21051_(attribute); if (value == null) return;
        if (enabled && value.m_22111_(id) == null) value.m_22118_(new AttributeModifier(id, "Hellspawn mode", amount, AttributeModifier.Operation.ADDITION));
        else if (!enabled) value.m_22120_(id);
    }

    /**
     * A glide continues only while learned, flagged under cloak, the player-state check holds and
     * flightEnvironment passes.
     */
    public static boolean canMaintainGlide(Player p) { return learned(p, "glide") && gliding(p) && p.m_21255_() && flightEnvironment(p); }
    /**
     * Seven negated checks, including one mob effect and an abilities flag; any one being true
     * blocks starting or keeping a glide.
     */
    private static boolean flightEnvironment(Player p) {
        return !p.m_20096_()
                && !p.m_20159_() && !p.m_6147_() && !p.m_20072_()
                && !p.m_20077_() && !p.m_21023_(MobEffects.f_19620_) && !p.m_150110_().f_35935_;
    }
    /**
     * Starting also fails while that state is already on or a dodge is active. On success the
     * player is revealed first, which ends camouflage and disguise and starts the reveal delay.
     */
    public static boolean requestGlide(ServerPlayer p) {
        if (!learned(p, "glide") || !cloak(p) || !flightEnvironment(p)
                || p.m_21255_() || SuitDodge.active(p)) return false;
        reveal(p);
        Bonding.data(p).m_128379_("Gliding", true);
        p.m_36320_();
        AbilitySounds.random(p, 0.55f, 94, 27);
        SpawnNetwork.broadcastBond(p);
        return true;
    }
    /**
     * Costs 5 Necroplasm with a 20-tick cooldown in game time: a boost at tick 100 rejects
     * requests until tick 120. BoostTicks is set to 20, and tickPlayer spends one per tick pushing
     * the player.
     */
    public static boolean boost(ServerPlayer p) {
        if (!canMaintainGlide(p) || !learned(p, "boost")
                || SuitModes.necroplasm(p) < 5) return false;
        CompoundTag d = Bonding.data(p);
        long now = p.m_9236_().m_46467_();
        // With no BoostAt stored, the first boost is never blocked by the cooldown.
        if (d.m_128441_("BoostAt") && now - d.m_128454_("BoostAt") < 20) return false;
        d.m_128356_("BoostAt", now);
        d.m_128405_("BoostTicks", 20);
        SuitModes.setNecroplasm(p, SuitModes.necroplasm(p) - 5);
        SpawnNetwork.broadcastBond(p);
        return true;
    }
    /**
     * Switching off needs only the gates; switching on also needs health below maximum and enough
     * Necroplasm for one scaled pulse.
     */
    public static boolean toggleHealing(ServerPlayer p) {
        if (Cocoon.active(p) || !usable(p) || BattleMode.changing(p)
                || !learned(p, "heal")) return false;
        CompoundTag d = Bonding.data(p);
        if (d.m_128471_("Healing")) {
            d.m_128379_("Healing", false);
            d.m_128405_("HealTicks", 0);
            SpawnNetwork.broadcastBond(p);
            return true;
        }
        if (p.m_21223_() >= p.m_21233_()
                || SuitModes.necroplasm(p) < BattleMode.attackCost(p, HEAL_COST)) return false;
        d.m_128379_("Healing", true);
        d.m_128405_("HealTicks", 0);
        AbilitySounds.healing(p);
        SpawnNetwork.broadcastBond(p);
        return true;
    }
    /**
     * Returns true when the tag changed in a way clients should see (healing stopped or a pulse
     * landed); ticks that only count return false.
     */
    private static boolean tickHealing(ServerPlayer p, CompoundTag d) {
        if (!d.m_128471_("Healing")) return false;
        // Any failed requirement stops healing and resets the counter.
        if (Cocoon.active(p) || !usable(p) || !learned(p, "heal")
                || p.m_21223_() >= p.m_21233_()
                || SuitModes.necroplasm(p) < BattleMode.attackCost(p, HEAL_COST)) {
            d.m_128379_("Healing", false); d.m_128405_("HealTicks", 0); return true;
        }
        // The counter goes 1..19 without healing; the 20th call heals and resets, so the first
        // pulse lands 20 ticks after switching on.
        int ticks = d.m_128451_("HealTicks") + 1;
        if (ticks < HEAL_INTERVAL) { d.m_128405_("HealTicks", ticks); return false; }
        d.m_128405_("HealTicks", 0);
        float before = p.m_21223_();
        p.m_5634_(HEAL_AMOUNT);
        // A pulse only spends Necroplasm when it actually heals.
        if (p.m_21223_() <= before) return false;
        // Deducts the same scaled cost that was checked above: with a cost of 7, 30 Necroplasm
        // becomes 23.
        d.m_128405_("Necroplasm", SuitModes.necroplasm(p) - BattleMode.attackCost(p, HEAL_COST));
        // Records the game time of the last pulse; clearTransient removes it.
        d.m_128356_("HealPulseTick", p.m_9236_().m_46467_());
        // Switches healing off as soon as health is full or the next pulse is unaffordable.
        if (p.m_21223_() >= p.m_21233_() || SuitModes.necroplasm(p) < BattleMode.attackCost(p, HEAL_COST)) d.m_128379_("Healing", false);
        return true;
    }

    public static boolean hasWall(Player p) {
        // Probe each horizontal side at body height, reaching just past the
        // player's half-width, for a sturdy wall face.
        Vec3 start = p.m_20182_().m_82520_(0, p.m_20206_() * 0.55, 0);
        // A width of 0.6 gives a reach of 0.65, which is 0.35 beyond the player's side.
        double reach = p.m_20205_() * 0.5 + 0.35;
        for (Direction d : Direction.Plane.HORIZONTAL) {
            Vec3 end = start.m_82520_(d.m_122429_() * reach, 0, d.m_122431_() * reach);
            BlockHitResult hit = p.m_9236_().m_45547_(new ClipContext(start, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
            // A ray counts only when it hits a block on a horizontal-axis face and that block
            // passes the face check for the hit side; the first match returns.
            if (hit.m_6662_() == HitResult.Type.BLOCK && hit.m_82434_().m_122434_().m_122479_()
                    && p.m_9236_().m_8055_(hit.m_82425_()).m_60783_(p.m_9236_(), hit.m_82425_(), hit.m_82434_())) return true;
        }
        return false;
    }

    /** Whether {@code p} is hidden from {@code observer}. */
    public static boolean hiddenFrom(Player p, LivingEntity observer) {
        // A player is never hidden from itself.
        if (observer == p) return false;
        // A camouflaged player is hidden beyond one block, or at any range with
        // the Headless Snake.
        if (camouflaged(p) && (SpiritRelics.active(p,
                SpiritRelics.Kind.HEADLESS_SNAKE)
                || observer.m_20280_(p) > 1)) return true;
        // Otherwise the disguise rules decide, then DarknessEnvelopment.
        if (Disguise.hiddenFrom(p, observer)) return true;
        return DarknessEnvelopment.hiddenFrom(p, observer);
    }

    /**
     * Returns true when clients need an update: progress starting, camouflage completing, or a
     * clear that removed something. A relic drain broadcasts by itself.
     */
    private static boolean tickCamouflage(ServerPlayer p, CompoundTag d) {
        Vec3 at = p.m_20182_();
        // Compares against the position saved last tick; with no saved position, as after
        // clearTransient, the player counts as not moved.
        boolean moved = d.m_128441_("CamoLastX")
                && at.m_82557_(new Vec3(d.m_128459_("CamoLastX"), d.m_128459_("CamoLastY"), d.m_128459_("CamoLastZ"))) > 1.0E-4D;
        d.m_128347_("CamoLastX", at.f_82479_);
        d.m_128347_("CamoLastY", at.f_82480_);
        d.m_128347_("CamoLastZ", at.f_82481_);
        // The delay counts down every tick, but qualification uses the value read before the
        // decrement. After a reveal sets 10, the reads 10..1 disqualify and the 11th tick reads 0.
        int delay = d.m_128451_("CamoRevealTicks");
        if (delay > 0) d.m_128405_("CamoRevealTicks", delay - 1);
        boolean qualifies = learned(p, "camo")
                && !Disguise.active(p) && cloak(p) && p.m_20096_() && p.m_6144_()
                && !moved && p.m_20184_().m_165925_() < 1.0E-4D
                && !p.f_20911_ && !p.m_6117_() && !p.m_20159_()
                && !gliding(p) && !SuitDodge.active(p)
                && !p.m_20072_() && !p.m_20077_() && delay <= 0 && hasWall(p);
        // With the Headless Snake, holding the camouflage drains 1 Necroplasm
        // every 20 ticks, and it ends once none is left.
        boolean snake = SpiritRelics.active(p,
                SpiritRelics.Kind.HEADLESS_SNAKE);
        // With the relic, camouflage cannot be held at zero Necroplasm.
        if (qualifies && (!snake || SuitModes.necroplasm(p) > 0)) {
            if (snake && camouflaged(p)) {
                // Counts completed-camouflage ticks modulo 20 and charges 1 Necroplasm on each
                // 20th.
                int paid = d.m_128451_("RelicCamoDrain") + 1;
                d.m_128405_("RelicCamoDrain", paid % 20);
                if (paid >= 20) {
                    SuitModes.setNecroplasm(p, SuitModes.necroplasm(p) - 1);
                    // Reaching zero ends camouflage at once.
                    if (SuitModes.necroplasm(p) <= 0) return clearCamouflage(p, d);
                    SpawnNetwork.broadcastBond(p);
                }
            }
            // Progress grows by one per qualifying tick, so from 0 it completes on the 20th tick.
            int progress = camouflageProgress(p);
            if (progress < CAMO_TICKS) {
                d.m_128405_("CamoProgress", progress + 1);
                if (progress + 1 == CAMO_TICKS) {
                    d.m_128379_("Camouflaged", true);
                    AbilitySounds.play(p, 27, 0.5f);
                    // Remember whether she was already invisible from another
                    // source, so it can be put back exactly on reveal.
                    d.m_128379_("CamoExternalInvisible", p.m_20145_()
                            && !p.m_21023_(MobEffects.f_19609_));
                    // Marks that camouflage itself turned invisibility on, so clearCamouflage only
                    // restores invisibility when it owns it.
                    d.m_128379_("CamoInvisibleOwned", true);
                    HIDDEN.add(p.m_20148_());
                    p.m_6842_(true);
                    // Mobs near the player drop it immediately instead of waiting for their own
                    // mobTick pass.
                    for (Mob mob : p.m_284548_().m_45976_(Mob.class, p.m_20191_().m_82400_(64))) clearHiddenTarget(mob);
                    return true;
                }
                // Only the first progress tick reports a change, so clients learn the build-up
                // started without a broadcast on every tick.
                return progress == 0;
            }
            // Once complete, invisibility is reapplied every tick while the conditions hold.
            p.m_6842_(true);
            return false;
        }
        // Any failed condition drops both progress and completed camouflage.
        return clearCamouflage(p, d);
    }

    /**
     * When camouflage owns the invisibility, it is set back to the remembered external state or to
     * either of two current checks. Returns whether camouflage had completed or had progress.
     */
    private static boolean clearCamouflage(Player p, CompoundTag d) {
        boolean changed = d.m_128471_("Camouflaged") || d.m_128451_("CamoProgress") > 0;
        if (d.m_128471_("CamoInvisibleOwned")) p.m_6842_(d.m_128471_("CamoExternalInvisible")
                || p.m_21023_(MobEffects.f_19609_) || p.m_5833_());
        d.m_128379_("CamoInvisibleOwned", false);
        d.m_128379_("CamoExternalInvisible", false);
        d.m_128379_("Camouflaged", false);
        d.m_128405_("CamoProgress", 0);
        HIDDEN.remove(p.m_20148_());
        return changed;
    }

    /**
     * Used by attacks, block hits, item use, projectile launches and glide starts. The delay is
     * reset even when nothing was camouflaged, so camouflage cannot start for REVEAL_DELAY ticks
     * after any of these.
     */
    public static void reveal(ServerPlayer p) {
        if (!Bonding.active(p)) return;
        // Revealing also ends any disguise.
        Disguise.stop(p);
        CompoundTag d = Bonding.data(p);
        boolean changed = clearCamouflage(p, d);
        d.m_128405_("CamoRevealTicks", REVEAL_DELAY);
        if (changed) SpawnNetwork.broadcastBond(p);
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only on the server.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer p) tickPlayer(p);
    }

    /**
     * Attributes are refreshed before any early return. A player without a compound
     * "ralriren_bond" tag (NBT type 10) does nothing more.
     */
    public static void tickPlayer(ServerPlayer p) {
        maintainAttributes(p);
        if (NoHandsCanHold.active(p) || ShadowWalk.active(p)) return;
        if (!p.getPersistentData().m_128425_("ralriren_bond", 10)) return;
        CompoundTag d = Bonding.data(p);
        // An unusable player loses all transient state; a broadcast is sent only if gliding,
        // healing or camouflage was visibly on.
        if (!usable(p)) {
            boolean changed = d.m_128471_("Gliding") || d.m_128471_("Healing") || d.m_128471_("Camouflaged") || d.m_128451_("CamoProgress") > 0;
            clearTransient(p);
            if (changed) SpawnNetwork.broadcastBond(p);
            return;
        }

        boolean changed = tickHealing(p, d);
        // An unsupportable glide is ended with the call paired to the one in requestGlide.
        if (d.m_128471_("Gliding") && !canMaintainGlide(p)) { d.m_128379_("Gliding", false); p.m_36321_(); changed = true; }
        int boost = d.m_128451_("BoostTicks");
        if (boost > 0) {
            d.m_128405_("BoostTicks", boost - 1);
            if (canMaintainGlide(p)) {
                Vec3 look = p.m_20154_();
                Vec3 velocity = p.m_20184_();
                // New velocity is v + 0.1·look + 0.5·(1.5·look − v) = 0.5·v + 0.85·look. From rest
                // it moves 0.85 along look, and repeated ticks converge toward 1.7.
                p.m_20256_(velocity.m_82549_(look.m_82490_(0.1D)).m_82549_(look.m_82490_(1.5D).m_82546_(velocity).m_82490_(0.5D)));
                // Sends the server-set motion to the client so the push shows there.
                p.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(p));
            } else d.m_128405_("BoostTicks", 0);
        }

        // All changes from this tick are merged into one broadcast.
        changed |= tickCamouflage(p, d);
        if (changed) SpawnNetwork.broadcastBond(p);
    }
    /**
     * Stops channelled abilities and re-applies attribute and skill effects on a mode switch.
     * Leaving cloak mode clears camouflage and gliding at once rather than on the next tick.
     */
    public static void modeChanged(ServerPlayer p) {
        Interrogated.stop(p);
        NecroIncinerate.stop(p);
        SlashingFlurry.stop(p);
        AbilityCharge.cancel(p);
        // A held Tight Grip entity is released unless Tight Grip is in her loadout.
        if (!AbilityLoadouts.contains(p, "ralriren:tight_grip")) TightGrip.release(p);
        if (!cloak(p)) Disguise.stop(p);
        maintainAttributes(p);
        SkillEffects.maintain(p);
        if (!cloak(p)) { clearCamouflage(p, Bonding.data(p)); if (Bonding.data(p).m_128471_("Gliding")) { Bonding.data(p).m_128379_("Gliding", false); p.m_36321_(); } }
    }
    /**
     * Highest priority, so a blocked attack is cancelled before other listeners act; otherwise
     * bonuses are refreshed and the attacker revealed.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attacking(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (Interrogated.active(p)) { event.setCanceled(true); return; }
        if (NecroIncinerate.active(p)) { event.setCanceled(true); return; }
        maintainAttributes(p);
        SkillEffects.maintain(p);
        reveal(p);
    }
    /**
     * Block hits and item use follow the same cancel-or-reveal pattern as attacks.
     */
    @SubscribeEvent public static void blockAttack(PlayerInteractEvent.LeftClickBlock event) { if (event.getEntity() instanceof ServerPlayer p) { if (Interrogated.active(p)) { event.setCanceled(true); return; } if (NecroIncinerate.active(p)) { event.setCanceled(true); return; } reveal(p); } }
    @SubscribeEvent public static void useItem(PlayerInteractEvent.RightClickItem event) { if (event.getEntity() instanceof ServerPlayer p) { if (Interrogated.active(p)) { event.setCanceled(true); return; } if (NecroIncinerate.active(p)) { event.setCanceled(true); return; } reveal(p); } }
    /**
     * These interactions are only blocked during Interrogated and do not reveal.
     */
    @SubscribeEvent public static void interrogateBlockUse(PlayerInteractEvent.RightClickBlock event) {
        if (Interrogated.active(event.getEntity())) event.setCanceled(true);
    }
    @SubscribeEvent public static void interrogateEntityUse(PlayerInteractEvent.EntityInteract event) {
        if (Interrogated.active(event.getEntity())) event.setCanceled(true);
    }
    @SubscribeEvent public static void interrogateSpecificUse(PlayerInteractEvent.EntityInteractSpecific event) {
        if (Interrogated.active(event.getEntity())) event.setCanceled(true);
    }
    /**
     * Reveals the server player who owns a newly spawned projectile; entities loaded from disk are
     * ignored.
     */
    @SubscribeEvent public static void projectileFired(EntityJoinLevelEvent event) { if (!event.getLevel().f_46443_ && !event.loadedFromDisk() && event.getEntity() instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer p) reveal(p); }
    /**
     * Changing equipment re-evaluates the fist bonus.
     */
    @SubscribeEvent public static void equipment(LivingEquipmentChangeEvent event) { if (event.getEntity() instanceof ServerPlayer p) maintainAttributes(p); }

    /** Cancels a server-side switch to a target that is hidden from the mob,
     *  and makes the mob forget that player. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void target(LivingChangeTargetEvent event) {
        // Client-side target changes are ignored; lowest priority lets this decision follow the
        // other listeners.
        if (event.getEntity().m_9236_().f_46443_) return;
        if (event.getNewTarget() instanceof Player p && hiddenFrom(p, event.getEntity())) {
            event.setCanceled(true);
            if (event.getEntity() instanceof Mob mob) clearHiddenTarget(mob);
        }
    }

    /** A hidden player is invisible to that observer; otherwise mobs see the
     *  player scaled by the learned detection factor, if any. */
    @SubscribeEvent public static void visibility(LivingEvent.LivingVisibilityEvent event) {
        if (event.getEntity() instanceof Player p
                && event.getLookingEntity() instanceof LivingEntity looker
                && hiddenFrom(p, looker)) event.modifyVisibility(0.0D);
        else if (event.getEntity() instanceof Player p
                && event.getLookingEntity() instanceof Mob
                && SkillProgress.value(p, "detection_factor") > 0)
            event.modifyVisibility(SkillProgress.value(p, "detection_factor"));
    }

    /** While anyone is hidden, every server-side mob drops targets it can no
     *  longer see. */
    @SubscribeEvent public static void mobTick(LivingEvent.LivingTickEvent event) {
        // Skips all work when no player is hidden by any source; HIDDEN holds only players with
        // completed camouflage.
        if ((HIDDEN.isEmpty() && !Disguise.any()
                && !DarknessEnvelopment.any())
                || !(event.getEntity() instanceof Mob mob)
                || mob.m_9236_().f_46443_) return;
        clearHiddenTarget(mob);
    }

    /** Makes a mob forget any player hidden from it; if it was attacking one,
     *  its movement and look targets are dropped too. */
    public static void clearHiddenTarget(Mob mob) {
        // Only dropping the attack target or the first brain memory counts as cleared; the second
        // memory is removed silently.
        boolean cleared = false;
        if (mob.m_5448_() instanceof Player t && hiddenFrom(t, mob)) { mob.m_6710_(null); cleared = true; }
        Brain<?> brain = mob.m_6274_();
        if (brain.m_21874_(MemoryModuleType.f_26372_)) {
            if (brain.m_21952_(MemoryModuleType.f_26372_).orElse(null) instanceof Player t
                    && hiddenFrom(t, mob)) { brain.m_21936_(MemoryModuleType.f_26372_); cleared = true; }
        }
        if (brain.m_21874_(MemoryModuleType.f_26382_)) {
            if (brain.m_21952_(MemoryModuleType.f_26382_).orElse(null) instanceof Player t
                    && hiddenFrom(t, mob)) brain.m_21936_(MemoryModuleType.f_26382_);
        }
        // A mob that lost its quarry also stops navigating and forgets three more brain memories.
        if (cleared) {
            mob.m_21573_().m_26573_();
            brain.m_21936_(MemoryModuleType.f_26370_);
            brain.m_21936_(MemoryModuleType.f_26371_);
            brain.m_21936_(MemoryModuleType.f_26326_);
        }
    }

    /**
     * Stops every ability module first, then undoes camouflage and gliding by hand and zeros the
     * bond tag's heal, boost and camouflage counters.
     */
    public static void clearTransient(Player p) {
        Hellbreaker.stop(p); DefyDeath.stop(p); if (p instanceof ServerPlayer s) Hostage.stop(s);
        Warhead.stop(p); Interrogated.stop(p); NecroIncinerate.stop(p); if (p instanceof ServerPlayer walker) { ShadowWalk.stop(walker); DarknessEnvelopment.stop(walker); FlashStep.stop(walker); } if (p instanceof ServerPlayer s) Subclasses.finish(s); KatanaBond.cancel(p); SlashingFlurry.stop(p); AbilityCharge.cancel(p); StreetFight.end(p);
        Fury.stop(p); Pierce.stop(p);
        ChainParry.clear(p); NecroAttacks.stop(p);
        TightGrip.clearThrows(p); Cocoon.stop(p); TightGrip.release(p);
        CapeShield.stop(p); BattleMode.clearTransient(p); ChainPull.stop(p); CapeAxe.restore(p);
        HeavyHitter.end(p);
        // Camouflage invisibility and gliding change real game state, so they
        // are undone by hand.
        Disguise.stop(p);
        CompoundTag d = Bonding.data(p);
        clearCamouflage(p, d);
        // The glide flag is checked before it is reset, so the paired call runs only for a player
        // who was gliding.
        if (d.m_128471_("Gliding")) p.m_36321_();
        d.m_128379_("JumpLanding", false); d.m_128405_("JumpPose", 0); d.m_128379_("Gliding", false); d.m_128379_("Healing", false); d.m_128405_("BoostTicks", 0);
        d.m_128405_("HealTicks", 0); d.m_128405_("CamoRevealTicks", 0); d.m_128473_("HealPulseTick"); d.m_128473_("CamoLastX"); d.m_128473_("CamoLastY"); d.m_128473_("CamoLastZ");
    }

    /**
     * Works on a tag, not a player, so it cannot touch entity state. Active timers become
     * cooldowns: StreetTicks above 0 sets StreetCooldown to StreetCooldownDuration.
     */
    public static void clearCopiedTransient(CompoundTag d) {
        Hellbreaker.clearCopied(d); DefyDeath.clearCopied(d); Hostage.clearCopied(d); Warhead.clearCopied(d); Interrogated.clearCopied(d); NecroIncinerate.clearCopied(d); Subclasses.settleTag(d); ShadowWalk.clearCopied(d); DarknessEnvelopment.clearCopied(d); FlashStep.clearCopied(d); d.m_128405_("KatanaAbsorbTicks", 0); d.m_128379_("KatanaParrySuccess", false); d.m_128473_("ForgedKatanaPaid");
        d.m_128379_("FlurryActive", false); d.m_128473_("FlurryAt"); d.m_128473_("HeldAbility"); d.m_128473_("HeldAt"); d.m_128473_("HeldLease");
        if (d.m_128451_("StreetTicks") > 0) d.m_128405_("StreetCooldown", d.m_128451_("StreetCooldownDuration")); d.m_128405_("StreetTicks", 0); d.m_128405_("StreetRetract", 0);
        // Keeps the longer cooldown: an existing 40 with a tap cooldown of 100 becomes 100, while
        // an existing 150 stays 150.
        if (d.m_128471_("FuryActive")) { int cd = d.m_128451_(d.m_128471_("FuryExtended") ? "FuryHoldCooldown" : "FuryTapCooldown"); d.m_128405_("FuryCooldown", Math.max(d.m_128451_("FuryCooldown"), cd)); d.m_128405_("FuryCooldownDuration", cd); }
        d.m_128379_("FuryActive", false); d.m_128379_("FuryReleased", true); d.m_128405_("FuryLease", 0); d.m_128405_("FuryRecovery", 0);
        // An open parry window costs at least MISS_COOLDOWN.
        if (d.m_128451_("ParryWindow") > 0) d.m_128405_("ParryCooldown", Math.max(ChainParry.MISS_COOLDOWN, d.m_128451_("ParryCooldown")));
        d.m_128405_("ParryWindow", 0); d.m_128405_("ParryVisual", 0); d.m_128379_("ParrySuccess", false); d.m_128405_("PierceTicks", 0); d.m_128473_("PierceTarget"); d.m_128473_("ShockReleasedAt"); d.m_128473_("ShockPlaybackSpeed"); d.m_128473_("DeathBattle"); if (d.m_128451_("CocoonTicks") > 0) d.m_128405_("CocoonCooldown", Cocoon.COOLDOWN);
        d.m_128405_("CocoonTicks", 0); d.m_128405_("CocoonRetract", 0); d.m_128405_("GripEntity", 0); d.m_128379_("JumpLanding", false);
        if (d.m_128451_("ShieldTicks") > 0) d.m_128405_("ShieldCooldown", CapeShield.COOLDOWN);
        for (String key : new String[]{"LifeTicks", "BlastPose", "ShockCharge", "ShockRelease", "GripThrowPose", "ShieldTicks", "ShieldRetract", "BattlePhase", "BattleAge", "PullRetract"}) d.m_128405_(key, 0);
        d.m_128379_("PullActive", false); d.m_128473_("ShieldResistance"); d.m_128473_("ShieldRegeneration");
        if (d.m_128451_("HeavyTicks") > 0) d.m_128405_("HeavyCooldown", HeavyHitter.COOLDOWN); d.m_128405_("HeavyTicks", 0); d.m_128405_("HeavyRetract", 0); d.m_128405_("AxePhase", 0);
        for (String key : new String[]{"CamoProgress", "CamoRevealTicks", "HealTicks", "BoostTicks", "DisguiseTicks"}) d.m_128405_(key, 0);
        // Camouflage, gliding, healing and disguise never carry over into a copied tag.
        for (String key : new String[]{"Camouflaged", "CamoInvisibleOwned", "CamoExternalInvisible", "Gliding", "Healing", "Disguised"}) d.m_128379_(key, false);
        d.m_128473_("HealPulseTick"); d.m_128473_("CamoLastX"); d.m_128473_("CamoLastY"); d.m_128473_("CamoLastZ");
    }

    /**
     * On death, clearing state and re-running maintainAttributes removes both bonuses, since
     * usable() then fails.
     */
    @SubscribeEvent public static void died(LivingDeathEvent event) { if (event.getEntity() instanceof ServerPlayer p) { clearTransient(p); maintainAttributes(p); if (Bonding.active(p)) SpawnNetwork.broadcastBond(p); } }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) { if (event.getEntity() instanceof ServerPlayer p) clearTransient(p); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { clearTransient(e.getEntity()); }
    /**
     * HIDDEN is static, so it is emptied when the server stops to keep stale UUIDs out of the next
     * server in the same process.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { HIDDEN.clear(); }

}
