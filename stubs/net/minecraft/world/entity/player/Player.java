// Stand-in for Minecraft's Player: inventory and menus, food, experience, abilities, attack strength and shown skin parts;
// melee attacks and right clicks on entities; its aiStep ticks the inventory.
package net.minecraft.world.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
   private final String name;
   private final Inventory inventory = new Inventory(this);
   private final Abilities abilities = new Abilities();
   protected FoodData f_36097_ = new FoodData();
   public final InventoryMenu f_36095_;
   public AbstractContainerMenu f_36096_;
   public int f_36078_, f_36079_;
   public float f_36080_;
   private int attackStrengthTicker;
   /**
    * All seven parts shown and never changed; Minecraft syncs this mask from the client, starting
    * at 0.
    */
   private int modelCustomisation = 0x7F;

   public Player(Level level, BlockPos pos, float yRot, String name) {
      super(EntityType.f_20532_, level);
      this.name = name;
      m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
      f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
      f_36096_ = f_36095_;
   }

   public static AttributeSupplier.Builder m_36340_() {
      // Minecraft also gives players a luck attribute.
      return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_);
   }

   public abstract boolean m_7500_();

   @Override
   public abstract boolean m_5833_();

   public Inventory m_150109_() { return inventory; }
   public Abilities m_150110_() { return abilities; }
   public FoodData m_36324_() { return f_36097_; }

   @Override
   public Component m_7755_() { return Component.m_237113_(name); }

   @Override
   public void m_8119_() {
      super.m_8119_();
      attackStrengthTicker++;
      // Minecraft also uses swimming and spin-attack poses and checks the chosen pose fits.
      m_20124_(m_5803_() ? Pose.SLEEPING : m_21255_() ? Pose.FALL_FLYING : m_6144_() && !abilities.f_35935_ ? Pose.CROUCHING : Pose.STANDING);
      if (!m_9236_().f_46443_) f_36097_.m_38710_(this);
   }

   @Override
   public void m_8107_() {
      inventory.tick();
      super.m_8107_();
   }

   @Override
   public boolean m_6469_(DamageSource source, float amount) {
      if (abilities.f_35934_ && !source.m_269533_(DamageTypeTags.f_268738_)) return false;
      // Minecraft first scales mob damage by difficulty: none on peaceful, min(half plus 1,
      // amount) on easy, 1.5 times on hard.
      return amount != 0.0F && super.m_6469_(source, amount);
   }

   /**
    * Always true; Minecraft refuses allied teams without friendly fire.
    */
   public boolean m_7099_(Player other) { return true; }

   // A melee hit: AttackEntityEvent (ForgeHooks), then the attack damage scaled by the attack strength, 1.5 times on a
   // critical (falling) hit; a landed hit costs 0.1 exhaustion.
   public void m_5706_(Entity target) {
      if (!ForgeHooks.onPlayerAttackTarget(this, target)) return;
      // No enchantment bonus, knockback or sweep, and crits ignore sprinting and blindness, unlike
      // Minecraft.
      float strength = m_36403_(0.5F), damage = (float)m_21133_(Attributes.f_22281_) * (0.2F + strength * strength * 0.8F);
      boolean critical = strength > 0.9F && f_19789_ > 0.0F && !m_20096_() && !m_6147_() && !m_20072_() && !m_20159_() && target instanceof LivingEntity;
      m_36334_();
      if (damage > 0.0F && target.m_6469_(m_269291_().m_269075_(this), critical ? damage * 1.5F : damage)) m_36399_(0.1F);
   }

   // Right click on an entity: EntityInteract (cancelled: its result), then the entity's own interaction.
   public InteractionResult m_36157_(Entity entity, InteractionHand hand) {
      if (m_5833_()) return InteractionResult.PASS;
      PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, entity);
      // Minecraft then tries the held item on a living entity if the entity's interaction consumed
      // nothing.
      return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : entity.m_6096_(this, hand);
   }

   public boolean m_36391_(boolean ignoreHunger) {
      return abilities.f_35934_ || ignoreHunger || f_36097_.m_38721_();
   }

   @Override
   public ItemStack m_5584_(Level level, ItemStack stack) {
      f_36097_.m_38712_(stack.m_41720_(), stack);
      return super.m_5584_(level, stack);
   }

   public void m_36399_(float exhaustion) {
      if (!abilities.f_35934_ && !m_9236_().f_46443_) f_36097_.m_38703_(exhaustion);
   }

   public float m_36333_() { return (float)(1.0 / m_21133_(Attributes.f_22283_) * 20.0); }
   public float m_36403_(float adjustTicks) { return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + adjustTicks) / m_36333_())); }
   public void m_36334_() { attackStrengthTicker = 0; }

   public void m_36384_(boolean byAxe) {
      // Only stops using the item; Minecraft also puts shields on a 100-tick cooldown, the chance
      // rising with efficiency.
      if (byAxe || f_19796_.m_188501_() < 0.25F) m_5810_();
   }

   public void m_36320_() { setFallFlying(true); }
   public void m_36321_() { setFallFlying(false); }

   public boolean m_36170_(PlayerModelPart part) { return (modelCustomisation & part.m_36445_()) == part.m_36445_(); }

   public void m_5661_(Component message, boolean actionBar) { }
   public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) { }

   // Closing an open menu: it is removed, and the player's own menu is open again.
   public void m_6915_() {
      f_36096_.m_6877_(this);
      f_36096_ = f_36095_;
   }

   public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
      if (stack.m_41619_()) return null;
      ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
      item.m_32010_(40);
      if (includeThrower) item.m_32052_(m_20148_());
      item.m_20256_(m_20154_().m_82490_(0.3));
      if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
      return item;
   }

   public int m_36323_() {
      return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2;
   }

   public void m_6749_(int levels) {
      f_36078_ += levels;
      if (f_36078_ < 0) {
         f_36078_ = 0;
         f_36080_ = 0.0F;
         f_36079_ = 0;
      }
   }

   public void m_6756_(int points) {
      f_36080_ += (float)points / m_36323_();
      f_36079_ = Math.max(0, f_36079_ + points);
      while (f_36080_ < 0.0F) {
         float before = f_36080_ * m_36323_();
         if (f_36078_ > 0) {
            m_6749_(-1);
            f_36080_ = 1.0F + before / m_36323_();
         } else {
            m_6749_(-1);
            f_36080_ = 0.0F;
         }
      }
      while (f_36080_ >= 1.0F) {
         f_36080_ = (f_36080_ - 1.0F) * m_36323_();
         m_6749_(1);
         f_36080_ /= m_36323_();
      }
   }

   @Override
   public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

   @Override
   public ItemStack m_6844_(EquipmentSlot slot) {
      return switch (slot) {
         case MAINHAND -> inventory.m_36056_();
         case OFFHAND -> inventory.f_35976_.get(0);
         default -> inventory.f_35975_.get(slot.m_20749_());
      };
   }

   @Override
   public void m_8061_(EquipmentSlot slot, ItemStack stack) {
      switch (slot) {
         case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
         case OFFHAND -> inventory.f_35976_.set(0, stack);
         default -> inventory.f_35975_.set(slot.m_20749_(), stack);
      }
   }

   @Override
   public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

   @Override
   public void m_7380_(CompoundTag tag) {
      // Inventory, abilities and score are not saved, unlike Minecraft.
      super.m_7380_(tag);
      tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
      tag.m_128350_("XpP", f_36080_);
      tag.m_128405_("XpLevel", f_36078_);
      tag.m_128405_("XpTotal", f_36079_);
      f_36097_.m_38719_(tag);
   }

   @Override
   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
      f_36080_ = tag.m_128457_("XpP");
      f_36078_ = tag.m_128451_("XpLevel");
      f_36079_ = tag.m_128451_("XpTotal");
      f_36097_.m_38715_(tag);
   }
}
