/*
 * Handles a toggled stance in CHAINS mode. toggle pays a quarter of maximum necroplasm, sets
 * FlurryActive and clears FlurryNext for an immediate first slash. Each melee attack is cancelled
 * and replaced by slash, which paces itself through FlurryNext and FlurryAt and hits the closest
 * valid entity on the look ray. damage and cooldown adjust chain values while the stance holds.
 * Projectiles tagged by redirect gain damage when they hurt something. A tick handler drops the
 * stance once eligible fails.
 */
package com.ralriren.common;

import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpiritRelics;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Toggled chain stance: while active, each attack slashes the nearest legal
 * foe along the look ray within range and makes it bleed.
 */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class SlashingFlurry {

    /**
     * RANGE is the reach in blocks. INTERVAL 20/3 ≈ 6.67 ticks gives three slashes every 20 ticks,
     * with the fraction carried from slash to slash.
     */
    public static final double RANGE = 6, INTERVAL = 20.0 / 3;
    public static final int POSE = 7;
    /**
     * Key of the damage type that slash looks up in the registry for each hit.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("ralriren", "chain_slash"));

    private SlashingFlurry() {}

    /**
     * Checks the stored flag plus the mode states. eligible adds the skill, loadout and
     * player-state tests, and the tick handler compares the two.
     */
    public static boolean active(Player player) {
        return Bonding.data(player).m_128471_("FlurryActive")
                && Bonding.active(player)
                && SuitModes.current(player) == SuitModes.CHAINS
                && !BattleMode.engaged(player)
                && !Humanity.engaged(player)
                && !Cocoon.active(player);
    }

    private static boolean eligible(Player player) {
        return Bonding.active(player) && player.m_6084_() && !player.m_213877_()
                && !player.m_5833_() && !player.m_5803_()
                && SuitModes.current(player) == SuitModes.CHAINS
                && !BattleMode.engaged(player)
                && !Humanity.engaged(player)
                && !Cocoon.active(player)
                && SkillProgress.has(player, "slashing_flurry")
                && AbilityLoadouts.contains(player, "ralriren:slashing_flurry");
    }

    /**
     * Rounds up, so a maximum of 50 costs ceil(12.5) = 13, and a maximum of 0 costs 0.
     */
    public static int activationCost(Player player) {
        return (int) Math.ceil(SuitModes.maximum(player) * 0.25);
    }

    /**
     * Adds 2 only while active, plus the chain_damage skill value. For example 5 + 2 + 1.5 = 8.5.
     */
    public static float damage(Player player, float chain) {
        return chain + (active(player) ? 2 : 0) + (float) SkillProgress.value(player, "chain_damage");
    }

    /**
     * Cuts cooldown by a quarter, rounded up, with a floor of 1. Base 10 gives ceil(7.5) = 8, and
     * base 0 gives 1. Inactive players get the base unchanged.
     */
    public static int cooldown(Player player, int base) {
        return active(player) ? Math.max(1, (int) Math.ceil(base * 0.75)) : base;
    }

    /**
     * While Interrogated is active the stance can neither start nor stop through this method.
     */
    public static boolean toggle(ServerPlayer player) {
        if (Interrogated.active(player)) return false;
        if (active(player)) {
            stop(player);
            return true;
        }
        if (!eligible(player) || Rooted.locked(player) || player.m_20159_()) return false;
        int cost = activationCost(player);
        if (SuitModes.necroplasm(player) < cost) return false;
        Bonding.data(player).m_128405_("Necroplasm",
                SuitModes.necroplasm(player) - cost);
        SuitActions.interrupt(player);
        player.m_5810_();
        var data = Bonding.data(player);
        data.m_128379_("FlurryActive", true);
        // FlurryNext is set to now, so the first slash can land at once.
        data.m_128347_("FlurryNext", player.m_9236_().m_46467_());
        SuitAbilities.reveal(player);
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11745_, SoundSource.PLAYERS, 0.65F, 0.8F);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /**
     * Leaves FlurryNext in place, so pacing still applies after a quick re-toggle. It broadcasts
     * only when the flag was set.
     */
    public static void stop(Player player) {
        var data = Bonding.data(player);
        boolean was = data.m_128471_("FlurryActive");
        data.m_128379_("FlurryActive", false);
        data.m_128473_("FlurryAt");
        if (was && player instanceof ServerPlayer online) SpawnNetwork.broadcastBond(online);
    }

    /**
     * Excludes the player, the player's allies, tamed animals the player owns, and players the
     * player may not fight.
     */
    public static boolean target(Player player, LivingEntity entity) {
        return entity != player && entity.m_6084_() && entity.m_6087_()
                && entity.m_6097_() && !entity.m_5833_()
                && !player.m_7307_(entity)
                && !(entity instanceof TamableAnimal tame
                    && player.m_20148_().equals(tame.m_21805_()))
                && (!(entity instanceof Player other) || player.m_7099_(other));
    }

    /**
     * Returns false when refused and true for every accepted swing, hit or miss. The 1e-6 margin
     * keeps floating-point error from refusing a slash that is due.
     */
    public static boolean slash(ServerPlayer player) {
        if (Interrogated.active(player)) return false;
        var data = Bonding.data(player);
        long now = player.m_9236_().m_46467_();
        if (!active(player) || !eligible(player) || Rooted.locked(player) || player.m_20159_()
                || Fury.active(player) || Pierce.active(player)
                || ChainPull.active(player) || ChainParry.guarding(player) || SuitDodge.active(player)
                || player.m_6117_() || now + 1.0E-6 < data.m_128459_("FlurryNext")) return false;
        // If the last slash was within ceil(6.67) + 1 = 8 ticks, the next time is built on max(now
        // - 1, FlurryNext). Otherwise it restarts from now. From 100 the next time is 106.67. A
        // slash at 107 gives 113.33, and one at 114 gives 120. The now - 1 floor keeps a late
        // slash from banking more than one tick.
        double previous = data.m_128441_("FlurryAt")
                && now - data.m_128454_("FlurryAt") <= Math.ceil(INTERVAL) + 1
                ? Math.max(now - 1L, data.m_128459_("FlurryNext")) : (double) now;
        data.m_128347_("FlurryNext", previous + INTERVAL);
        data.m_128356_("FlurryAt", now);
        data.m_128405_("FlurrySequence", data.m_128451_("FlurrySequence") + 1);

        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
        // Cuts the ray short at the first block collider, so entities behind walls fall outside
        // the search.
        var wall = player.m_9236_().m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        if (wall.m_6662_() != HitResult.Type.MISS) end = wall.m_82450_();
        // Squared distances; the reach is taken back to a length below.
        double closest = eye.m_82557_(end);
        LivingEntity target = null;
        // Candidates come from a box around the segment grown by 0.25. Each hitbox is grown by
        // 0.15 and clipped against the ray, and an eye inside a box counts as distance 0.
        for (LivingEntity candidate : player.m_9236_().m_6443_(LivingEntity.class,
                new AABB(eye, end).m_82400_(0.25), entity -> target(player, entity))) {
            AABB box = candidate.m_20191_().m_82400_(0.15);
            Vec3 point = box.m_82390_(eye) ? eye : box.m_82371_(eye, end).orElse(null);
            if (point != null && eye.m_82557_(point) < closest && player.m_142582_(candidate)) {
                target = candidate;
                closest = eye.m_82557_(point);
            }
        }
        // Reach is the distance to the target, or RANGE on a miss. A squared distance of 9 stores
        // 3.
        float length = (float) (target == null ? RANGE : Math.sqrt(closest));
        data.m_128350_("FlurryReach", length);
        if (target != null) {
            DamageSource source = new DamageSource(player.m_9236_().m_9598_()
                    .m_175515_(Registries.f_268580_).m_246971_(DAMAGE), player);
            // Base damage 4 plus chain_damage. Bleed and particles follow only when
            // SpiritRelics.hit reports a hit.
            if (SpiritRelics.hit(player, target, source, 4 + (float) SkillProgress.value(player, "chain_damage"))) {
                BleedingEffect.inflictPulse(target, player);
                player.m_284548_().m_8767_(ParticleTypes.f_123797_, target.m_20185_(),
                        target.m_20186_() + target.m_20206_() * 0.6, target.m_20189_(),
                        4, 0.13, 0.13, 0.13, 0.05);
            }
        }
        SuitAbilities.reveal(player);
        SpawnNetwork.broadcastBond(player);
        return true;
    }

    /**
     * Tags the projectile with the player's UUID while active, and otherwise clears the tag.
     */
    public static void redirect(Player player, Projectile projectile) {
        var data = projectile.getPersistentData();
        if (active(player)) data.m_128362_("FlurryReflection", player.m_20148_());
        else data.m_128473_("FlurryReflection");
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void reflected(LivingHurtEvent event) {
        if (event.getAmount() <= 0
                || !(event.getSource().m_7640_() instanceof Projectile projectile)) return;
        var data = projectile.getPersistentData();
        Entity source = projectile.m_19749_();
        // The bonus applies only when the tag matches the entity the projectile now gives as its
        // source.
        if (source == null || !data.m_128403_("FlurryReflection")
                || !data.m_128342_("FlurryReflection").equals(source.m_20148_())) return;
        // A flat +2, applied at LOW priority after the earlier handlers.
        event.setAmount(event.getAmount() + 2);
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Reads the raw flag instead of active, so a stance left set after a mode change is still
        // cleared here.
        if (event.phase == TickEvent.Phase.END
                && event.player instanceof ServerPlayer player
                && Bonding.data(player).m_128471_("FlurryActive") && !eligible(player)) stop(player);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent event) {
        // Melee is cancelled even when slash refuses, so an ordinary hit never lands during the
        // stance.
        if (active(event.getEntity())) {
            event.setCanceled(true);
            if (event.getEntity() instanceof ServerPlayer player) slash(player);
        }
    }

    /**
     * While active, right-clicks holding a WeaponMaster weapon are cancelled for both item use and
     * block use.
     */
    private static boolean weapon(Player player, InteractionHand hand) {
        return active(player) && WeaponMaster.weapon(player.m_21120_(hand));
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(PlayerInteractEvent.RightClickItem event) {
        if (weapon(event.getEntity(), event.getHand())) event.setCanceled(true);
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void block(PlayerInteractEvent.RightClickBlock event) {
        if (weapon(event.getEntity(), event.getHand())) event.setCanceled(true);
    }
}
