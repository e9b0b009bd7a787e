/*
 * Freezes a nearby weakened mob for a fixed number of ticks and then deals a heavy finishing hit.
 * tryStart picks the nearest qualifying mob on a random roll and hands it to begin. begin records
 * the hold in the mob's persistent data: remaining ticks, its previous no-AI flag and the owner's
 * UUID. The tick listener counts that hold down each server tick and releases the mob early if the
 * owner or conditions fail. release restores the mob and removes the keys, and the attack listener
 * cancels any attack caused by a mob that is still held.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.VindicatorBoss;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpiritRelics;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Holds a weakened enemy in place and executes it when the hold runs out. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class ChainFinisher {
    /**
     * Length of the hold in ticks; the tick listener fires the finisher on the tick that reads 1,
     * so the mob is held for exactly this many ticks.
     */
    public static final int DURATION = 36;
    /**
     * Event id passed to SpawnNetwork.combat when a hold begins.
     */
    public static final int EVENT = 6;
    private static final TagKey<EntityType<?>> BOSSES = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("ralriren", "bosses"));

    /**
     * A mob counts as a boss if its type is in the ralriren:bosses tag or it is a Wither or Ender
     * Dragon.
     */
    public static boolean boss(Mob mob) { return mob.m_6095_().m_204039_(BOSSES) || mob instanceof WitherBoss || mob instanceof EnderDragon; }
    /**
     * A skill value of zero or less falls back to a 12-block range.
     */
    public static double range(ServerPlayer player) { double value = SkillProgress.value(player, "execution_range"); return value > 0 ? value : 12; }
    /**
     * Returns a health fraction from the skill percentage, defaulting to 10% for bosses and 25%
     * otherwise. For example, a non-boss with 40 max health and no skill value qualifies at 10
     * health or less.
     */
    public static double threshold(ServerPlayer player, Mob mob) { double value = SkillProgress.value(player, boss(mob) ? "execution_boss_health" : "execution_health"); return (value > 0 ? value : boss(mob) ? 10 : 25) / 100.0; }

    /**
     * Requires all of the following: the mob is alive and not allied, and is hostile or targeting
     * this player. It must be within range (compared squared), at or under the health threshold,
     * not already held, and in the player's line of sight.
     */
    public static boolean qualified(ServerPlayer player, Mob mob) {
        return mob.m_6084_() && !mob.m_7307_(player) && (mob instanceof Enemy || mob.m_5448_() == player) && player.m_20280_(mob) <= range(player) * range(player) && mob.m_21223_() <= mob.m_21233_() * threshold(player, mob) && mob.getPersistentData().m_128451_("SpawnSawTicks") == 0 && player.m_142582_(mob);
    }

    public static boolean tryStart(ServerPlayer player) {
        SkillDefinitions.Node node = SkillDefinitions.nodes().get("ralriren:critical_opening"); if (node == null || SkillProgress.effectiveRank(player, node) == 0 || !ChainDefense.eligible(player) || ChainDefense.cooldown(player) > 0) return false;
        // Searches a box grown by the range, so the squared-distance test in qualified trims its
        // corners. Even with candidates present, a start happens only on a random roll below 0.2.
        List<Mob> mobs = player.m_9236_().m_6443_(Mob.class, player.m_20191_().m_82400_(range(player)), mob -> qualified(player, mob)); if (mobs.isEmpty() || player.m_217043_().m_188501_() >= .2f) return false;
        // Sorting by squared distance makes the closest candidate the one that gets held.
        mobs.sort(Comparator.comparingDouble(player::m_20280_)); return begin(player, mobs.get(0));
    }

    public static boolean begin(ServerPlayer player, Mob mob) {
        // Rechecks every condition, because callers may reach this without going through tryStart.
        if (!ChainDefense.eligible(player) || !SkillProgress.has(player, "critical_opening") || ChainDefense.cooldown(player) > 0 || !qualified(player, mob)) return false;
        // The previous no-AI flag is stored so release can put it back instead of always
        // re-enabling AI.
        CompoundTag tag = mob.getPersistentData(); tag.m_128405_("SpawnSawTicks", DURATION); tag.m_128379_("SpawnSawNoAi", mob.m_21525_()); tag.m_128362_("SpawnSawOwner", player.m_20148_()); mob.m_21557_(true); mob.m_21573_().m_26573_(); mob.m_20256_(Vec3.f_82478_);
        // Opening a hold also puts the player's repel ability on its reactivation cooldown, and
        // broadcasts the bond state so clients see the change.
        if (mob instanceof VindicatorBoss boss) boss.cancelAction(); Bonding.data(player).m_128405_("RepelCooldown", ChainDefense.reactivation(player)); SpawnNetwork.broadcastBond(player); SpawnNetwork.combat(player, EVENT, mob.m_19879_(), mob.m_20182_(), Vec3.f_82478_); AbilitySounds.at(player, mob.m_20182_(), 8, .75f); return true;
    }

    @SubscribeEvent public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        CompoundTag tag = mob.getPersistentData(); int remaining = tag.m_128451_("SpawnSawTicks"); if (remaining <= 0) return;
        Player candidate = tag.m_128403_("SpawnSawOwner") ? mob.m_9236_().m_46003_(tag.m_128342_("SpawnSawOwner")) : null;
        // The hold ends early if the owner can't be found, becomes ineligible, loses the skill,
        // moves farther than range plus 4 blocks away, or the mob dies.
        if (!(candidate instanceof ServerPlayer player) || !ChainDefense.eligible(player) || !SkillProgress.has(player, "critical_opening") || player.m_20280_(mob) > Math.pow(range(player) + 4, 2) || !mob.m_6084_()) { release(mob); return; }
        // Velocity and navigation are cleared every tick, not just in begin. A chain sound plays
        // every sixth tick with rising pitch, from 0.7 at remaining 36 to 1.45 at remaining 6.
        mob.m_20256_(Vec3.f_82478_); mob.m_21573_().m_26573_(); tag.m_128405_("SpawnSawTicks", remaining - 1); if (remaining % 6 == 0) mob.m_5496_(SoundEvents.f_11744_, .65f, .7f + (DURATION - remaining) * .025f);
        // Clearing invulnerability frames lets the finishing hit land even if the mob was just
        // struck. The damage is ten times max health with a floor of 100, so 20 max health gives
        // 200.
        if (remaining == 1) { release(mob); mob.f_19802_ = 0; SpiritRelics.hit(player, mob, player.m_269291_().m_269075_(player), Math.max(100, mob.m_21233_() * 10)); }
    }

    /**
     * A missing SpawnSawNoAi key reads as false, so the mob then gets its AI back.
     */
    public static void release(Mob mob) { CompoundTag tag = mob.getPersistentData(); mob.m_21557_(tag.m_128471_("SpawnSawNoAi")); tag.m_128473_("SpawnSawTicks"); tag.m_128473_("SpawnSawOwner"); tag.m_128473_("SpawnSawNoAi"); }
    /**
     * Cancels attacks whose causing entity is a held mob, so a frozen mob can't deal damage.
     */
    @SubscribeEvent public static void attack(LivingAttackEvent event) { if (event.getSource().m_7639_() instanceof Mob mob && mob.getPersistentData().m_128451_("SpawnSawTicks") > 0) event.setCanceled(true); }
}
