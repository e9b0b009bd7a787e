/*
 * Toggles a cloak-mode disguise stored as a Disguised flag in Bonding data, mirrored in a static
 * UUID set so any() is a cheap check. toggle charges a start cost, tick drains one necroplasm
 * every 20 ticks and ends it when requirements lapse, and hiddenFrom decides per mob observer.
 */
package com.ralriren.common;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;
import com.ralriren.treasure.SpiritRelics;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Disguise {
    private static final Set<UUID> ACTIVE = new HashSet<>();
    public static boolean any() { return !ACTIVE.isEmpty(); }
    public static boolean active(Player p) { return Bonding.active(p) && p.m_6084_() && SuitModes.current(p) == SuitModes.CLOAK && Bonding.data(p).m_128471_("Disguised"); }
    /**
     * Village hunters are hidden from unless VillageHunt lets them pursue; other mobs only if they
     * are enemies or targeting the player, and only beyond 5 blocks, as 25 is a squared distance.
     */
    public static boolean hiddenFrom(Player p, LivingEntity observer) { return active(p) && observer instanceof Mob m && (VillageHunt.hunter(m) ? !VillageHunt.mayPursue(m, p) : ((m instanceof Enemy || m.m_5448_() == p) && observer.m_20280_(p) > 25.0D)); }
    public static boolean toggle(ServerPlayer p) {
        if (active(p)) { stop(p); return true; }
        // With the HEADLESS_SNAKE relic active the start costs 0, yet at least 1 necroplasm is
        // still required, and DisguiseTicks is not reset, so partial drain time carries over.
        int upkeep = SpiritRelics.active(p, SpiritRelics.Kind.HEADLESS_SNAKE) ? 0 : 10;
        if (!SuitAbilities.cloak(p) || !SkillProgress.has(p, "disguise") || SuitModes.necroplasm(p) < Math.max(1, upkeep) || p.m_21255_() || p.m_20159_()) return false;
        SuitAbilities.reveal(p); CompoundTag tag = Bonding.data(p); tag.m_128379_("Disguised", true); if (upkeep > 0) tag.m_128405_("DisguiseTicks", 0); tag.m_128356_("DisguiseAt", p.m_9236_().m_46467_()); tag.m_128405_("Necroplasm", SuitModes.necroplasm(p) - upkeep);
        ACTIVE.add(p.m_20148_()); AbilitySounds.play(p, 27, .6F);
        // Each mob within 48 blocks is passed to SuitAbilities.clearHiddenTarget as the disguise
        // begins.
        for (Mob hunter : p.m_284548_().m_45976_(Mob.class, p.m_20191_().m_82400_(48.0D))) SuitAbilities.clearHiddenTarget(hunter);
        SpawnNetwork.broadcastBond(p); return true;
    }
    public static void stop(Player p) {
        ACTIVE.remove(p.m_20148_()); var tag = Bonding.data(p);
        // DisguiseTicks survives a stop only while the relic is owned, a looser check than the
        // active one in toggle.
        if (tag.m_128471_("Disguised")) { tag.m_128379_("Disguised", false); if (!SpiritRelics.owned(p, SpiritRelics.Kind.HEADLESS_SNAKE)) tag.m_128405_("DisguiseTicks", 0); if (p instanceof ServerPlayer sp) SpawnNetwork.broadcastBond(sp); }
    }
    @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p) || !Bonding.data(p).m_128471_("Disguised")) return;
        if (!SuitAbilities.cloak(p) || !SkillProgress.has(p, "disguise") || p.m_21255_()) { stop(p); return; }
        // The counter is stored modulo 20, so reading 19 stores 0 and drains one necroplasm this
        // tick; draining the last point also stops the disguise.
        var tag = Bonding.data(p); int ticks = tag.m_128451_("DisguiseTicks") + 1; tag.m_128405_("DisguiseTicks", ticks % 20);
        if (ticks >= 20) { int energy = SuitModes.necroplasm(p); if (energy < 1) { stop(p); return; } tag.m_128405_("Necroplasm", energy - 1); if (energy == 1) stop(p); SpawnNetwork.broadcastBond(p); }
    }
    @SubscribeEvent public static void damage(LivingDamageEvent e) { }
    /**
     * ACTIVE is static, so it is emptied when the server stops.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent e) { ACTIVE.clear(); }
}
