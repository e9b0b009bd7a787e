/*
 * Runs the per-player cape weapon lifecycle, kept as an integer AxePhase in Bonding data: 0 means
 * no weapon, 1 is forming, 2 is usable and 3 is recalling. toggle() starts forming and puts the
 * held hotbar item into an escrow tag in persistent data. It also swaps that item for an owned axe
 * or katana stamped with a token. tickPlayer() counts AxeAge each server tick, moving phase 1 to 2
 * after FORM ticks and phase 3 to restore() after RECALL ticks. restore() removes every axe-type
 * stack and hands the escrowed item back. The event handlers block moving, interacting with or
 * striking with the weapon outside phase 2.
 */
package com.ralriren.common;

import com.ralriren.RalriRen;
import com.ralriren.audio.AbilitySounds;
import com.ralriren.cosmetic.Cosmetics;
import com.ralriren.network.SpawnNetwork;
import com.ralriren.skill.SkillProgress;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class CapeAxe {
  /**
   * Ticks spent forming (phase 1) before the weapon becomes usable; RECALL is the matching count
   * for phase 3.
   */
  public static final int FORM = 32;
  public static final int RECALL = 28;
  /**
   * Key in the player's persistent data that holds the slot, token and saved stack of the item the
   * weapon replaced.
   */
  public static final String ESCROW = "SpawnCapeAxeEscrow";
  private CapeAxe() {}
  public static int phase(Player player) { return Bonding.data(player).m_128451_("AxePhase"); }
  public static boolean consumed(Player player) { return phase(player) > 0; }
  public static boolean hellforged(Player player) { return Bonding.data(player).m_128451_("AxeUpgrade") >= 1; }
  public static boolean isAxe(ItemStack stack) {
    return stack.m_150930_(RalriRen.CAPE_AXE.get()) || stack.m_150930_(RalriRen.CLOAK_KATANA.get());
  }
  /**
   * Keeps owned weapon stacks matching the player's current katana selection and katana upgrade
   * level, so switching selection mid-use changes the item in place.
   */
  public static void refreshWeapon(ServerPlayer player) {
    Item expected = CloakKatana.selected(player) ? RalriRen.CLOAK_KATANA.get() : RalriRen.CAPE_AXE.get();
    boolean changed = false;
    for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
      ItemStack stack = player.m_150109_().m_8020_(slot);
      if (!isAxe(stack) || !owned(player, stack)) continue;
      if (stack.m_41720_() != expected) {
        ItemStack replacement = new ItemStack(expected);
        // Copies the old tag so Owner, Token and AxeUpgrade survive the item swap; ownership was
        // already checked, so the tag exists here.
        replacement.m_41751_(stack.m_41783_().m_6426_());
        player.m_150109_().m_6836_(slot, replacement);
        stack = replacement;
        changed = true;
      }
      int hellforged = KatanaBond.hellforged(player) ? 1 : 0;
      if (stack.m_41784_().m_128451_("KatanaUpgrade") != hellforged) {
        stack.m_41784_().m_128405_("KatanaUpgrade", hellforged);
        changed = true;
      }
    }
    // Only marks the inventory dirty and syncs the menu when a stack actually changed, so idle
    // ticks send nothing.
    if (changed) {
      player.m_150109_().m_6596_();
      player.f_36095_.m_38946_();
    }
  }
  /**
   * Clamps the level to 0 or 1, so 5 stores 1 and -2 stores 0, then writes it to bond data and to
   * every owned weapon stack.
   */
  public static void upgrade(ServerPlayer player, int level) {
    int clean = Math.max(0, Math.min(1, level));
    // Sets the hellforged cosmetic only on the 0-to-1 transition, so reapplying level 1 does not
    // overwrite a cosmetic chosen later.
    if (clean > 0 && !hellforged(player)) Cosmetics.data(player).m_128359_("axe", "ralriren:hellforged_axe");
    Bonding.data(player).m_128405_("AxeUpgrade", clean);
    for (int s = 0; s < player.m_150109_().m_6643_(); s++) {
      ItemStack item = player.m_150109_().m_8020_(s);
      if (isAxe(item) && owned(player, item)) item.m_41784_().m_128405_("AxeUpgrade", clean);
    }
    player.f_36095_.m_38946_();
    SpawnNetwork.broadcastBond(player);
  }

  public static boolean usable(Player player, ItemStack stack) {
    return phase(player) == 2 && Bonding.active(player) && player.m_6084_()
      && isAxe(stack) && owned(player, stack);
  }
  /**
   * A stack counts as the player's own only if its Owner UUID equals the player's UUID; untagged
   * stacks are never owned.
   */
  private static boolean owned(Player player, ItemStack stack) {
    CompoundTag tag = stack.m_41783_();
    return tag != null && tag.m_128403_("Owner") && tag.m_128342_("Owner").equals(player.m_20148_());
  }

  /**
   * Returns true when the state changed. In phase 2 it starts the recall; otherwise it forms a new
   * weapon, unless any listed blocking state holds.
   */
  public static boolean toggle(ServerPlayer player) {
    if (Interrogated.active(player) || NecroIncinerate.active(player)) return false;
    if (phase(player) == 2) {
      Bonding.data(player).m_128405_("AxePhase", 3);
      Bonding.data(player).m_128405_("AxeAge", 0);
      sound(player, false);
      SpawnNetwork.broadcastBond(player);
      return true;
    }
    if (Bonding.data(player).m_128451_("KatanaAbsorbTicks") > 0
      || Cocoon.active(player) || consumed(player) || BattleMode.engaged(player)
      || CapeShield.active(player)
      || SuitModes.current(player) != SuitModes.CLOAK || !Bonding.active(player)
      || !player.m_6084_() || player.m_5833_() || player.m_5803_() || player.m_21255_()
      || SuitDodge.active(player) || player.m_6117_()
      || !SkillProgress.has(player, "cape_axe")) return false;
    // A leftover escrow is settled first, so its item is returned before the new escrow overwrites
    // the key.
    if (player.getPersistentData().m_128441_(ESCROW)) restore(player);

    // Keep the replaced hotbar item so restore() can hand it back.
    CompoundTag escrow = new CompoundTag();
    escrow.m_128405_("Slot", player.m_150109_().f_35977_);
    UUID token = UUID.randomUUID();
    escrow.m_128362_("Token", token);
    escrow.m_128365_("Item", player.m_21205_().m_41739_(new CompoundTag()));
    player.getPersistentData().m_128365_(ESCROW, escrow);

    // The new stack gets both upgrade flags, the owner and the escrow token before it is placed
    // into the selected hotbar slot.
    ItemStack axe = new ItemStack(CloakKatana.selected(player) ? RalriRen.CLOAK_KATANA.get() : RalriRen.CAPE_AXE.get());
    axe.m_41784_().m_128405_("AxeUpgrade", hellforged(player) ? 1 : 0);
    axe.m_41784_().m_128405_("KatanaUpgrade", KatanaBond.hellforged(player) ? 1 : 0);
    axe.m_41784_().m_128362_("Owner", player.m_20148_());
    axe.m_41784_().m_128362_("Token", token);
    Bonding.data(player).m_128405_("AxePhase", 1);
    Bonding.data(player).m_128405_("AxeAge", 0);
    player.m_150109_().m_6836_(escrow.m_128451_("Slot"), axe);
    player.m_5810_();
    SuitAbilities.reveal(player);
    SuitAbilities.modeChanged(player);
    sound(player, true);
    player.f_36095_.m_38946_();
    SpawnNetwork.broadcastBond(player);
    return true;
  }
  private static void sound(ServerPlayer player, boolean form) {
    if (form) AbilitySounds.play(player, 22, 0.76F);
    else player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11678_, SoundSource.PLAYERS, 0.5F, 0.55F);
  }

  /**
   * Resets phase and age, and only touches inventory if an escrow compound (tag type 10) exists.
   * changed also covers a live phase without escrow, so clients still get synced.
   */
  public static void restore(Player player) {
    CompoundTag persistent = player.getPersistentData();
    CompoundTag bond = Bonding.data(player);
    boolean changed = consumed(player); bond.m_128405_("AxePhase", 0); bond.m_128405_("AxeAge", 0);
    if (persistent.m_128425_(ESCROW, 10)) {
      CompoundTag escrow = persistent.m_128469_(ESCROW);
      ItemStack saved = ItemStack.m_41712_(escrow.m_128469_("Item"));
      // Clamps the saved slot to the hotbar range 0..8, so a corrupt value such as 12 goes to slot
      // 8.
      int slot = Math.max(0, Math.min(8, escrow.m_128451_("Slot")));
      persistent.m_128473_(ESCROW);
      // Clears all axe-type stacks, including unowned ones, plus any held on the cursor, so no
      // copy survives the recall.
      for (int s = 0; s < player.m_150109_().m_6643_(); s++)
        if (isAxe(player.m_150109_().m_8020_(s))) player.m_150109_().m_6836_(s, ItemStack.f_41583_);
      if (isAxe(player.f_36096_.m_142621_())) player.f_36096_.m_142503_(ItemStack.f_41583_);
      if (!saved.m_41619_()) {
        // Puts the saved item back in its slot if that slot is empty; otherwise it tries the
        // inventory and drops the item as a last resort.
        if (player.m_150109_().m_8020_(slot).m_41619_()) player.m_150109_().m_6836_(slot, saved);
        else if (!player.m_150109_().m_36054_(saved)) player.m_36176_(saved, false);
      }
      changed = true;
    }
    if (player instanceof ServerPlayer sp && changed) { player.f_36096_.m_38946_(); SuitAbilities.maintainAttributes(sp); SpawnNetwork.broadcastBond(sp); }
  }

  /**
   * Rejects a menu click when the cursor or clicked slot holds a weapon. It also rejects a
   * number-key swap (buttons 0..8) or an offhand swap (button 40) that targets a weapon slot.
   */
  public static boolean blocksClick(AbstractContainerMenu menu, int slot, int button, ClickType type, Player player) {
    if (isAxe(menu.m_142621_())) return true;
    if (slot >= 0 && slot < menu.f_38839_.size() && isAxe(menu.m_38853_(slot).m_7993_())) return true;
    return type == ClickType.SWAP && (button >= 0 && button < 9 || button == 40)
      && isAxe(player.m_150109_().m_8020_(button));
  }

  @SubscribeEvent public static void tick(TickEvent.PlayerTickEvent event) {
    // Runs once per tick on the server only, after the player's own update.
    if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
    tickPlayer(player);
  }

  public static void tickPlayer(ServerPlayer player) {
    if (!consumed(player)) return;
    refreshWeapon(player);
    // Losing the bond, dying, entering spectator or lacking the skill ends the weapon at any
    // phase.
    if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_()
      || !SkillProgress.has(player, "cape_axe")) { restore(player); return; }
    CompoundTag bond = Bonding.data(player); int phase = phase(player);
    int age = bond.m_128451_("AxeAge") + 1; bond.m_128405_("AxeAge", age);
    if (phase == 1 && age >= FORM) {
      bond.m_128405_("AxePhase", 2); bond.m_128405_("AxeAge", 0);
      player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11679_,
        SoundSource.PLAYERS, 0.9F, 0.65F);
      SpawnNetwork.broadcastBond(player);
    } else if (phase == 3 && age >= RECALL) restore(player);
  }

  /**
   * Cancels with FAIL at HIGHEST priority so the held weapon is not used on entities or blocks by
   * other handlers.
   */
  private static void preventTransfer(PlayerInteractEvent event) {
    if (!isAxe(event.getEntity().m_21120_(event.getHand()))) return;
    event.setCancellationResult(InteractionResult.FAIL); event.setCanceled(true);
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void interactEntity(PlayerInteractEvent.EntityInteract event) { preventTransfer(event); }
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) { preventTransfer(event); }
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void interactBlock(PlayerInteractEvent.RightClickBlock event) { preventTransfer(event); }
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void attack(AttackEntityEvent event) {
    if (isAxe(event.getEntity().m_21205_()) && !usable(event.getEntity(), event.getEntity().m_21205_()))
      event.setCanceled(true);
  }
  @SubscribeEvent(priority = EventPriority.HIGHEST) public static void hit(LivingAttackEvent event) {
    // Only covers the single damage type checked here whose direct source is a player; other
    // damage passes through.
    if (!event.getSource().m_276093_(DamageTypes.f_268464_) || !(event.getSource().m_7640_() instanceof Player player)) return;
    if (isAxe(player.m_21205_()) && !usable(player, player.m_21205_()))
      event.setCanceled(true);
  }
  /**
   * Moves the escrow to the new player entity and deletes it from the old one, then restores
   * immediately, so the saved item is returned after respawn or dimension change.
   */
  @SubscribeEvent(priority = EventPriority.LOWEST) public static void cloned(PlayerEvent.Clone event) {
    if (event.getOriginal().getPersistentData().m_128425_(ESCROW, 10)) {
      event.getEntity().getPersistentData().m_128365_(ESCROW, event.getOriginal().getPersistentData().m_128469_(ESCROW).m_6426_());
      event.getOriginal().getPersistentData().m_128473_(ESCROW); restore(event.getEntity());
    }
  }
}
