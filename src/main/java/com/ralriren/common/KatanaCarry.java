package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.network.SpawnNetwork;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Mirrors whether the player carries the Hellspawn katana into bond data and re-syncs when that changes. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class KatanaCarry {
  public static final String KEY = "KatanaCarried";
  public static boolean inHands(Player p){return p.m_21205_().m_150930_(RalriRen.HELLSPAWN_KATANA.get())||p.m_21206_().m_150930_(RalriRen.HELLSPAWN_KATANA.get());}
  /**
   * Hands are checked first, so an offhand katana counts as carried.
   */
  public static boolean contains(Player p){if(inHands(p))return true;for(var stack:p.m_150109_().f_35974_)if(stack.m_150930_(RalriRen.HELLSPAWN_KATANA.get()))return true;return false;}
  /**
   * The carry flag comes fresh from the inventory, not from the stored value.
   */
  public static CompoundTag snapshot(Player p){var t=Bonding.data(p).m_6426_();t.m_128379_(KEY,contains(p));return t;}
  public static boolean mirror(Player p){
    boolean now=contains(p);var t=Bonding.data(p);boolean changed=t.m_128471_(KEY)!=now;
    // Bond data is written back under "ralriren_bond" only when the flag flips, not on every
    // check.
    if(changed){t.m_128379_(KEY,now);p.getPersistentData().m_128365_("ralriren_bond",t);}
    return changed;
  }
  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e){
    // Polled every 5th tick and broadcast only on change, so clients see a carry change up to 4
    // ticks late.
    if(e.phase==TickEvent.Phase.END&&e.player instanceof ServerPlayer p&&p.f_19797_%5==0&&mirror(p))SpawnNetwork.broadcastBond(p);
  }
}
