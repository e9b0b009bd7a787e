/*
 * Keeps a player rooted while any of several effects holds them. On each player tick the lock
 * steps are applied, and attacks, item use, block and entity interaction are cancelled at highest
 * priority. locked adds the Hellbreaker state to the external locks, and NoHandsCanHold.settling
 * suspends both. Block breaking has its own rule, so Hellbreaker can still break blocks while
 * Hellbreaker.breaking is true.
 */
package com.ralriren.common;

import com.ralriren.boss.StaggeredEffect;
import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.SoulDebt;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class Rooted {
    /**
     * settling overrides every lock source, Hellbreaker included.
     */
    public static boolean locked(Entity e) {
        return !NoHandsCanHold.settling(e)
                && (externallyLocked(e)
                || e instanceof Player p && Hellbreaker.active(p));
    }

    /**
     * Only a Player passing m_6084_ and not m_5833_ can be externally locked, and any one listed
     * effect is enough.
     */
    public static boolean externallyLocked(Entity e) {
        return e instanceof Player p && p.m_6084_() && !p.m_5833_()
                && (NoHandsCanHold.active(p) || StaggeredEffect.locked(p)
                || SoulDebt.rooted(p) || CapeShield.active(p) || Cocoon.active(p)
                || PactEncounter.immobilized(p));
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent e) {
        // There is no phase filter, so this runs in both the START and END phases of every player
        // tick.
        if (locked(e.player)) {
            e.player.m_20256_(Vec3.f_82478_);
            e.player.f_19789_ = 0;
            e.player.m_5810_();
        }
    }

    /**
     * HIGHEST priority cancels the event before normal-priority handlers run, so handlers that
     * skip cancelled events never see a locked player's action.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(AttackEntityEvent e) {
        if (locked(e.getEntity())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void use(PlayerInteractEvent.RightClickItem e) {
        if (locked(e.getEntity())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void block(PlayerInteractEvent.RightClickBlock e) {
        if (locked(e.getEntity())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void entity(PlayerInteractEvent.EntityInteract e) {
        if (locked(e.getEntity())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void precise(PlayerInteractEvent.EntityInteractSpecific e) {
        if (locked(e.getEntity())) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void breakBlock(BlockEvent.BreakEvent e) {
        // && binds tighter than ||, so a break is cancelled under any external lock, or under
        // Hellbreaker unless Hellbreaker.breaking is true. Unlike locked, settling is not checked
        // here.
        if (externallyLocked(e.getPlayer())
                || Hellbreaker.active(e.getPlayer()) && !Hellbreaker.breaking(e.getPlayer())) {
            e.setCanceled(true);
        }
    }
}
