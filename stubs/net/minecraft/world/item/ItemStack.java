// Stand-in for Minecraft's ItemStack: an item, a count and an NBT tag (damage, custom name and enchantments live in the tag as in Minecraft).
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;
import java.util.Objects;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public final class ItemStack {
   public static final ItemStack f_41583_ = new ItemStack((ItemLike)null, 0);
   private final Item item;
   private int count;
   private CompoundTag tag;

   public ItemStack(ItemLike item) {
      this(item, 1);
   }

   public ItemStack(ItemLike item, int count) {
      this.item = item == null ? null : item.m_5456_();
      this.count = count;
      if (this.item != null && this.item.m_41465_()) m_41721_(m_41773_());
   }

   public static ItemStack m_41712_(CompoundTag saved) {
      Item item = BuiltInRegistries.f_257033_.m_7745_(ResourceLocation.m_135820_(saved.m_128461_("id")));
      ItemStack stack = new ItemStack(item, saved.m_128451_("Count"));
      if (saved.m_128425_("tag", 10)) stack.m_41751_(saved.m_128469_("tag").m_6426_());
      return stack;
   }

   /**
    * Count is written as an int tag here, where Minecraft writes it as a byte.
    */
   public CompoundTag m_41739_(CompoundTag out) {
      out.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(m_41720_()).toString());
      out.m_128405_("Count", count);
      if (tag != null) out.m_128365_("tag", tag.m_6426_());
      return out;
   }

   public boolean m_41619_() {
      return item == null || item == Items.f_41852_ || count <= 0;
   }

   public Item m_41720_() {
      return m_41619_() ? Items.f_41852_ : item;
   }

   public boolean m_150930_(Item other) {
      return m_41720_() == other;
   }

   public int m_41613_() {
      return m_41619_() ? 0 : count;
   }

   public void m_41764_(int count) {
      this.count = count;
   }

   public void m_41769_(int amount) {
      m_41764_(count + amount);
   }

   public void m_41774_(int amount) {
      m_41769_(-amount);
   }

   public int m_41741_() {
      return m_41720_().m_41459_();
   }

   public ItemStack m_41620_(int amount) {
      int taken = Math.min(amount, m_41613_());
      if (taken <= 0) return f_41583_;
      ItemStack part = m_41777_();
      part.m_41764_(taken);
      m_41774_(taken);
      return part;
   }

   public ItemStack m_41777_() {
      if (m_41619_()) return f_41583_;
      ItemStack copy = new ItemStack(item, count);
      copy.tag = tag == null ? null : tag.m_6426_();
      return copy;
   }

   public boolean m_41782_() {
      return !m_41619_() && tag != null && !tag.m_128456_();
   }

   public CompoundTag m_41783_() {
      return tag;
   }

   public CompoundTag m_41784_() {
      if (tag == null) tag = new CompoundTag();
      return tag;
   }

   public void m_41751_(CompoundTag tag) {
      this.tag = tag;
      if (item != null && item.m_41465_()) m_41721_(m_41773_());
   }

   public int m_41773_() {
      return tag == null ? 0 : tag.m_128451_("Damage");
   }

   public void m_41721_(int damage) {
      m_41784_().m_128405_("Damage", Math.max(0, damage));
   }

   /**
    * Only the name's plain text is stored, as a text-only JSON object, so style and translation
    * are lost; Minecraft serialises the whole component and removes Name when given null.
    */
   public ItemStack m_41714_(Component name) {
      CompoundTag display = m_41784_().m_128469_("display");
      JsonObject json = new JsonObject();
      json.addProperty("text", name.getString());
      display.m_128359_("Name", json.toString());
      tag.m_128365_("display", display);
      return this;
   }

   public ListTag m_41785_() {
      return tag == null ? new ListTag() : tag.m_128437_("Enchantments", 10);
   }

   public boolean m_41793_() {
      return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
   }

   public boolean m_41614_() {
      return m_41720_().m_41472_();
   }

   public UseAnim m_41780_() {
      return m_41720_().m_6164_(this);
   }

   public int m_41779_() {
      return m_41720_().m_8105_(this);
   }

   public InteractionResultHolder<ItemStack> m_41682_(Level level, Player player, InteractionHand hand) {
      return m_41720_().m_7203_(level, player, hand);
   }

   /**
    * Minecraft first passes when the player may not build there, and awards the item-used
    * statistic afterwards; this stub only calls the item.
    */
   public InteractionResult m_41661_(UseOnContext context) {
      return m_41720_().m_6225_(context);
   }

   public void m_41731_(Level level, LivingEntity entity, int remaining) {
      m_41720_().m_5929_(level, entity, this, remaining);
   }

   public ItemStack m_41671_(Level level, LivingEntity entity) {
      return m_41720_().m_5922_(this, level, entity);
   }

   public void m_41674_(Level level, LivingEntity entity, int timeLeft) {
      m_41720_().m_5551_(this, level, entity, timeLeft);
   }

   /**
    * An AttributeModifiers list in the tag is ignored here; in Minecraft it replaces the item's
    * own modifiers.
    */
   public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
      return m_41720_().getAttributeModifiers(slot, this);
   }

   public static boolean m_41656_(ItemStack a, ItemStack b) {
      return a.m_41720_() == b.m_41720_();
   }

   public static boolean m_150942_(ItemStack a, ItemStack b) {
      return m_41656_(a, b) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
   }

   public static boolean m_41728_(ItemStack a, ItemStack b) {
      return a.m_41613_() == b.m_41613_() && m_150942_(a, b);
   }

   /**
    * Prints the full id with its namespace, where Minecraft prints only the path.
    */
   @Override
   public String toString() {
      return m_41613_() + " " + BuiltInRegistries.f_257033_.m_7981_(m_41720_());
   }
}
