package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.boss.StaggeredEffect;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class DefyDeath {
    public static final String ID = "ralriren:defy_death";
    /**
     * COST is necroplasm per cast before BattleMode.attackCost adjusts it. COOLDOWN and VISUAL are
     * counted in player ticks, so 1200 is 60 seconds at 20 ticks per second. EVENT is the combat
     * event id sent to clients.
     */
    public static final int COST = 50, COOLDOWN = 1200, VISUAL = 24, EVENT = 13;
    public static final double RANGE = 12D;
    /**
     * Pairs the zombie villager being cured with the villager spawned in advance to replace it.
     */
    private record Cure(ZombieVillager source,
            Villager prepared) {}
    /**
     * cure() proceeds only when the zombie villager implements this. The finishing call runs while
     * CURE holds the prepared villager.
     */
    public interface VanillaCure {
        void ralriren$finishDefyCure(ServerLevel level, UUID playerId);
    }
    // Villager prepared for the cure currently being finished on this thread.
    private static final ThreadLocal<Cure> CURE = new ThreadLocal<>();
    /**
     * CASTING blocks a player's cast from re-entering itself. RESTORING stops two casts from
     * restoring the same target at once.
     */
    private static final Set<UUID> CASTING = new HashSet<>(), RESTORING = new HashSet<>();
    private DefyDeath() {}
    /**
     * Conditions for the flare to stay visible. valid() adds the locks that only matter when
     * starting a cast.
     */
    private static boolean appearance(Player p) { return Bonding.active(p) && p.isAlive() && !p.isRemoved() && !p.isSpectator() && !p.isSleeping() && !Subclasses.changing(p) && !BattleMode.changing(p) && !Cocoon.active(p) && SkillProgress.has(p, "defy_death") && AbilityLoadouts.contains(p, ID); }
    public static boolean valid(ServerPlayer p) { return !p.level().isClientSide && appearance(p) && !p.isPassenger() && !p.isUsingItem() && !Rooted.locked(p) && !StaggeredEffect.locked(p) && !Interrogated.active(p) && !NecroIncinerate.active(p) && !ShadowWalk.active(p) && !Warhead.active(p) && !AbilityCharge.active(p) && !NecroAttacks.busy(p) && !Fury.active(p) && !Pierce.active(p) && !TightGrip.active(p) && !ChainPull.active(p) && !SuitDodge.active(p) && !ChainParry.guarding(p) && Bonding.data(p).getInt("ShadowStepTransit") == 0 && SuitActions.currentAction(p.getUUID()) == SuitActions.Action.NONE; }
    public static boolean active(Player p) { return appearance(p) && Bonding.data(p).getInt("DefyFlare") > 0; }
    /**
     * Fails outside build height or the world border, and when any chunk column the box spans is
     * unloaded. For example, x = -1.5 floors to -2, and -2 >> 4 gives chunk -1.
     */
    private static boolean loaded(ServerLevel level, AABB box) { if (box.minY < level.getMinBuildHeight() || box.maxY > level.getMaxBuildHeight() || !level.getWorldBorder().isWithinBounds(box)) return false; for (int cx = (int) Math.floor(box.minX) >> 4; cx <= (int) Math.floor(box.maxX) >> 4; cx++) for (int cz = (int) Math.floor(box.minZ) >> 4; cz <= (int) Math.floor(box.maxZ) >> 4; cz++) if (!level.hasChunkAt(new BlockPos(cx << 4, (int) box.minY, cz << 4))) return false; return true; }
    private static boolean cureTarget(ServerPlayer p, ZombieVillager mob) {
        // The box must be free of collisions. The line from the player's eye to the box centre
        // must hit no block.
        return mob.isAlive() && !mob.isRemoved() && !mob.isInvulnerable() && !mob.isPassenger() && !mob.isVehicle() && !Hostage.held(mob) && !TightGrip.controlledMovement(mob) && !Interrogated.held(mob) && !Ambush.carrying(mob) && !mob.getPersistentData().hasUUID("SpawnInterrogateOwner") && loaded(p.serverLevel(), mob.getBoundingBox()) && p.serverLevel().noCollision(mob, mob.getBoundingBox()) && p.serverLevel().clip(new ClipContext(p.getEyePosition(), mob.getBoundingBox().getCenter(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).getType() == HitResult.Type.MISS;
    }

    public static Entity target(ServerPlayer p) {
        // The 1E-6 extension lets an entity exactly at RANGE still intersect the ray.
        var eye = p.getEyePosition(); var end = eye.add(p.getLookAngle().scale(RANGE + 1E-6D));
        // Padding of .4 keeps entities whose hit boxes, grown by up to .3, poke outside the ray's
        // box.
        var scan = new AABB(eye, end).inflate(.4D);
        if (!loaded(p.serverLevel(), scan)) return null;
        var block = p.serverLevel().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // Squared distance to the blocking block, or RANGE squared when nothing blocks.
        double limit = block.getType() == HitResult.Type.MISS ? RANGE * RANGE : eye.distanceToSqr(block.getLocation());
        Entity nearest = null; double distance = limit + 1E-8D;
        for (var entity : p.serverLevel().getEntities(p, scan, e -> e.isAlive() && !e.isRemoved() && !e.isSpectator() && (e instanceof ItemEntity item ? item.getItem().is(RalriRen.ANIMAL_SOUL.get()) : e.isPickable()))) {
            // Items get a wider margin than other entities, so a dropped soul is easier to aim at.
            var hit = entity.getBoundingBox().inflate(entity instanceof ItemEntity ? .3D : .12D).clip(eye, end); if (hit.isEmpty()) continue;
            double d = eye.distanceToSqr(hit.get());
            // When a block was hit, the entity must be closer than it by more than 1E-7, so
            // anything at or behind the block surface is rejected.
            if (d <= RANGE * RANGE + 1E-7D && d < distance && (block.getType() == HitResult.Type.MISS || d < limit - 1E-7D)) { nearest = entity; distance = d; }
        }
        // Only the nearest candidate is judged. If it is not a revivable grounded soul or a valid
        // cure target, the result is null, with no fallback to the next one.
        if (nearest instanceof ItemEntity item) return item.onGround() && AnimalSouls.canRevive(p, item) ? item : null;
        return nearest instanceof ZombieVillager mob && cureTarget(p, mob) ? mob : null;
    }
    /**
     * A cancelled EntityInteract event denies the cast.
     */
    private static boolean allowed(ServerPlayer p, Entity entity) { return p.serverLevel().mayInteract(p, entity.blockPosition()) && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, entity)); }
    /**
     * Returns the prepared villager only for the same zombie instance being finished on this
     * thread, so other conversions get null.
     */
    public static Mob preparedConversion(ZombieVillager source) { var cure = CURE.get(); return cure != null && cure.source() == source ? cure.prepared() : null; }
    private static Villager cure(ServerPlayer p, ZombieVillager mob) {
        // canLivingConvert lets Forge handlers veto the conversion.
        if (!(mob instanceof VanillaCure) || !cureTarget(p, mob) || !ForgeEventFactory.canLivingConvert(mob, EntityType.VILLAGER, t -> {})) return null;
        var villager = EntityType.VILLAGER.create(p.serverLevel()); if (villager == null) return null;
        villager.copyPosition(mob); villager.setBaby(mob.isBaby()); villager.setNoAi(mob.isNoAi());
        villager.setInvulnerable(mob.isInvulnerable()); if (mob.hasCustomName()) { villager.setCustomName(mob.getCustomName()); villager.setCustomNameVisible(mob.isCustomNameVisible()); }
        if (mob.isPersistenceRequired()) villager.setPersistenceRequired();
        // The villager must fit and be in the world before the cure runs, because the cure is
        // handed this prepared instance.
        if (!loaded(p.serverLevel(), villager.getBoundingBox()) || !p.serverLevel().noCollision(mob, villager.getBoundingBox()) || !p.serverLevel().addFreshEntity(villager)) return null;
        // The outer pair is saved and restored, so a nested cure on the same thread cannot leave
        // CURE pointing at the wrong zombie.
        var previous = CURE.get(); CURE.set(new Cure(mob, villager));
        try { ((VanillaCure) mob).ralriren$finishDefyCure(p.serverLevel(), p.getUUID()); } finally { if (previous == null) CURE.remove(); else CURE.set(previous); }
        // Success only when the zombie was removed and the prepared villager is still alive.
        return mob.isRemoved() && villager.isAlive() && !villager.isRemoved() ? villager : null;
    }
    /**
     * A second request from the same player fails while cast runs. The entry is always removed,
     * even if cast throws.
     */
    public static boolean request(ServerPlayer p) { if (p.level().isClientSide || !CASTING.add(p.getUUID())) return false; try { return cast(p); } finally { CASTING.remove(p.getUUID()); } }
    private static boolean cast(ServerPlayer p) {
        if (!valid(p)) return false; var tag = Bonding.data(p); int cost = BattleMode.attackCost(p, COST);
        if (tag.getInt("DefyCooldown") > 0 || SuitModes.necroplasm(p) < cost) return false;
        // Fails if another cast is already restoring this target.
        var victim = target(p); if (victim == null || !RESTORING.add(victim.getUUID())) return false;
        LivingEntity restored;
        // Necroplasm is checked again after the interact event has been posted.
        try { if (!allowed(p, victim) || SuitModes.necroplasm(p) < cost) return false;
            restored = victim instanceof ItemEntity item ? AnimalSouls.revive(p, item) : victim instanceof ZombieVillager mob ? cure(p, mob) : null;
        } finally { RESTORING.remove(victim.getUUID()); }
        if (restored == null) return false;
        // Cost and cooldown apply only after a successful restore. DefyEntity records the restored
        // entity's id.
        tag.putInt("Necroplasm", SuitModes.necroplasm(p) - cost); tag.putInt("DefyCooldown", COOLDOWN); tag.putInt("DefyCooldownDuration", COOLDOWN); tag.putInt("DefyFlare", VISUAL); tag.putLong("DefyAt", p.level().getGameTime()); tag.putInt("DefyEntity", restored.getId()); SuitAbilities.reveal(p);
        // The vector carries the restored entity's width and height, with 1 for a cured villager
        // and 0 for a revived soul.
        SpawnNetwork.combat(p, EVENT, restored.getId(), restored.position(), new Vec3(restored.getBbWidth(), restored.getBbHeight(), victim instanceof ZombieVillager ? 1D : 0D));
        AbilitySounds.at(p, restored.position(), 35, .55F); SpawnNetwork.broadcastBond(p); return true;
    }

    public static void clearCopied(CompoundTag tag) { tag.putInt("DefyFlare", 0); tag.remove("DefyAt"); tag.remove("DefyEntity"); }
    /**
     * Players without a compound bond tag (type id 10) are skipped. A broadcast is sent only if a
     * flare was showing.
     */
    public static void stop(Player p) { if (!p.getPersistentData().contains("ralriren_bond", 10)) return; var tag = Bonding.data(p); boolean changed = tag.getInt("DefyFlare") > 0; clearCopied(tag); if (changed && p instanceof ServerPlayer sp) SpawnNetwork.broadcastBond(sp); }
    /**
     * The cooldown is broadcast every 20 ticks and on its last tick, so clients see it reach zero.
     * A flare at 1 ends through stop() instead of counting to 0.
     */
    public static void tickPlayer(ServerPlayer p) { var tag = Bonding.data(p); int cd = tag.getInt("DefyCooldown"); if (cd > 0) tag.putInt("DefyCooldown", cd - 1); int flare = tag.getInt("DefyFlare"); if (flare > 0) { if (!appearance(p) || flare == 1) stop(p); else tag.putInt("DefyFlare", flare - 1); } if (cd == 1 || (cd > 0 && p.tickCount % 20 == 0)) SpawnNetwork.broadcastBond(p); }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p); }
    @SubscribeEvent public static void death(LivingDeathEvent e) { if (e.getEntity() instanceof Player p) stop(p); }
    /**
     * LOWEST priority runs this after other handlers have copied the bond data to the new player.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void clone(PlayerEvent.Clone e) { clearCopied(Bonding.data(e.getEntity())); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { stop(e.getEntity()); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { stop(e.getEntity()); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) { stop(e.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { stop(e.getEntity()); }
}
