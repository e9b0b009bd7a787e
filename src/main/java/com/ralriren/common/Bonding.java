/*
 * Tracks a per-player bonding lifecycle stored as a compound under KEY in the player's persistent
 * data, moving through NONE, INCUBATING, READY, FORMING and ACTIVE. begin starts incubation, the
 * END-phase player tick advances progress and timers, consumeFlesh adds bonus progress, and
 * milestones moves incubation to READY; activate then starts formation, which the tick finishes as
 * ACTIVE. maintain re-applies attributes and the incubation effect from the stored phase and is
 * called after each state change. Clone, login, respawn, dimension-change and tracking events
 * carry the tag over and resync clients through SpawnNetwork.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SceneNetwork;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;

import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Bonding {
    public static final String KEY = "ralriren_bond";
    /**
     * Phase values stored under "Phase"; a missing tag also reads as NONE, so code may compare
     * against NONE without checking that the tag exists.
     */
    public static final int NONE = 0, INCUBATING = 1, READY = 2, FORMING = 3, ACTIVE = 4;
    /**
     * Incubation length in ticks: 36000 at 20 ticks per second is thirty minutes of play.
     */
    public static final int TOTAL_TICKS = 36000;
    /**
     * Each eaten item adds up to 300 ticks, and bonus progress is capped at 18000 in total, so at
     * most 60 items can cover half the incubation.
     */
    public static final int FLESH_TICKS = 300;
    public static final int MAX_FLESH_TICKS = 18000;
    public static final int ARM_MILESTONE = 12000;
    public static final int CHAIN_MILESTONE = 24000;
    public static final int FORM_TICKS = 100;
    public static final int ARM_TICKS = 110;
    public static final int DEBUFF_TICKS = 300;
    /**
     * Fixed modifier ids let maintain and modifier find, replace and remove their own modifiers on
     * later calls.
     */
    private static final UUID HEALTH_ID = UUID.fromString("1ea3cd67-e532-4e96-a6d0-9497d0a7cec2");
    private static final UUID ARMOR_ID = UUID.fromString("9c6fbc23-b7b3-4b5d-90b0-0581b905d266");
    private static final UUID TOUGH_ID = UUID.fromString("e2de67db-2d17-4215-b6c8-e1b83b0a40f1");
    private Bonding() {}

    /**
     * Reads the KEY compound for reading; use writable when the tag must be stored on the player.
     */
    public static CompoundTag data(Player player) { return player.getPersistentData().m_128469_(KEY); }

    public static int phase(Player player) {
        // Checks that the KEY entry exists before reading Phase, so players who never began read
        // as NONE.
        return player.getPersistentData().m_128425_(KEY, 10) ? data(player).m_128451_("Phase") : NONE;
    }

    public static boolean active(Player player) {
        return phase(player) == ACTIVE && !Humanity.engaged(player);
    }
    public static boolean visible(Player player) {
        int phase = phase(player);
        // The suit shows from the start of formation, and once active only while
        // Humanity does not keep the player human.
        return phase == FORMING || (phase == ACTIVE && !Humanity.human(player));
    }
    /**
     * Ticks of incubation left, never negative; consumeFlesh also uses it to cap a grant so
     * Progress cannot pass TOTAL_TICKS.
     */
    public static int remaining(Player player) {
        return Math.max(0, TOTAL_TICKS - data(player).m_128451_("Progress"));
    }
    /**
     * Creates and stores an empty compound first when none exists, so later writes land in the
     * player's data.
     */
    private static CompoundTag writable(Player player) {
        if (!player.getPersistentData().m_128425_(KEY, 10))
            player.getPersistentData().m_128365_(KEY, new CompoundTag());
        return data(player);
    }
    public static boolean begin(ServerPlayer player) {
        // Starts only from NONE, so a second call while any phase is in progress returns false and
        // changes nothing.
        if (phase(player) != NONE || !player.m_6084_() || player.m_5833_()) return false;
        CompoundTag tag = writable(player);
        tag.m_128405_("Version", 1);
        tag.m_128405_("Phase", INCUBATING);
        tag.m_128379_("CoreIncubationBegun", true);
        // Clears a completion flag left from an earlier cycle so CoreIncubationComplete is set
        // only by finishing this incubation.
        tag.m_128473_("CoreIncubationComplete");
        maintain(player);
        player.m_5661_(Component.m_237115_("bond.ralriren.started"), false);
        SpawnNetwork.broadcastBond(player);
        return true;
    }
    public static boolean activate(ServerPlayer player) {
        // Formation may start only from READY, and never for a dead, spectating or sleeping-state
        // player as checked here.
        if (phase(player) != READY || !player.m_6084_() || player.m_5833_() || player.m_5803_()) return false;
        CompoundTag tag = writable(player);
        tag.m_128405_("Phase", FORMING);
        tag.m_128405_("Form", 0);
        AbilitySounds.play(player, 34, 0.75F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick at END, server side only, and skips dead or spectating players so
        // timers freeze for them.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || !player.m_6084_() || player.m_5833_()) return;
        CompoundTag tag = data(player); int phase = tag.m_128451_("Phase");
        if (phase == NONE) return;
        boolean dirty = false;
        // Arm counts down each tick; reaching zero marks the state dirty so clients learn the arm
        // effect ended.
        int arm = tag.m_128451_("Arm"); if (arm > 0) { tag.m_128405_("Arm", arm - 1); dirty |= arm == 1; }
        int chain = tag.m_128451_("Chain");
        // Chain counts down from 60, playing the chain sound at 60, 44 and 23.
        if (chain > 0) { if (chain == 60 || chain == 44 || chain == 23) chainsBehind(player, chain); tag.m_128405_("Chain", chain - 1); }
        if (phase == INCUBATING) {
            tag.m_128405_("Played", tag.m_128451_("Played") + 1);
            tag.m_128405_("Progress", Math.min(TOTAL_TICKS, tag.m_128451_("Progress") + 1));
            // Played counts incubation ticks separately from Progress, so a random one of two
            // effects lands every 1200 played ticks (one minute) regardless of flesh bonuses, but
            // not once progress is complete.
            if (tag.m_128451_("Played") % 1200 == 0 && tag.m_128451_("Progress") < TOTAL_TICKS) {
                player.m_7292_(new MobEffectInstance(player.m_217043_().m_188499_()
                                ? MobEffects.f_19597_ : MobEffects.f_19612_, DEBUFF_TICKS, 0, false, true, true));
                tag.m_128405_("Debuffs", tag.m_128451_("Debuffs") + 1);
            }
            dirty |= milestones(player, tag);
        } else if (phase == FORMING) {
            // Formation takes FORM_TICKS ticks; on the hundredth the phase becomes ACTIVE in the
            // same tick.
            int form = Math.min(FORM_TICKS, tag.m_128451_("Form") + 1); tag.m_128405_("Form", form);
            if (form == FORM_TICKS) {
                tag.m_128405_("Phase", ACTIVE);
                // The "reborn" progress event fires only when this player finished an incubation
                // begun through begin.
                if (tag.m_128471_("CoreIncubationComplete")) CoreProgress.event(player, "reborn");
                player.m_5661_(Component.m_237115_("bond.ralriren.bound"), false);
                AbilitySounds.play(player, 34, 0.75F);
                dirty = true;
            }
        }
        // Resyncs every 20 ticks and on change: changes go to everyone via broadcastBond, while
        // the periodic update during incubation goes only to the player's own client.
        if (dirty || player.f_19797_ % 20 == 0) { maintain(player); if (dirty) SpawnNetwork.broadcastBond(player); else if (phase == INCUBATING) SpawnNetwork.sendBond(player, player); }
    }

    @SubscribeEvent
    public static void consumed(LivingEntityUseItemEvent.Finish event) {
        if (event.getEntity() instanceof ServerPlayer player && event.getItem().m_150930_(Items.f_42583_))
            consumeFlesh(player);
    }
    /**
     * Grant is the smallest of 300, the unused bonus allowance and the remaining ticks; with Flesh
     * at 17900 the grant is 100, and with 50 ticks left it is 50.
     */
    public static boolean consumeFlesh(ServerPlayer player) {
        if (phase(player) != INCUBATING || !player.m_6084_()) return false;
        CompoundTag tag = data(player);
        int grant = Math.min(FLESH_TICKS, MAX_FLESH_TICKS - tag.m_128451_("Flesh"));
        grant = Math.min(grant, remaining(player));
        if (grant <= 0) return false;
        tag.m_128405_("Flesh", tag.m_128451_("Flesh") + grant);
        tag.m_128405_("Progress", tag.m_128451_("Progress") + grant);
        // Flesh can jump progress over several thresholds at once, which is why milestones checks
        // each threshold independently.
        milestones(player, tag); maintain(player); SpawnNetwork.broadcastBond(player); return true;
    }
    /**
     * Returns whether anything visible changed so tick can mark the state dirty; reached
     * milestones are remembered as bits 1 (arm) and 2 (chain) in Milestones so each fires once.
     */
    private static boolean milestones(ServerPlayer player, CompoundTag tag) {
        boolean changed = false; int progress = tag.m_128451_("Progress"); int done = tag.m_128451_("Milestones");
        // Music starts at 11500, 500 ticks before the arm milestone.
        if (progress >= 11500 && !tag.m_128471_("IncubationMusic")) {
            tag.m_128379_("IncubationMusic", true); SceneNetwork.music(player, 1); changed = true;
        }
        if (progress >= ARM_MILESTONE && (done & 1) == 0) {
            done |= 1; tag.m_128405_("Arm", ARM_TICKS); changed = true;
            player.m_6330_(SoundEvents.f_215753_, SoundSource.PLAYERS, 0.65F, 0.65F);
        }
        if (progress >= CHAIN_MILESTONE && (done & 2) == 0) { done |= 2; tag.m_128405_("Chain", 60); changed = true; }
        tag.m_128405_("Milestones", done);
        if (progress >= TOTAL_TICKS) {
            tag.m_128405_("Phase", READY);
            if (tag.m_128471_("CoreIncubationBegun")) tag.m_128379_("CoreIncubationComplete", true);
            // Any arm timer in progress is cut short and the incubation effect removed, since
            // READY no longer shows incubation.
            tag.m_128405_("Arm", 0); player.m_21195_(RalriRen.INCUBATION.get());
            player.m_5661_(Component.m_237115_("bond.ralriren.ready"), false);
            player.m_6330_(SoundEvents.f_11736_, SoundSource.PLAYERS, 0.6F, 0.6F);
            changed = true;
        }
        return changed;
    }
    private static void chainsBehind(ServerPlayer player, int beat) {
        // Flattens the player's direction vector to the horizontal plane; when it is nearly
        // vertical it falls back to +Z so normalising does not fail.
        Vec3 behind = player.m_20154_().m_82542_(1, 0, 1);
        if (behind.m_82556_() < 0.01D) behind = new Vec3(0, 0, 1);
        // Places the sound 2.7 blocks behind the player at 1.2 blocks up.
        Vec3 at = player.m_20182_().m_82546_(behind.m_82541_().m_82490_(2.7D)).m_82520_(0, 1.2D, 0);
        // Sent over this player's own connection, so the sound plays only for them; pitch rises
        // with each beat, 0.67 at 60, 0.702 at 44 and 0.744 at 23.
        player.f_8906_.m_9829_(new ClientboundSoundPacket(Holder.m_205709_(SoundEvents.f_11746_), SoundSource.PLAYERS,
                at.f_82479_, at.f_82480_, at.f_82481_, 0.9F, 0.67F + (60 - beat) * 0.002F, player.m_217043_().m_188505_()));
    }

    /**
     * Idempotent: safe to call every second because each step adds only what is missing and
     * removes what no longer applies.
     */
    public static void maintain(ServerPlayer player) {
        if (active(player)) SuitModes.initialize(player);
        boolean incubation = phase(player) == INCUBATING;
        AttributeInstance health = player.m_21051_(Attributes.f_22276_);
        if (health != null) {
            // During incubation max health is pinned to 10; the modifier is rebuilt when absent or
            // when other modifiers have moved the total away from 10.
            if (incubation && (health.m_22111_(HEALTH_ID) == null
                    || Math.abs(health.m_22135_() - 10.0D) > 0.001D)) {
                health.m_22120_(HEALTH_ID);
                // The replacement is computed after the old one is removed: the gap to 10 is
                // divided by the combined multipliers, so with base 20 and one 0.5 total
                // multiplier the value is 30, the amount is -20/1.5 and the result is
                // (20-13.33)*1.5 = 10.
                health.m_22118_(new AttributeModifier(HEALTH_ID, "Hellspawn incubation",
                        (10.0D - health.m_22135_()) / healthMultiplier(health), AttributeModifier.Operation.ADDITION));
            } else if (!incubation) {
                health.m_22120_(HEALTH_ID);
            }
            // Clamps current health after a lowered maximum.
            if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
        }
        if (incubation) {
            MobEffectInstance effect = player.m_21124_(RalriRen.INCUBATION.get()); int remaining = remaining(player);
            // Keeps the effect's remaining duration within 2 ticks of the remaining incubation
            // time, so its timer mirrors progress, including after flesh grants.
            if (effect == null || Math.abs(effect.m_19557_() - remaining) > 2) {
                if (effect != null) player.m_21195_(RalriRen.INCUBATION.get());
                player.m_7292_(new MobEffectInstance(RalriRen.INCUBATION.get(), remaining, 0, false, false, true));
            }
        } else player.m_21195_(RalriRen.INCUBATION.get());
        modifier(player, Attributes.f_22284_, ARMOR_ID, 8.0D, active(player));
        modifier(player, Attributes.f_22285_, TOUGH_ID, 2.0D, active(player));
        SuitAbilities.maintainAttributes(player);
    }
    /**
     * Combines multipliers the same way the attribute does: base multipliers add together, total
     * multipliers multiply, floored at 0.0001 so the division in maintain cannot hit zero.
     */
    private static double healthMultiplier(AttributeInstance health) {
        double base = 1.0D, total = 1.0D;
        for (AttributeModifier modifier : health.m_22104_(AttributeModifier.Operation.MULTIPLY_BASE))
            base += modifier.m_22218_();
        for (AttributeModifier modifier : health.m_22104_(AttributeModifier.Operation.MULTIPLY_TOTAL))
            total *= 1.0D + modifier.m_22218_();
        return Math.max(0.0001D, base * total);
    }
    /**
     * Adds the modifier only when absent, so changing amount does not update a modifier already on
     * the player.
     */
    private static void modifier(Player player, Attribute attribute, UUID id, double amount, boolean enabled) {
        AttributeInstance instance = player.m_21051_(attribute); if (instance == null) return;
        if (enabled && instance.m_22111_(id) == null)
            instance.m_22118_(new AttributeModifier(id, "Bonded hellspawn suit", amount, AttributeModifier.Operation.ADDITION));
        else if (!enabled) instance.m_22120_(id);
    }

    @SubscribeEvent public static void clonePlayer(PlayerEvent.Clone event) {
        if (event.getOriginal().getPersistentData().m_128425_(KEY, 10)) {
            // The new player gets a copy with its short-lived counters zeroed, so timers and
            // windups do not carry over.
            CompoundTag copy = data(event.getOriginal()).m_6426_();
            copy.m_128405_("Arm", 0);
            copy.m_128405_("Chain", 0);
            copy.m_128405_("DodgeTicks", 0);
            copy.m_128405_("RepelWindup", 0);
            // Read from the original before the copy is settled; a non-death clone in forced
            // battle mode keeps its battle state and drain.
            boolean restored = !event.isWasDeath() && BattleMode.forced(event.getOriginal());
            SuitAbilities.clearCopiedTransient(copy);
            SuitEvolution.settle(copy);
            if (restored) {
                copy.m_128379_("DeathBattle", true);
                copy.m_128405_("BattlePhase", 2);
                copy.m_128405_("BattleDrain", data(event.getOriginal()).m_128451_("BattleDrain"));
            }
            // After death the suit mode returns to the default and starts a mode transition with
            // no cooldown.
            if (event.isWasDeath()) {
                copy.m_128405_("Mode", SuitModes.DEFAULT);
                copy.m_128405_("PreviousMode", SuitModes.DEFAULT);
                copy.m_128405_("ModeTransition", SuitModes.TRANSITION);
                copy.m_128405_("ModeCooldown", 0);
            }
            event.getEntity().getPersistentData().m_128365_(KEY, copy);
        }
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) { restore(event.getEntity()); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) { restore(event.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) { restore(event.getEntity()); }
    /**
     * Settles evolution data, clears short-lived ability state, re-applies attributes and resends
     * the state to everyone.
     */
    private static void restore(Player player) {
        if (player instanceof ServerPlayer server) {
            SuitEvolution.settle(data(server));
            ChainDefense.clear(server);
            SuitAbilities.clearTransient(server);
            maintain(server);
            SpawnNetwork.broadcastBond(server);
        }
    }
    @SubscribeEvent public static void tracking(PlayerEvent.StartTracking event) {
        // Sends the target's bond state to the player who starts seeing them.
        if (event.getEntity() instanceof ServerPlayer watcher && event.getTarget() instanceof ServerPlayer target)
            SpawnNetwork.sendBond(watcher, target);
    }
    /**
     * Replaces the whole tag, so flags such as CoreIncubationBegun are absent and finishing
     * incubation from this state does not set CoreIncubationComplete.
     */
    public static void debugSet(ServerPlayer player, int targetPhase, int targetProgress) {
        SuitAbilities.clearTransient(player);
        CompoundTag tag = new CompoundTag(); tag.m_128405_("Version", 1); tag.m_128405_("Phase", targetPhase);
        tag.m_128405_("Progress", Math.max(0, Math.min(TOTAL_TICKS, targetProgress)));
        // Milestone bits are set to match the given progress so thresholds already passed do not
        // fire again.
        tag.m_128405_("Milestones", (targetProgress >= ARM_MILESTONE ? 1 : 0) | (targetProgress >= CHAIN_MILESTONE ? 2 : 0));
        tag.m_128405_("Form", targetPhase == ACTIVE ? FORM_TICKS : 0);
        player.getPersistentData().m_128365_(KEY, tag); maintain(player); SpawnNetwork.broadcastBond(player);
    }
}
