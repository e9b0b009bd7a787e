/*
 * Keeps a held, chargeable ability for each player in the player's Bonding tag and turns client
 * inputs into starting, renewing, releasing or cancelling that charge. Input kind 0 starts a
 * charge under a new session number, kind 1 renews its lease, kind 3 cancels, and kind 2 releases
 * it with a charge computed from the ticks held. The per-player SESSIONS map makes start requests
 * strictly increasing. Each server player tick cancels a charge whose lease has run out or whose
 * conditions no longer hold, and logout forgets the session and cancels.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.Subclasses;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class AbilityCharge {
    /**
     * Ticks of holding that give a full charge; both the shown fraction and the released charge
     * divide by it, so 50 ticks held gives 0.5.
     */
    public static final int MAX_TICKS = 100;
    /**
     * Ticks a charge lives without renewal; each kind 1 input moves HeldLease to now plus this,
     * and input and tickPlayer cancel once level time passes it.
     */
    public static final int LEASE = 20;
    /**
     * Last start session number accepted per player, kept only in memory; a start must carry a
     * larger number than the one stored here.
     */
    private static final Map<UUID, Integer> SESSIONS = new HashMap<>();

    private AbilityCharge() {
        // Static utility only.
    }

    public static boolean supports(final String id) {
        return id.equals("ralriren:necro_blast") || id.equals("ralriren:shell_shock") || id.equals("ralriren:hell_jump");
    }

    public static boolean active(final Player p) {
        return !Bonding.data(p).m_128461_("HeldAbility").isEmpty();
    }

    public static String id(final Player p) {
        return Bonding.data(p).m_128461_("HeldAbility");
    }

    /**
     * Adds the partial tick so the value moves smoothly between ticks, e.g. 50 ticks held with
     * partial 0.5 gives 50.5 / 100 = 0.505; it stays at 1 past 100 ticks and is 0 when nothing is
     * held.
     */
    public static float fraction(final Player p, final float partial) {
        return active(p) ? Mth.m_14036_(
                (p.m_9236_().m_46467_() - Bonding.data(p).m_128454_("HeldAt") + partial) / MAX_TICKS,
                0.0F,
                1.0F) : 0.0F;
    }

    /**
     * Clamps a charge value to the range 0..1; non-finite values become 0.
     */
    public static float clamp(final float value) {
        return Float.isFinite(value) ? Mth.m_14036_(value, 0.0F, 1.0F) : 0.0F;
    }

    /**
     * Adds up to a 50 percent premium to the base cost depending on the charge,
     * then passes the result through BattleMode's attack cost.
     */
    public static int cost(final Player p, final int base, final float charge) {
        // With base 10, a charge of 1 gives ceil(15.0) = 15 and a charge of 0.5 gives ceil(12.5) =
        // 13, before BattleMode adjusts it.
        return BattleMode.attackCost(p, (int) Math.ceil(base * (1.0 + 0.5 * clamp(charge))));
    }

    private static boolean valid(
            final ServerPlayer p,
            final String id,
            final int slot) {
        return !Warhead.active(p)
                && !ShadowWalk.active(p)
                && !Subclasses.changing(p)
                && supports(id)
                && Bonding.active(p)
                && p.m_6084_()
                && !p.m_213877_()
                && !p.m_5833_()
                && !p.m_5803_()
                && !p.m_20159_()
                && !Interrogated.active(p)
                && !Rooted.locked(p)
                && !BattleMode.changing(p)
                && !Cocoon.active(p)
                && !Fury.active(p)
                && !StaggeredEffect.locked(p)
                && AbilityLoadouts.get(p, SuitModes.current(p), slot).equals(id)
                && AbilityLoadouts.allowed(p, SkillDefinitions.nodes().get(id), SuitModes.current(p));
    }

    public static boolean input(
            final ServerPlayer p,
            final int slot,
            final int session,
            final int kind) {
        // Only slots 0 to 2 and kinds 0 to 3 are accepted; any kind other than 0, 1 or 3 that
        // reaches the release code is kind 2.
        if (slot < 0 || slot > 2 || session < 0 || kind < 0 || kind > 3) {
            return false;
        }
        final CompoundTag t = Bonding.data(p);
        final long now = p.m_9236_().m_46467_();
        if (kind == 0) {
            final Integer last = SESSIONS.get(p.m_20148_());
            // A duplicate or older session number is dropped, so a repeated or reordered start
            // packet cannot start a second charge.
            if (last != null && session <= last) {
                return false;
            }
            // The session is recorded even if the request below fails, so an
            // older packet cannot start a charge afterwards.
            SESSIONS.put(p.m_20148_(), session);
            final String id = AbilityLoadouts.get(p, SuitModes.current(p), slot);
            if (active(p)
                    || !valid(p, id, slot)
                    || NecroAttacks.busy(p)
                    || SuitDodge.active(p)
                    || ChainPull.active(p)
                    || TightGrip.active(p)
                    || CapeAxe.consumed(p)
                    || SuitActions.currentAction(p.m_20148_()) != SuitActions.Action.NONE
                    || p.m_6117_()
                    || (t.m_128441_("AbilityRequestAt")
                            && now - t.m_128454_("AbilityRequestAt") < 3)) {
                return false;
            }
            final boolean ready = id.endsWith("hell_jump")
                    ? HellJump.canPrepare(p)
                    : NecroAttacks.canPrepare(p, id);
            if (!ready) {
                return false;
            }
            // This stamp feeds the 3-tick throttle above, so a start within 3 ticks of the last
            // accepted one is refused.
            t.m_128356_("AbilityRequestAt", now);
            t.m_128359_("HeldAbility", id);
            t.m_128405_("HeldSlot", slot);
            t.m_128405_("HeldSession", session);
            t.m_128356_("HeldAt", now);
            t.m_128356_("HeldLease", now + LEASE);
            if (!id.endsWith("hell_jump")) {
                AbilitySounds.chargeBegin(p);
            }
            SuitAbilities.reveal(p);
            SpawnNetwork.broadcastBond(p);
            return true;
        }
        // HeldSlot and HeldSession stay in the tag after a cancel, but the active check comes
        // first, so stale values never match a later input.
        if (!active(p)
                || t.m_128451_("HeldSlot") != slot
                || t.m_128451_("HeldSession") != session) {
            return false;
        }
        // Uses the stored ability id, so if the slot now holds a different ability, the charge is
        // dropped rather than released.
        if (kind == 3 || now > t.m_128454_("HeldLease") || !valid(p, id(p), slot)) {
            cancel(p);
            return false;
        }
        if (kind == 1) {
            t.m_128356_("HeldLease", now + LEASE);
            return true;
        }
        final String id = id(p);
        // Held ticks are capped at 100 and floored at 0; e.g. 130 ticks held gives held 100 and
        // charge 1.0, and 40 ticks gives 0.4.
        final int held = (int) Math.min(MAX_TICKS, Math.max(0L, now - t.m_128454_("HeldAt")));
        final float charge = held / (float) MAX_TICKS;
        // The held state is cleared before the ability runs, without the cancel sound; that sound
        // plays only if the request below is refused.
        cancel(p, true);
        final boolean used = switch (id) {
            case "ralriren:necro_blast" -> NecroAttacks.requestBlast(p, charge);
            case "ralriren:shell_shock" -> NecroAttacks.requestShock(p, charge, held);
            case "ralriren:hell_jump" -> HellJump.request(p, charge);
            default -> false;
        };
        if (!used) {
            AbilitySounds.cancelCharge(p);
        }
        if (used) {
            CoreProgress.interaction(p, id);
            t.m_128359_("AbilityUsed", id);
            t.m_128356_("AbilityUsedAt", now);
            t.m_128405_("AbilityUseSequence",
                    t.m_128451_("AbilityUseSequence") + 1);
            SpawnNetwork.broadcastBond(p);
        }
        return used;
    }

    public static void cancel(final Player p) {
        cancel(p, false);
    }

    private static void cancel(final Player p, final boolean releasing) {
        if (!releasing) {
            AbilitySounds.cancelCharge(p);
        }
        final CompoundTag t = Bonding.data(p);
        final boolean was = active(p);
        t.m_128473_("HeldAbility");
        t.m_128473_("HeldAt");
        t.m_128473_("HeldLease");
        // The broadcast happens only when a charge was actually held, so cancels on idle players,
        // such as at logout, send nothing.
        if (was && p instanceof ServerPlayer s) {
            SpawnNetwork.broadcastBond(s);
        }
    }

    public static void tickPlayer(final ServerPlayer p) {
        if (active(p)
                && (!valid(p, id(p), Bonding.data(p).m_128451_("HeldSlot"))
                || p.m_9236_().m_46467_() > Bonding.data(p).m_128454_("HeldLease"))) {
            cancel(p);
        }
    }

    @SubscribeEvent
    public static void tick(final TickEvent.PlayerTickEvent e) {
        if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) {
            tickPlayer(p);
        }
    }

    @SubscribeEvent
    public static void logout(final PlayerEvent.PlayerLoggedOutEvent e) {
        SESSIONS.remove(e.getEntity().m_20148_());
        cancel(e.getEntity());
    }
}
