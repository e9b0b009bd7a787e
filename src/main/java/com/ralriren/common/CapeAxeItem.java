/*
 * Defines the single item class behind both the cape axe and the cloak katana, choosing stats,
 * name and tooltip per stack from its registered item and its AxeUpgrade or KatanaUpgrade tag.
 * CapeAxe creates and removes these stacks; this class only reads their tags. It also makes them
 * indestructible and undroppable, and strike() applies the player's cloak damage while
 * CapeAxe.usable holds.
 */
package com.ralriren.common;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.ralriren.RalriRen;
import com.ralriren.client.CapeAxeRenderer;
import com.ralriren.skill.SubclassPerks;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class CapeAxeItem extends AxeItem {
  /**
   * Each set is built from displayed damage and attacks per second; for example, CLASSIC gives 10
   * damage and 0.63 speed.
   */
  private static final Multimap<Attribute, AttributeModifier> CLASSIC =
    attributes(10.0, 0.63);
  private static final Multimap<Attribute, AttributeModifier> HELLFORGED =
    attributes(13.0, 1.6);
  private static final Multimap<Attribute, AttributeModifier> KATANA =
    attributes(7.0, 1.008);
  private static final Multimap<Attribute, AttributeModifier> FORGED_KATANA =
    attributes(10.0, 1.008);

  /**
   * Subtracts the player's base values of 1 damage and 4 speed, so attributes(10.0, 0.63) adds +9
   * and -3.37, making the final stats equal the arguments.
   */
  private static Multimap<Attribute, AttributeModifier> attributes(double damage, double speed) {
    return ImmutableMultimap.<Attribute, AttributeModifier>builder()
      .put(Attributes.f_22281_, new AttributeModifier(f_41374_,
        "Weapon modifier", damage - 1.0, AttributeModifier.Operation.ADDITION))
      .put(Attributes.f_22283_, new AttributeModifier(f_41375_,
        "Weapon modifier", speed - 4.0, AttributeModifier.Operation.ADDITION))
      .build();
  }

  /**
   * Modifiers apply only in the main hand. The katana picks by KatanaUpgrade and the axe by
   * AxeUpgrade, and untagged stacks fall back to the base sets.
   */
  @Override public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
    return slot == EquipmentSlot.MAINHAND
      ? stack.m_150930_(RalriRen.CLOAK_KATANA.get())
        ? stack.m_41782_() && stack.m_41783_().m_128451_("KatanaUpgrade") > 0 ? FORGED_KATANA : KATANA
        : stack.m_41782_() && stack.m_41783_().m_128451_("AxeUpgrade") > 0 ? HELLFORGED : CLASSIC
      : ImmutableMultimap.of();
  }
  /**
   * Returns false without attacking unless the weapon is usable. The blocked flag is read before
   * damage is dealt, so it reflects the target's guard at the moment of the swing.
   */
  public static boolean strike(ServerPlayer player, LivingEntity target, float power) {
    if (!CapeAxe.usable(player, player.m_21205_())) return false;
    DamageSource source = player.m_269291_().m_269075_(player); boolean blocked = target.m_21275_(source);
    boolean hit = target.m_6469_(source, SubclassPerks.cloak(player, power));
    // Only the axe, never the katana, acts on a blocking target: players get m_36384_(true), other
    // entities m_5810_().
    if (blocked && !CloakKatana.selected(player)) {
      if (target instanceof Player defender) defender.m_36384_(true); else target.m_5810_();
    }
    // Needs a hellforged axe and an unblocked hit on a target that is still alive, with a
    // one-in-three chance from the random float below 0.33; the katana never bleeds.
    if (hit && !blocked && target.m_6084_() && !CloakKatana.selected(player)
      && CapeAxe.hellforged(player) && player.m_217043_().m_188501_() < 0.33F)
      BleedingEffect.inflict(target, player, 40);
    // A blocked swing still counts as a landed strike for the caller.
    return hit || blocked;
  }
  public CapeAxeItem() {
    // The speed argument matches the CLASSIC speed offset of -3.37.
    super(Tiers.IRON, 7.0F, -3.37F, new Item.Properties().m_41487_(1).m_41503_(0).m_41497_(Rarity.RARE).m_41486_());
  }
  @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
    // Starts the hold action only on the server and only for the main hand; the client just gets
    // the matching result.
    if (!level.f_46443_ && player instanceof ServerPlayer sp && hand == InteractionHand.MAIN_HAND)
      SuitActions.beginAxeHold(sp);
    return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
  }
  @Override public boolean isDamageable(ItemStack stack) { return false; }
  @Override public boolean m_8120_(ItemStack stack) { return false; }
  @Override public boolean m_6832_(ItemStack stack, ItemStack ingredient) { return false; }
  @Override public boolean m_142095_() { return false; }
  /**
   * Refusing the drop keeps the weapon from leaving the inventory, so restore() can find and
   * remove it.
   */
  @Override public boolean onDroppedByPlayer(ItemStack stack, Player player) { return false; }
  @Override public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    // When the owner's weapon phase is 0, any leftover stack is zeroed on its next inventory tick,
    // removing copies that outlive the recall.
    if (!level.f_46443_ && entity instanceof Player player && !CapeAxe.consumed(player)) stack.m_41764_(0);
  }
  @Override public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
  /**
   * Katana stacks pick between two translation keys by KatanaUpgrade; axe stacks use the
   * hellforged key only when AxeUpgrade is positive, else the default name.
   */
  @Override public Component m_7626_(ItemStack stack) {
    return stack.m_150930_(RalriRen.CLOAK_KATANA.get())
      ? Component.m_237115_(stack.m_41782_() && stack.m_41783_().m_128451_("KatanaUpgrade") > 0
        ? "item.ralriren.hellforged_katana" : "item.ralriren.cloak_katana")
      : stack.m_41782_() && stack.m_41783_().m_128451_("AxeUpgrade") > 0
      ? Component.m_237115_("item.ralriren.hellforged_axe") : super.m_7626_(stack);
  }
  @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    tooltip.add(Component.m_237115_(stack.m_150930_(RalriRen.CLOAK_KATANA.get())
      ? stack.m_41782_() && stack.m_41783_().m_128451_("KatanaUpgrade") > 0
        ? "item.ralriren.hellforged_katana.tooltip" : "item.ralriren.cloak_katana.tooltip"
      : "item.ralriren.cape_axe.tooltip"));
    // The green extra line appears only for the upgraded variant of whichever item the stack is.
    if (stack.m_150930_(RalriRen.CLOAK_KATANA.get()) && stack.m_41782_() && stack.m_41783_().m_128451_("KatanaUpgrade") > 0)
      tooltip.add(Component.m_237115_("item.ralriren.hellforged_katana.cost").m_130940_(ChatFormatting.GREEN));
    if (!stack.m_150930_(RalriRen.CLOAK_KATANA.get()) && stack.m_41782_() && stack.m_41783_().m_128451_("AxeUpgrade") > 0)
      tooltip.add(Component.m_237115_("item.ralriren.hellforged_axe.tooltip").m_130940_(ChatFormatting.GREEN));
  }
  @Override public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new IClientItemExtensions() {
      // Creates the renderer on first request and reuses it for later calls from this extension
      // instance.
      private CapeAxeRenderer renderer; @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() { return renderer == null ? renderer = new CapeAxeRenderer() : renderer; }
    });
  }
}
