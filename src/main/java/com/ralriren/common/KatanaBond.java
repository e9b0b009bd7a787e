/*
 * Runs a timed channel that turns a held Hellspawn katana into an owned cosmetic. begin stores the
 * hand, start time and countdown in bond data; each server end-of-tick re-checks eligibility and
 * the held item, cancels on any failure, and calls absorb on the countdown's last tick. absorb
 * marks the cosmetic owned, equips it and consumes one katana; upgrade can then switch it to the
 * hellforged look.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.cosmetic.CosmeticCatalog;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SpawnNetwork;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Binds a held Hellspawn katana into cosmetic ownership after a short absorb channel. */
@Mod.EventBusSubscriber(modid = "ralriren")
public final class KatanaBond {
  /**
   * Channel length in player ticks: begin stores 36, tickPlayer lowers it on readings 36 down to
   * 2, and absorb fires on the 36th end-of-tick pass, when it reads 1.
   */
  public static final int DURATION = 36;

  public static boolean unlocked(Player p) { return Cosmetics.owned(p, CosmeticCatalog.defaults().get("ralriren:hellspawn_katana_cosmetic")); }
  public static boolean hellforged(Player p) { return Bonding.data(p).m_128451_("KatanaUpgrade") >= 1; }
  /**
   * Succeeds only once: it needs the katana already bound and KatanaUpgrade not yet set, so a
   * second call returns false without touching data.
   */
  public static boolean upgrade(ServerPlayer p) {
    if (!unlocked(p) || hellforged(p)) return false;
    Bonding.data(p).m_128405_("KatanaUpgrade", 1);
    Cosmetics.data(p).m_128359_("axe", "ralriren:hellforged_katana");
    CapeAxe.refreshWeapon(p);
    p.m_150109_().m_6596_();
    p.f_36095_.m_38946_();
    SpawnNetwork.broadcastBond(p);
    return true;
  }
  /**
   * The final !unlocked term means a player who already owns the katana cosmetic can never start
   * or finish another channel.
   */
  public static boolean eligible(Player p) {
    return Bonding.active(p) && p.m_6084_() && !p.m_5833_() && !p.m_5803_() && !Rooted.locked(p)
      && !Cocoon.active(p) && !BattleMode.changing(p) && !CapeAxe.consumed(p)
      && SuitActions.currentAction(p.m_20148_()) == SuitActions.Action.NONE && !unlocked(p);
  }
  public static boolean begin(ServerPlayer p) { return begin(p, InteractionHand.MAIN_HAND); }

  public static boolean begin(ServerPlayer p, InteractionHand hand) {
    // A positive KatanaAbsorbTicks means a channel is already running, so a repeat call cannot
    // restart the countdown.
    if (!eligible(p) || Bonding.data(p).m_128451_("KatanaAbsorbTicks") > 0) return false;
    if (!p.m_21120_(hand).m_150930_(RalriRen.HELLSPAWN_KATANA.get())) return false;
    Bonding.data(p).m_128405_("KatanaAbsorbTicks", DURATION);
    Bonding.data(p).m_128356_("KatanaAbsorbAt", p.m_9236_().m_46467_());
    Bonding.data(p).m_128379_("KatanaAbsorbOffhand", hand == InteractionHand.OFF_HAND);
    SuitAbilities.reveal(p);
    SpawnNetwork.broadcastBond(p);
    p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, .5f, 1.25f);
    return true;
  }

  public static boolean absorb(ServerPlayer p, ItemStack stack) {
    // && binds tighter than ||, so the last term rejects a stack that is not the very object in
    // either hand; an equal copy elsewhere does not count.
    if (!eligible(p) || stack.m_41619_() || !stack.m_150930_(RalriRen.HELLSPAWN_KATANA.get())
        || p.m_21205_() != stack && p.m_21206_() != stack) return false;
    CompoundTag data = Cosmetics.data(p);
    // Creates the Owned compound when missing so the flag below has a parent.
    if (!data.m_128425_("Owned", 10)) data.m_128365_("Owned", new CompoundTag());
    data.m_128469_("Owned").m_128379_("ralriren:hellspawn_katana_cosmetic", true);
    data.m_128359_("axe", "ralriren:hellspawn_katana_cosmetic");
    stack.m_41774_(1);
    Bonding.data(p).m_128405_("KatanaAbsorbTicks", 0);
    p.m_150109_().m_6596_(); p.f_36096_.m_38946_();
    SpawnNetwork.broadcastBond(p);
    p.m_284548_().m_8767_(ParticleTypes.f_123746_, p.m_20185_(), p.m_20186_()+1.2, p.m_20189_(), 20, .18,.22,.18,.035);
    p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS, 1f, 1.15f);
    p.m_5661_(Component.m_237115_("message.ralriren.katana_bound"), true);
    return true;
  }

  public static void cancel(Player p) {
    // Resets and broadcasts only a running channel; otherwise it does nothing.
    if (Bonding.data(p).m_128451_("KatanaAbsorbTicks") > 0) {
      Bonding.data(p).m_128405_("KatanaAbsorbTicks", 0);
      if (p instanceof ServerPlayer s) SpawnNetwork.broadcastBond(s);
    }
  }

  public static void tickPlayer(ServerPlayer p) {
    int ticks = Bonding.data(p).m_128451_("KatanaAbsorbTicks");
    if (ticks <= 0) return;
    InteractionHand hand = Bonding.data(p).m_128471_("KatanaAbsorbOffhand")
      ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    ItemStack stack = p.m_21120_(hand);
    // Any lost condition, such as the katana leaving the recorded hand, stops the channel instead
    // of pausing it.
    if (!eligible(p) || !stack.m_150930_(RalriRen.HELLSPAWN_KATANA.get())) { cancel(p); return; }
    if (ticks == 1) absorb(p, stack);
    else Bonding.data(p).m_128405_("KatanaAbsorbTicks", ticks - 1);
  }
  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent e) {
    if (e.phase == TickEvent.Phase.END && e.player instanceof ServerPlayer p) tickPlayer(p);
  }
}
