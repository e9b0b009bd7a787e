/*
 * Handles a Knight ability that, on a server request, fills necroplasm to the maximum, starts a
 * 2400-tick cooldown and a 20-tick flare, and broadcasts the bond data. All of its state lives in
 * the tag from Bonding.data. request writes the cooldown, flare and start keys, tickPlayer counts
 * the cooldown and flare down once per server player tick, and stop or clearCopied wipe the flare
 * keys. Clients read the flare through active, age and intensity. Death, logout, login, respawn
 * and dimension change each end any flare, and clone clears it on the new entity.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Knight subclass ability: Fighting Spirit. Refills necroplasm to its maximum
 * and shows a short flare; the ability then goes on a two-minute cooldown.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class FightingSpirit {
    public static final String ID = "ralriren:fighting_spirit";
    /**
     * Counted down once per tickPlayer call, which happens once per server player tick. It is also
     * stored as SpiritCooldownDuration.
     */
    public static final int COOLDOWN = 2400;
    /**
     * Flare length in ticks. age also reports this value when no flare is running.
     */
    public static final int FLARE = 20;

    private FightingSpirit() {}

    /**
     * Base condition for showing the flare at all. tickPlayer ends a running flare as soon as this
     * fails, and both valid and active build on it.
     */
    private static boolean appearance(Player player) {
        return Bonding.active(player)
                && Subclasses.active(player, "ralriren:knight_subclass")
                && SkillProgress.has(player, "fighting_spirit")
                && AbilityLoadouts.contains(player, ID) && player.m_6084_()
                && !player.m_213877_() && !player.m_5833_()
                && !player.m_5803_() && !Humanity.engaged(player)
                && !Cocoon.active(player) && !BattleMode.changing(player);
    }

    /**
     * Adds to appearance the checks that forbid starting while another lock, action or ability is
     * in progress. These include a nonzero ShadowStepTransit and any suit action other than NONE.
     */
    public static boolean valid(ServerPlayer player) {
        return appearance(player) && !player.m_20159_()
                && !player.m_6117_()
                && !Rooted.locked(player)
                && !StaggeredEffect.locked(player)
                && !Interrogated.active(player)
                && !AbilityCharge.active(player)
                && !NecroAttacks.busy(player) && !Fury.active(player)
                && !Pierce.active(player)
                && !TightGrip.active(player)
                && !ChainPull.active(player)
                && !SuitDodge.active(player)
                && !ChainParry.guarding(player)
                && Bonding.data(player).m_128451_("ShadowStepTransit") == 0
                && SuitActions.currentAction(player.m_20148_())
                == SuitActions.Action.NONE;
    }

    public static boolean active(Player player) {
        return appearance(player)
                && Bonding.data(player).m_128451_("SpiritFlare") > 0;
    }

    /**
     * Elapsed flare time, from SpiritAt to the level's m_46467_ value plus the partial tick,
     * bounded by 0 and FLARE. With no flare it reports FLARE, the finished state.
     */
    public static float age(Player player, float partial) {
        if (!active(player)) return FLARE;
        return Mth.m_14036_(player.m_9236_().m_46467_()
                - Bonding.data(player).m_128454_("SpiritAt") + partial,
                0.0F, FLARE);
    }

    /**
     * Fades from 1 to 0 over the flare with the curve f*f*(3-2f), where f is the fraction left. At
     * age 10, f is 0.5 and the result is 0.25*2 = 0.5; at age 0 it is 1 and at age 20 it is 0.
     */
    public static float intensity(Player player, float partial) {
        if (!active(player)) return 0.0F;
        float f = 1.0F - age(player, partial) / FLARE;
        return f * f * (3.0F - 2.0F * f);
    }

    public static boolean request(ServerPlayer player) {
        // A level with f_46443_ set, or a failed valid check, returns false before the tag is
        // touched.
        if (player.m_9236_().f_46443_ || !valid(player)) return false;
        CompoundTag tag = Bonding.data(player);
        int max = SuitModes.maximum(player);
        // A full necroplasm bar refuses the request, so the cooldown is never spent without a
        // refill.
        if (tag.m_128451_("SpiritCooldown") > 0
                || SuitModes.necroplasm(player) >= max) return false;
        tag.m_128405_("Necroplasm", max);
        tag.m_128347_("NecroRemainder", 0.0D);
        tag.m_128405_("SpiritCooldown", COOLDOWN);
        tag.m_128405_("SpiritCooldownDuration", COOLDOWN);
        tag.m_128405_("SpiritFlare", FLARE);
        // SpiritAt anchors age, so the flare can be placed between ticks with the partial value
        // rather than only by the SpiritFlare countdown.
        tag.m_128356_("SpiritAt", player.m_9236_().m_46467_());
        SuitAbilities.reveal(player);
        player.m_284548_().m_8767_(BURST, player.m_20185_(),
                player.m_20186_() + player.m_20206_() * 0.58D,
                player.m_20189_(), 32, 0.30D, 0.22D, 0.30D, 0.10D);
        AbilitySounds.personal(player, 35, 0.35F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /**
     * Clears only the flare keys. The cooldown keys stay, so a copied tag keeps its remaining
     * cooldown.
     */
    public static void clearCopied(CompoundTag tag) {
        tag.m_128405_("SpiritFlare", 0);
        tag.m_128473_("SpiritAt");
    }

    public static void stop(Player player) {
        // 10 is the compound tag type id
        if (!player.getPersistentData().m_128425_("ralriren_bond",
                10)) return;
        CompoundTag tag = Bonding.data(player);
        // Recording whether anything was set lets stop skip the broadcast when no flare was
        // running.
        boolean changed = tag.m_128451_("SpiritFlare") > 0
                || tag.m_128441_("SpiritAt");
        clearCopied(tag);
        if (changed && player instanceof ServerPlayer server) {
            SpawnNetwork.broadcastBond(server);
        }
    }

    public static void tickPlayer(ServerPlayer player) {
        if (!player.getPersistentData().m_128425_("ralriren_bond",
                10)) return;
        CompoundTag tag = Bonding.data(player);
        int cooldown = tag.m_128451_("SpiritCooldown");
        if (cooldown > 0) tag.m_128405_("SpiritCooldown", cooldown - 1);
        int flare = tag.m_128451_("SpiritFlare");
        if (flare > 0) {
            // Reaching 1 stops the flare instead of counting to 0, so its keys are cleared and
            // broadcast at the end of its 20 ticks. Losing appearance ends it at once.
            if (!appearance(player) || flare == 1) {
                stop(player);
                return;
            }
            tag.m_128405_("SpiritFlare", flare - 1);
        }
        // cooldown holds the value from before the decrement, so 1 means it just reached 0, and
        // that change is always sent. Otherwise the countdown is sent only when f_19797_ is a
        // multiple of 20.
        if (cooldown == 1 || (cooldown > 0 && player.f_19797_ % 20 == 0)) {
            SpawnNetwork.broadcastBond(player);
        }
    }

    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer p) tickPlayer(p);
    }
    @SubscribeEvent public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player p) stop(p);
    }
    /**
     * Lowest priority makes this run after Clone handlers of higher priority, so the new entity's
     * flare keys end up cleared whatever those handlers copied.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void clone(PlayerEvent.Clone event) {
        if (event.getEntity().getPersistentData().m_128425_("ralriren_bond",
                10)) clearCopied(Bonding.data(event.getEntity()));
    }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        stop(event.getEntity());
    }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        stop(event.getEntity());
    }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        stop(event.getEntity());
    }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        stop(event.getEntity());
    }

    private static final DustParticleOptions BURST = new DustParticleOptions(
            new Vector3f(0.15F, 1.0F, 0.30F), 1.05F);
}
