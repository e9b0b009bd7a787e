/*
 * Runs a per-player transformation whose state lives in the bond tag: a phase number, an age
 * counter, a drain counter and landing records. toggle or deathRescue starts it, and the
 * end-of-tick handler moves the charge into the complete form after FORM ticks and drains
 * necroplasm in steps. It also handles the revert, which clear finishes after REVERT ticks.
 * maintain adds or removes the attribute modifiers based only on whether active() holds, so it is
 * called after each phase change. Event handlers scale the hitbox and remove fall damage while
 * active, and tag changes reach clients through broadcastBond.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Battle Mode transformation.
 *
 * <p>Phases: 0 none, 1 charging, 2 the complete form, 3 reverting. The complete
 * form is a quarter larger, hits harder, has more health, moves faster, drains
 * necroplasm over time and ignores fall damage.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class BattleMode {
    /** Ticks spent changing, into the form and back. */
    public static final int FORM = 60;
    public static final int REVERT = 30;

    public static int phase(Player player) {
        return Bonding.data(player).m_128451_("BattlePhase");
    }

    public static boolean forced(Player player) {
        // deathRescue sets this flag. While it holds, toggle cannot end the form and revert does
        // nothing until necroplasm runs out.
        return Bonding.data(player).m_128471_("DeathBattle");
    }

    public static boolean engaged(Player player) {
        return phase(player) > 0;
    }

    /** The form itself. The charge does not count — you are not in it yet. */
    public static boolean active(Player player) {
        // Needs the bond and a living player as well as phase 2, so the stat, size and fall rules
        // stop the moment either fails, even before the tick handler clears the phase.
        return Bonding.active(player) && phase(player) == 2 && player.m_6084_();
    }

    public static boolean changing(Player player) {
        return phase(player) == 1 || phase(player) == 3;
    }

    /** Necroplasm per melee hit; free while the form is complete. */
    public static int attackCost(Player player, int normal) {
        return active(player) ? 0 : normal;
    }

    public static boolean equipped(Player player) {
        return SkillProgress.slot(player, "transformation").equals("ralriren:battle_mode");
    }

    /** Is there room to be twenty-five percent bigger here? */
    private static boolean room(Player player) {
        AABB box = player.m_20191_();
        // Half of the widened width. A 0.6-wide box gives 0.375, so the test box is 0.75 wide,
        // centred on the player, starts at the feet and reaches 1.25 times the current height.
        double grow = box.m_82362_() * 1.25 / 2.0;
        return player.m_9236_().m_45756_(player, new AABB(
                player.m_20185_() - grow, player.m_20186_(), player.m_20189_() - grow,
                player.m_20185_() + grow, player.m_20186_() + box.m_82376_() * 1.25, player.m_20189_() + grow));
    }

    /**
     * Returns true when the call started the charge or began a revert, and false when nothing
     * changed.
     */
    public static boolean toggle(ServerPlayer player) {
        // He cannot reach through what is holding his hands shut.
        if (NoHandsCanHold.active(player) || Hellbreaker.active(player)
                || Warhead.active(player) || Interrogated.active(player)
                || NecroIncinerate.active(player)) return false;
        // He cannot take on form and change his mind in the same breath.
        if (engaged(player)) {
            // A forced form, or one already reverting, cannot be cancelled; otherwise a second
            // toggle starts the revert.
            if (forced(player) || phase(player) == 3) return false;
            revert(player);
            return true;
        }
        if (Cocoon.active(player) || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()) return false;
        if (player.m_5803_() || player.m_20159_() || player.m_21255_()) return false;
        // Both the learned skill and having it in the transformation slot are required. The
        // necroplasm check below rounds half up: a maximum of 99 needs 50, and a maximum of 100
        // also needs 50.
        if (!SkillProgress.has(player, "battle_mode") || !equipped(player)) return false;
        // At least half the necroplasm bar is needed to start.
        if (SuitModes.necroplasm(player) < (SuitModes.maximum(player) + 1) / 2) return false;
        if (!room(player)) return false;

        // Stop everything else that is running before the charge starts.
        TightGrip.release(player);
        CapeShield.stop(player);
        CapeAxe.restore(player);
        HeavyHitter.end(player);
        Disguise.stop(player);
        SuitAbilities.reveal(player);
        ChainPull.stop(player);
        SuitDodge.stop(player);
        SuitActions.interrupt(player);

        CompoundTag data = Bonding.data(player);
        // Saved before anything touches the mode.
        data.m_128405_("PreviousMode", SuitModes.current(player));
        // The suit stays in its default mode for the whole form, and tickPlayer forces it back
        // there on any tick it has changed.
        data.m_128405_("Mode", SuitModes.DEFAULT);
        data.m_128405_("ModeTransition", SuitModes.TRANSITION);
        // Phase 1 with age 0; tickPlayer promotes it to phase 2 once the age reaches FORM.
        data.m_128405_("BattlePhase", 1);
        data.m_128405_("BattleAge", 0);
        data.m_128405_("BattleDrain", 0);
        SuitAbilities.modeChanged(player);
        AbilityLoadouts.reconcile(player);
        CoreProgress.event(player, "battle");
        AbilitySounds.play(player, 59, 0.78F);
        // Sends the updated bond tag so clients see the charge start.
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    public static void revert(ServerPlayer player) {
        // Death's wish is the only thing that keeps him here.
        if (forced(player) && SuitModes.necroplasm(player) > 0) return;
        CompoundTag data = Bonding.data(player);
        // The flag is dropped before the phase checks. A forced form that has run dry therefore
        // loses it even when revert then returns early.
        data.m_128473_("DeathBattle");
        // An idle or already reverting player is left alone, so a repeated call cannot restart the
        // revert age.
        if (phase(player) == 0 || phase(player) == 3) return;
        data.m_128405_("BattlePhase", 3);
        data.m_128405_("BattleAge", 0);
        // No longer active, so this takes the stat modifiers off.
        maintain(player);
        player.m_6210_();
        sound(player, SoundEvents.f_11678_, 0.7F);
        SpawnNetwork.broadcastBond(player);
    }

    public static void clear(Player player) {
        CompoundTag data = Bonding.data(player);
        // Read before the phase is zeroed, so the size call at the end runs only if the player was
        // in some phase.
        boolean changed = phase(player) > 0;
        data.m_128473_("DeathBattle");
        data.m_128473_("BattleAirborne");
        data.m_128473_("BattlePeak");
        data.m_128405_("BattlePhase", 0);
        data.m_128405_("BattleAge", 0);
        data.m_128405_("BattleDrain", 0);
        // Only server players have their modifiers stripped; for any other player object just the
        // tag is reset.
        if (player instanceof ServerPlayer server) maintain(server);
        if (changed) player.m_6210_();
    }

    /**
     * Death's wish: he goes straight into the complete form, interrupting
     * whatever was in progress.
     */
    public static void deathRescue(ServerPlayer player) {
        SuitAbilities.clearTransient(player);
        SuitActions.interrupt(player);
        player.m_5810_(); player.m_8127_(); player.m_5796_(); player.m_36321_();
        CompoundTag data = Bonding.data(player);
        data.m_128379_("DeathBattle", true);
        data.m_128405_("PreviousMode", SuitModes.current(player));
        data.m_128405_("Mode", SuitModes.DEFAULT);
        // Transition 0 and phase 2 skip both the mode transition and the charge, so the form is
        // complete at once.
        data.m_128405_("ModeTransition", 0);
        data.m_128405_("BattlePhase", 2);
        data.m_128405_("BattleAge", 0);
        data.m_128405_("BattleDrain", 0);
        SuitAbilities.modeChanged(player);
        AbilityLoadouts.reconcile(player);
        player.m_6210_();
        // Runs after phase 2 is stored, so it sees the form as active and adds the modifiers
        // immediately.
        maintain(player);
        AbilitySounds.play(player, 59, 0.78F);
    }

    /**
     * Normally the value comes from the player's own skill. In the forced form it comes from the
     * first tier's effects of the battle_mode definition, so a player without the skill still gets
     * tier-one numbers. The given fallback, 4 damage or 8 health, is used when that node or key is
     * missing.
     */
    private static double bonus(Player player, String key, double fallback) {
        if (!forced(player)) return SkillProgress.value(player, key);
        SkillDefinitions.Node node = SkillDefinitions.forPlayer(player).get("ralriren:battle_mode");
        return node == null ? fallback : node.tiers().get(0).effects().getOrDefault(key, fallback);
    }

    public static void clearTransient(Player player) {
        // Death's wish survives this while he is still bonded and alive.
        if (forced(player) && Bonding.active(player) && player.m_6084_() && !player.m_5833_()) return;
        clear(player);
    }

    // --- Stat modifiers, applied only while the form is complete. ---

    private static final Map<String, UUID> IDS = new HashMap<>();

    /**
     * Name-based UUIDs are deterministic, so a key always maps to the same modifier id, across
     * restarts too; the map only caches them.
     */
    private static UUID id(String key) {
        return IDS.computeIfAbsent(key,
                k -> UUID.nameUUIDFromBytes(("ralriren:battle/" + k).getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Keeps at most one modifier per key: an equal amount is left alone, a different amount is
     * replaced, and zero only removes. A damage modifier of 4.0 with a new bonus of 6.0 is removed
     * and added again at 6.0.
     */
    private static void stat(Player player, Attribute attribute, String key, double amount,
                             AttributeModifier.Operation operation) {
        AttributeInstance at = player.m_21051_(attribute);
        // Players without this attribute are skipped.
        if (at == null) return;
        AttributeModifier old = at.m_22111_(id(key));
        if (old != null && old.m_22218_() == amount) return;
        if (old != null) at.m_22120_(id(key));
        if (amount != 0) at.m_22118_(new AttributeModifier(id(key), "Battle " + key, amount, operation));
    }

    /**
     * Everything follows from active(), so calling it outside the complete form strips the
     * modifiers; repeat calls with unchanged amounts change nothing.
     */
    public static void maintain(ServerPlayer player) {
        boolean on = active(player) && !player.m_5833_();
        stat(player, Attributes.f_22281_, "damage", on ? bonus(player, "battle_damage", 4.0) : 0.0, AttributeModifier.Operation.ADDITION);
        stat(player, Attributes.f_22276_, "health", on ? bonus(player, "battle_health", 8.0) : 0.0, AttributeModifier.Operation.ADDITION);
        // Multiplies the base value, so 0.25 makes the player a quarter faster.
        stat(player, Attributes.f_22279_, "walk", on ? 0.25 : 0.0, AttributeModifier.Operation.MULTIPLY_BASE);
        stat(player, ForgeMod.SWIM_SPEED.get(), "swim", on ? 0.25 : 0.0, AttributeModifier.Operation.MULTIPLY_BASE);
        // Losing the health bonus lowers the maximum, so current health is cut down to match.
        if (player.m_21223_() > player.m_21233_()) player.m_21153_(player.m_21233_());
    }

    /** Advances the charge, the form and the revert; the charge and the form drain necroplasm. */
    public static void tickPlayer(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        // Runs before the phase check, so landing records are wiped even for an idle player.
        trackLanding(player);
        int phase = phase(player);
        if (phase == 0) return;

        // Anything that breaks the bond or the skill ends the form at once.
        if (Cocoon.active(player) || !Bonding.active(player) || !player.m_6084_() || player.m_5833_()
                || (phase != 3 && !forced(player) && (!SkillProgress.has(player, "battle_mode") || !equipped(player)))) {
            clear(player);
            SpawnNetwork.broadcastBond(player);
            return;
        }
        // A forced form with no necroplasm left reverts, and revert gets past its own guard
        // because necroplasm is no longer above zero.
        if (forced(player) && SuitModes.necroplasm(player) <= 0) {
            revert(player);
            return;
        }
        // Counts from 0 after each phase change, so on the first tick of a phase it reads 1.
        data.m_128405_("BattleAge", data.m_128451_("BattleAge") + 1);

        if (phase == 3) {
            if (data.m_128451_("BattleAge") >= REVERT) {
                clear(player);
                SpawnNetwork.broadcastBond(player);
            }
            return;
        }

        // The counter does not advance while Hellbreaker is committed, which pauses the drain.
        // Every 20 counted ticks 3 necroplasm is taken, clamped at zero: from 5 it drops to 2 and
        // the form goes on, and from 3 it drops to 0 and the form reverts.
        int drain = data.m_128451_("BattleDrain") + (Hellbreaker.committed(player) ? 0 : 1);
        data.m_128405_("BattleDrain", drain);
        if (drain >= 20) {
            data.m_128405_("BattleDrain", 0);
            int energy = SuitModes.necroplasm(player);
            data.m_128405_("Necroplasm", Math.max(0, energy - 3));
            if (energy <= 3) {
                revert(player);
                return;
            }
            SpawnNetwork.broadcastBond(player);
        }

        // The charge completes on its 60th tick in phase 1, once the drain above has had its turn.
        if (phase == 1 && data.m_128451_("BattleAge") >= FORM) {
            // No forcing anything to make room. He collapses.
            if (!room(player)) {
                revert(player);
                return;
            }
            // The age restarts so that it measures time spent in the complete form.
            data.m_128405_("BattlePhase", 2);
            data.m_128405_("BattleAge", 0);
            player.m_6210_();
            maintain(player);
            sound(player, SoundEvents.f_11668_, 0.65F);
            SpawnNetwork.broadcastBond(player);
        }

        // While he is in the other form, no other mode runs.
        if (SuitModes.current(player) != SuitModes.DEFAULT) {
            // Any mode switched on during the form is undone on the next tick.
            data.m_128405_("Mode", SuitModes.DEFAULT);
            SuitAbilities.modeChanged(player);
            SpawnNetwork.broadcastBond(player);
        }
        maintain(player);
    }

    /**
     * Tracks the peak of each jump in the complete form; landing from more than
     * five blocks up kicks up debris and plays a thud.
     */
    private static void trackLanding(ServerPlayer player) {
        CompoundTag data = Bonding.data(player);
        // Outside the complete form, or in any of the listed movement states, no jump is tracked
        // and a half-recorded one is thrown away.
        if (!active(player) || player.m_150110_().f_35935_ || player.m_20072_() || player.m_20077_()) {
            data.m_128473_("BattleAirborne");
            data.m_128473_("BattlePeak");
            return;
        }
        // While airborne, the peak keeps the highest height seen; the first airborne tick starts
        // it at the current height.
        if (!player.m_20096_()) {
            data.m_128347_("BattlePeak", data.m_128471_("BattleAirborne")
                    ? Math.max(player.m_20186_(), data.m_128459_("BattlePeak")) : player.m_20186_());
            data.m_128379_("BattleAirborne", true);
            return;
        }
        // Falling from a peak of 70 to the ground at 64 gives 6, which passes the 5-block
        // threshold. A landing with no airborne record counts as 0.
        double distance = data.m_128471_("BattleAirborne")
                ? data.m_128459_("BattlePeak") - player.m_20186_() : 0.0;
        data.m_128473_("BattleAirborne");
        data.m_128473_("BattlePeak");
        if (distance <= 5.0) return;

        BlockState state = player.m_9236_().m_8055_(player.m_20097_());
        // Skipped when the block below the player reports empty.
        if (state.m_60795_()) return;
        // Ten particles textured from that block and three of a second kind are spread around the
        // feet.
        player.m_284548_().m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state),
                player.m_20185_(), player.m_20186_() + 0.05D, player.m_20189_(), 10, 0.34D, 0.24D, 0.34D, 0.09D);
        player.m_284548_().m_8767_(ParticleTypes.f_123759_,
                player.m_20185_(), player.m_20186_() + 0.1D, player.m_20189_(), 3, 0.22D, 0.18D, 0.22D, 0.025D);
        sound(player, SoundEvents.f_12316_, 0.65F);
    }

    @SubscribeEvent
    public static void landing(LivingFallEvent event) {
        // A zero multiplier removes the damage worked out from the fall; the attack handler below
        // also cancels the tagged damage itself.
        if (event.getEntity() instanceof ServerPlayer player && active(player) && !player.m_5833_()) {
            event.setDamageMultiplier(0.0F);
        }
    }

    /** Fall damage is cancelled outright while the form is complete. */
    @SubscribeEvent
    public static void fallDamage(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player player && active(player)
                && event.getSource().m_269533_(DamageTypeTags.f_268549_)) {
            event.setCanceled(true);
        }
    }

    /**
     * Fixed volume of 0.7 in the players' category. No player is excluded, so everyone nearby
     * hears it, the player included.
     */
    private static void sound(ServerPlayer player, SoundEvent sound, float pitch) {
        player.m_9236_().m_5594_(null, player.m_20183_(),
                sound, SoundSource.PLAYERS, 0.7F, pitch);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.player instanceof ServerPlayer player) {
            // Movement handling runs at the start of the tick, and the phase logic runs at the
            // end.
            if (event.phase == TickEvent.Phase.START) MovementBreaks.battle(player);
            else tickPlayer(player);
        }
    }

    /** The complete form is a quarter larger, eye height included. */
    @SubscribeEvent
    public static void dimensions(EntityEvent.Size event) {
        if (event.getEntity() instanceof Player player && active(player)) {
            // Applies only to the complete form, so the size has to be recomputed after a phase
            // change for the new scale to take effect or drop away.
            event.setNewSize(event.getNewSize().m_20388_(1.25F));
            event.setNewEyeHeight(event.getNewEyeHeight() * 1.25F);
        }
    }
}
