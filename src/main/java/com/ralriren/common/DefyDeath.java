/*
 * Runs a server-side ability aimed along the player's look ray. It either revives an animal-soul
 * item that AnimalSouls accepts or cures a zombie villager into a villager. request blocks
 * re-entry per player. cast checks state, cooldown and cost, picks the victim with target, checks
 * permission and restores it, then charges necroplasm and writes cooldown and flare fields into
 * the player's Bonding data. tickPlayer counts those fields down, and the player event handlers
 * clear the flare through stop or clearCopied.
 */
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
     * COOLDOWN and VISUAL are tick counts for DefyCooldown and DefyFlare; COST is only the base
     * price handed to BattleMode.attackCost.
     */
    public static final int COST = 50, COOLDOWN = 1200, VISUAL = 24, EVENT = 13;
    public static final double RANGE = 12D;
    private record Cure(ZombieVillager source,
            Villager prepared) {}
    /**
     * The zombie villager itself must implement this; cure calls it while CURE is set so
     * preparedConversion can hand over the spawned villager.
     */
    public interface VanillaCure {
        void ralriren$finishDefyCure(ServerLevel level, UUID playerId);
    }
    // Villager prepared for the cure currently being finished on this thread.
    private static final ThreadLocal<Cure> CURE = new ThreadLocal<>();
    /**
     * CASTING holds players inside request and RESTORING holds victims inside a restore, so nested
     * or repeated calls for either are refused.
     */
    private static final Set<UUID> CASTING = new HashSet<>(), RESTORING = new HashSet<>();
    private DefyDeath() {}
    private static boolean appearance(Player p) { return Bonding.active(p) && p.m_6084_() && !p.m_213877_() && !p.m_5833_() && !p.m_5803_() && !Subclasses.changing(p) && !BattleMode.changing(p) && !Cocoon.active(p) && SkillProgress.has(p, "defy_death") && AbilityLoadouts.contains(p, ID); }
    public static boolean valid(ServerPlayer p) { return !p.m_9236_().f_46443_ && appearance(p) && !p.m_20159_() && !p.m_6117_() && !Rooted.locked(p) && !StaggeredEffect.locked(p) && !Interrogated.active(p) && !NecroIncinerate.active(p) && !ShadowWalk.active(p) && !Warhead.active(p) && !AbilityCharge.active(p) && !NecroAttacks.busy(p) && !Fury.active(p) && !Pierce.active(p) && !TightGrip.active(p) && !ChainPull.active(p) && !SuitDodge.active(p) && !ChainParry.guarding(p) && Bonding.data(p).m_128451_("ShadowStepTransit") == 0 && SuitActions.currentAction(p.m_20148_()) == SuitActions.Action.NONE; }
    public static boolean active(Player p) { return appearance(p) && Bonding.data(p).m_128451_("DefyFlare") > 0; }
    /**
     * Rejects boxes outside the level's height limits or the world border, then checks each chunk
     * column the box spans: floor then >> 4 gives chunk indices, so x from 15.5 to 17.2 covers
     * chunks 0 and 1.
     */
    private static boolean loaded(ServerLevel level, AABB box) { if (box.f_82289_ < level.m_141937_() || box.f_82292_ > level.m_151558_() || !level.m_6857_().m_61935_(box)) return false; for (int cx = (int) Math.floor(box.f_82288_) >> 4; cx <= (int) Math.floor(box.f_82291_) >> 4; cx++) for (int cz = (int) Math.floor(box.f_82290_) >> 4; cz <= (int) Math.floor(box.f_82293_) >> 4; cz++) if (!level.m_46749_(new BlockPos(cx << 4, (int) box.f_82289_, cz << 4))) return false; return true; }
    private static boolean cureTarget(ServerPlayer p, ZombieVillager mob) {
        // Besides being free of the other abilities' holds, the mob's box must be loaded, and a
        // block-collider ray from the player's eye to it must hit no block.
        return mob.m_6084_() && !mob.m_213877_() && !mob.m_20147_() && !mob.m_20159_() && !mob.m_20160_() && !Hostage.held(mob) && !TightGrip.controlledMovement(mob) && !Interrogated.held(mob) && !Ambush.carrying(mob) && !mob.getPersistentData().m_128403_("SpawnInterrogateOwner") && loaded(p.m_284548_(), mob.m_20191_()) && p.m_284548_().m_45756_(mob, mob.m_20191_()) && p.m_284548_().m_45547_(new ClipContext(p.m_146892_(), mob.m_20191_().m_82399_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p)).m_6662_() == HitResult.Type.MISS;
    }

    public static Entity target(ServerPlayer p) {
        var eye = p.m_146892_(); var end = eye.m_82549_(p.m_20154_().m_82490_(RANGE + 1E-6D));
        var scan = new AABB(eye, end).m_82400_(.4D);
        if (!loaded(p.m_284548_(), scan)) return null;
        var block = p.m_284548_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, p));
        // limit is the squared distance an entity hit must beat: 144 with no block hit, else the
        // squared block distance, so a block 5 away gives 25 and an entity at 4.9 (24.01) still
        // counts.
        double limit = block.m_6662_() == HitResult.Type.MISS ? RANGE * RANGE : eye.m_82557_(block.m_82450_());
        Entity nearest = null; double distance = limit + 1E-8D;
        for (var entity : p.m_284548_().m_6249_(p, scan, e -> e.m_6084_() && !e.m_213877_() && !e.m_5833_() && (e instanceof ItemEntity item ? item.m_32055_().m_150930_(RalriRen.ANIMAL_SOUL.get()) : e.m_6087_()))) {
            // Item boxes are widened by 0.3 and others by 0.12 before clipping the ray, and the
            // 1E-6 and 1E-7 margins absorb rounding at the range and block bounds.
            var hit = entity.m_20191_().m_82400_(entity instanceof ItemEntity ? .3D : .12D).m_82371_(eye, end); if (hit.isEmpty()) continue;
            double d = eye.m_82557_(hit.get());
            if (d <= RANGE * RANGE + 1E-7D && d < distance && (block.m_6662_() == HitResult.Type.MISS || d < limit - 1E-7D)) { nearest = entity; distance = d; }
        }
        // Only the single nearest entity is judged, so if it fails its checks or is of another
        // kind, nothing farther along the ray is returned.
        if (nearest instanceof ItemEntity item) return item.m_20096_() && AnimalSouls.canRevive(p, item) ? item : null;
        return nearest instanceof ZombieVillager mob && cureTarget(p, mob) ? mob : null;
    }
    private static boolean allowed(ServerPlayer p, Entity entity) { return p.m_284548_().m_7966_(p, entity.m_20183_()) && !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, entity)); }
    /**
     * Matches on the exact source instance, so a conversion of any other zombie villager gets
     * null.
     */
    public static Mob preparedConversion(ZombieVillager source) { var cure = CURE.get(); return cure != null && cure.source() == source ? cure.prepared() : null; }
    private static Villager cure(ServerPlayer p, ZombieVillager mob) {
        // Bails out before spawning anything unless the hook exists, the target still qualifies
        // and Forge allows the conversion.
        if (!(mob instanceof VanillaCure) || !cureTarget(p, mob) || !ForgeEventFactory.canLivingConvert(mob, EntityType.f_20492_, t -> {})) return null;
        var villager = EntityType.f_20492_.m_20615_(p.m_284548_()); if (villager == null) return null;
        villager.m_20359_(mob); villager.m_6863_(mob.m_6162_()); villager.m_21557_(mob.m_21525_());
        villager.m_20331_(mob.m_20147_()); if (mob.m_8077_()) { villager.m_6593_(mob.m_7770_()); villager.m_20340_(mob.m_20151_()); }
        if (mob.m_21532_()) villager.m_21530_();
        // The villager must fit a loaded box that passes the level's check with the zombie
        // excluded, and the level must accept the spawn, before the hook runs.
        if (!loaded(p.m_284548_(), villager.m_20191_()) || !p.m_284548_().m_45756_(mob, villager.m_20191_()) || !p.m_284548_().m_7967_(villager)) return null;
        // Restoring the previous CURE in finally keeps an outer cure's entry intact after a nested
        // one, even if the hook throws.
        var previous = CURE.get(); CURE.set(new Cure(mob, villager));
        try { ((VanillaCure) mob).ralriren$finishDefyCure(p.m_284548_(), p.m_20148_()); } finally { if (previous == null) CURE.remove(); else CURE.set(previous); }
        // Success needs the hook to have removed the zombie villager while the new villager
        // remains.
        return mob.m_213877_() && villager.m_6084_() && !villager.m_213877_() ? villager : null;
    }
    public static boolean request(ServerPlayer p) { if (p.m_9236_().f_46443_ || !CASTING.add(p.m_20148_())) return false; try { return cast(p); } finally { CASTING.remove(p.m_20148_()); } }
    private static boolean cast(ServerPlayer p) {
        if (!valid(p)) return false; var tag = Bonding.data(p); int cost = BattleMode.attackCost(p, COST);
        if (tag.m_128451_("DefyCooldown") > 0 || SuitModes.necroplasm(p) < cost) return false;
        var victim = target(p); if (victim == null || !RESTORING.add(victim.m_20148_())) return false;
        LivingEntity restored;
        // Necroplasm is checked again because posting the interact event in allowed runs other
        // handlers first.
        try { if (!allowed(p, victim) || SuitModes.necroplasm(p) < cost) return false;
            restored = victim instanceof ItemEntity item ? AnimalSouls.revive(p, item) : victim instanceof ZombieVillager mob ? cure(p, mob) : null;
        } finally { RESTORING.remove(victim.m_20148_()); }
        if (restored == null) return false;
        // Charges only after a successful restore, recording the cooldown, its full length, the
        // flare, the level time and the restored entity id.
        tag.m_128405_("Necroplasm", SuitModes.necroplasm(p) - cost); tag.m_128405_("DefyCooldown", COOLDOWN); tag.m_128405_("DefyCooldownDuration", COOLDOWN); tag.m_128405_("DefyFlare", VISUAL); tag.m_128356_("DefyAt", p.m_9236_().m_46467_()); tag.m_128405_("DefyEntity", restored.m_19879_()); SuitAbilities.reveal(p);
        // The third vector carries two size values of the restored entity, plus 1 for a cure or 0
        // for a soul.
        SpawnNetwork.combat(p, EVENT, restored.m_19879_(), restored.m_20182_(), new Vec3(restored.m_20205_(), restored.m_20206_(), victim instanceof ZombieVillager ? 1D : 0D));
        AbilitySounds.at(p, restored.m_20182_(), 35, .55F); SpawnNetwork.broadcastBond(p); return true;
    }

    public static void clearCopied(CompoundTag tag) { tag.m_128405_("DefyFlare", 0); tag.m_128473_("DefyAt"); tag.m_128473_("DefyEntity"); }
    /**
     * Skips players without a ralriren_bond compound (NBT type 10) and broadcasts only if a flare
     * was lit.
     */
    public static void stop(Player p) { if (!p.getPersistentData().m_128425_("ralriren_bond", 10)) return; var tag = Bonding.data(p); boolean changed = tag.m_128451_("DefyFlare") > 0; clearCopied(tag); if (changed && p instanceof ServerPlayer sp) SpawnNetwork.broadcastBond(sp); }
    /**
     * A flare at 1, or one whose appearance checks fail, ends through stop. Cooldown is broadcast
     * when it reads 1, the tick it reaches 0, and while running whenever f_19797_ is a multiple of
     * 20, about 60 times over 1200 ticks.
     */
    public static void tickPlayer(ServerPlayer p) { var tag = Bonding.data(p); int cd = tag.m_128451_("DefyCooldown"); if (cd > 0) tag.m_128405_("DefyCooldown", cd - 1); int flare = tag.m_128451_("DefyFlare"); if (flare > 0) { if (!appearance(p) || flare == 1) stop(p); else tag.m_128405_("DefyFlare", flare - 1); } if (cd == 1 || (cd > 0 && p.f_19797_ % 20 == 0)) SpawnNetwork.broadcastBond(p); }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) { if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p); }
    @SubscribeEvent public static void death(LivingDeathEvent e) { if (e.getEntity() instanceof Player p) stop(p); }
    /**
     * LOWEST priority runs this after other clone handlers, so flare fields copied to the new
     * player are cleared while the cooldown carries over.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST) public static void clone(PlayerEvent.Clone e) { clearCopied(Bonding.data(e.getEntity())); }
    @SubscribeEvent public static void logout(PlayerEvent.PlayerLoggedOutEvent e) { stop(e.getEntity()); }
    @SubscribeEvent public static void login(PlayerEvent.PlayerLoggedInEvent e) { stop(e.getEntity()); }
    @SubscribeEvent public static void respawn(PlayerEvent.PlayerRespawnEvent e) { stop(e.getEntity()); }
    @SubscribeEvent public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) { stop(e.getEntity()); }
}
