/*
 * Stores per-player relic ownership as booleans in a "Relics" compound inside Bonding.data, and
 * turns an active FLAMING_HEART into an extra 1-point burn. Melee hits reach the burn through hit
 * and contact. Projectile hits reach it through reflected, which tags the shot, then
 * projectileDamage, which queues a Pulse, then tick, which resolves the queue at the end of the
 * server tick, outside the damage event. The static burning flag blocks re-entry while a burn is
 * dealt. Bosses can also drop a fragment through drops and bossDrop.
 */
package com.ralriren.treasure;

import com.ralriren.RalriRen;
import com.ralriren.common.Bonding;
import com.ralriren.mixin.RelicHurtAccessor;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.progression.CoreProgress;

import java.util.ArrayDeque;
import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Relic ownership, the flaming heart's burn on contact and boss relic drops. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class SpiritRelics {
    /**
     * Constant order fixes the indexes used by random, by bossDrop and by the scene ordinal. id
     * lowercases the name, for example HEADLESS_SNAKE becomes "headless_snake", and serves as both
     * NBT key and tooltip key part.
     */
    public enum Kind {
        ALL_SEEING, DEMON_PARASITE, HEADLESS_SNAKE, FLAMING_HEART;

        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public static final ResourceKey<DamageType> BURN = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("ralriren", "chain_burn"));
    /** Guards against re-entrant burn damage. */
    private static boolean burning;

    public static boolean owned(Player player, Kind kind) {
        return Bonding.data(player).m_128469_("Relics").m_128471_(kind.id());
    }

    /**
     * Unlike owned, this also requires the player to be alive, not m_5833_, and bonded; all burn
     * effects test this.
     */
    public static boolean active(Player player, Kind kind) {
        return player.m_6084_() && !player.m_5833_() && Bonding.active(player) && owned(player, kind);
    }

    public static boolean absorb(ServerPlayer player, Kind kind) {
        // Already owning the kind returns false, so a second absorb repeats neither the broadcast
        // nor the "artifact" progress event.
        if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_() || owned(player, kind)) return false;
        var data = Bonding.data(player);
        var relics = data.m_128469_("Relics");
        relics.m_128379_(kind.id(), true);
        // The compound is written back so the flag is stored whether or not m_128469_ returned a
        // compound already held in data.
        data.m_128365_("Relics", relics);
        SpawnNetwork.broadcastBond(player);
        CoreProgress.event(player, "artifact");
        return true;
    }

    public static Item item(Kind kind) {
        return switch (kind) {
            case ALL_SEEING -> RalriRen.ALL_SEEING.get();
            case DEMON_PARASITE -> RalriRen.DEMON_PARASITE.get();
            case HEADLESS_SNAKE -> RalriRen.HEADLESS_SNAKE.get();
            case FLAMING_HEART -> RalriRen.FLAMING_HEART.get();
        };
    }

    public static ItemStack random(RandomSource rng) {
        // The bound 4 matches the four Kind constants; a fifth constant would never be picked
        // here.
        return new ItemStack(item(Kind.values()[rng.m_188503_(4)]));
    }

    public static boolean ignite(float roll) {
        return HellCoreDrops.roll(roll, 0.10f);
    }

    /** Deals the damage and, if it landed or was zero, applies relic contact effects. */
    public static boolean hit(Player player, LivingEntity target, DamageSource source,
                              float damage) {
        // Zero damage skips m_6469_ but still applies contact; negative damage does neither, for
        // example -1 gives landed false and no contact.
        boolean landed = damage > 0f && target.m_6469_(source, damage);
        if ((landed || damage == 0f) && target.m_6084_()) contact(player, target);
        return landed;
    }

    public static void contact(Player player, LivingEntity target) {
        if (burning || target == player || target.m_9236_().f_46443_ || !target.m_6084_()
                || !active(player, Kind.FLAMING_HEART) || target.m_5825_()) return;
        // Ignition for 4 is rolled at 0.10 before the burn damage is dealt.
        if (ignite(player.m_217043_().m_188501_())) target.m_20254_(4);
        // f_19802_ is zeroed for the burn so it can apply straight after the hit. It is then
        // restored in finally, together with the spawnLastHurt value, even if m_6469_ throws.
        int immunity = target.f_19802_;
        float previous = ((RelicHurtAccessor) target).spawnLastHurt();
        // Any damage handler reached from this burn that tests burning, here contact and
        // projectileDamage, returns at once.
        burning = true;
        try {
            target.f_19802_ = 0;
            var type = target.m_9236_().m_9598_().m_175515_(Registries.f_268580_)
                    .m_246971_(BURN);
            target.m_6469_(new DamageSource(type, player), 1f);
        } finally {
            target.f_19802_ = immunity;
            ((RelicHurtAccessor) target).spawnLastHurt(previous);
            burning = false;
        }
    }

    public static void reflected(Player player, Projectile shot) {
        // The tag is cleared first, so a shot reflected by a player without an active heart loses
        // any earlier owner's tag.
        shot.getPersistentData().m_128473_("ralriren:HeatedChainOwner");
        if (active(player, Kind.FLAMING_HEART)) {
            shot.getPersistentData().m_128362_("ralriren:HeatedChainOwner", player.m_20148_());
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void projectileDamage(LivingDamageEvent event) {
        // LOWEST priority sees the amount after other handlers have changed it; a shot reduced to
        // zero or below queues nothing.
        if (burning || event.getAmount() <= 0f
                || !(event.getSource().m_7640_() instanceof Projectile shot)
                || !(event.getSource().m_7639_() instanceof ServerPlayer owner)) return;
        var data = shot.getPersistentData();
        // A pulse is queued only when the stored UUID matches the current owner, and at most 256
        // wait; further hits in that tick are dropped.
        if (data.m_128403_("ralriren:HeatedChainOwner")
                && data.m_128342_("ralriren:HeatedChainOwner").equals(owner.m_20148_())
                && PENDING.size() < 256) PENDING.add(new Pulse(owner, event.getEntity()));
    }

    private record Pulse(ServerPlayer owner, LivingEntity target) {
    }

    /** Projectile hits waiting to be resolved at the end of the server tick. */
    private static final ArrayDeque<Pulse> PENDING = new ArrayDeque<>();

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event) {
        // The whole queue is drained at END. A pulse whose owner and target are in different
        // levels is discarded; contact re-checks liveness and the heart.
        if (event.phase != TickEvent.Phase.END) return;
        while (!PENDING.isEmpty()) {
            Pulse pulse = PENDING.removeFirst();
            if (pulse.owner.m_9236_() == pulse.target.m_9236_()) contact(pulse.owner, pulse.target);
        }
    }

    /**
     * Clearing here keeps queued player references and a stuck burning flag from carrying into a
     * later server start.
     */
    @SubscribeEvent public static void stop(ServerStoppedEvent event) {
        PENDING.clear();
        burning = false;
    }

    /** Adds a relic to a boss's drops with a 10% chance when mob loot is enabled. */
    public static boolean bossDrop(LivingDropsEvent event, float roll, int kind) {
        LivingEntity entity = event.getEntity();
        // A negative index is wrapped by floorMod, for example -1 becomes FLAMING_HEART.
        if (event.isCanceled() || entity.m_9236_().f_46443_ || !HellCoreDrops.boss(entity)
                || !entity.m_9236_().m_46469_().m_46207_(GameRules.f_46135_)
                || !HellCoreDrops.roll(roll, 0.10f)) return false;
        event.getDrops().add(new ItemEntity(entity.m_9236_(), entity.m_20185_(), entity.m_20186_() + 0.3,
                entity.m_20189_(), new ItemStack(item(Kind.values()[Math.floorMod(kind, 4)]))));
        return true;
    }

    @SubscribeEvent(priority = EventPriority.LOW) public static void drops(LivingDropsEvent event) {
        // Both the chance roll and the kind index come from the dying entity's own random source.
        if (HellCoreDrops.boss(event.getEntity())) bossDrop(event, event.getEntity().m_217043_().m_188501_(),
                event.getEntity().m_217043_().m_188503_(4));
    }
}
