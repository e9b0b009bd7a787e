// Stand-in for Minecraft's Mob: target, goal and target selectors, stored navigation and look requests, equipment with drop chances, persistence and NoAI.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
   protected final GoalSelector f_21345_ = new GoalSelector();
   protected final GoalSelector f_21346_ = new GoalSelector();
   protected final PathNavigation f_21344_ = new PathNavigation(this);
   protected final LookControl f_21365_ = new LookControl(this);
   protected int f_21364_;
   private final List<ItemStack> handItems = new ArrayList<>(List.of(ItemStack.f_41583_, ItemStack.f_41583_));
   private final List<ItemStack> armorItems = new ArrayList<>(List.of(ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_));
   private final float[] handDropChances = new float[2], armorDropChances = new float[4];
   private LivingEntity target;
   private boolean persistenceRequired, noAi, leftHanded;
   private BlockPos restrictCenter = BlockPos.f_121853_;
   private float restrictRadius = -1.0F;

   protected Mob(EntityType<? extends Mob> type, Level level) {
      super(type, level);
      Arrays.fill(handDropChances, 0.085F);
      Arrays.fill(armorDropChances, 0.085F);
      if (level != null && !level.f_46443_) m_8099_();
   }

   public static AttributeSupplier.Builder m_21552_() {
      return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
   }

   protected void m_8099_() { }
   protected void m_8024_() { }

   /**
    * Unlike Minecraft's, this AI tick runs only the goal selectors, m_8024_ and the look control;
    * navigation, sensing and the move and jump controls are not ticked.
    */
   @Override
   protected void m_6140_() {
      if (noAi) return;
      if (f_19797_ % 2 != 0 && f_19797_ > 1) {
         f_21346_.m_186081_(false);
         f_21345_.m_186081_(false);
      } else {
         f_21346_.m_25373_();
         f_21345_.m_25373_();
      }
      m_8024_();
      f_21365_.m_8128_();
   }

   public PathNavigation m_21573_() { return f_21344_; }
   public LookControl m_21563_() { return f_21365_; }
   public LivingEntity m_5448_() { return target; }
   public void m_6710_(LivingEntity target) {
      LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, target);
      if (!MinecraftForge.EVENT_BUS.post(event)) this.target = event.getNewTarget();
   }
   public void m_6863_(boolean baby) { }

   public boolean m_21525_() { return noAi; }
   public void m_21557_(boolean noAi) { this.noAi = noAi; }
   public boolean m_21532_() { return persistenceRequired; }
   public void m_21530_() { persistenceRequired = true; }
   public void m_21559_(boolean leftHanded) { this.leftHanded = leftHanded; }
   public boolean m_6785_(double distSqr) { return true; }

   @Override
   public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

   public void m_21446_(BlockPos center, int radius) {
      restrictCenter = center;
      restrictRadius = radius;
   }

   public boolean m_21444_(BlockPos pos) {
      return restrictRadius == -1.0F || restrictCenter.m_123331_(pos) < restrictRadius * restrictRadius;
   }

   /**
    * Minecraft first handles leads and spawn eggs before m_6071_; this stub goes straight to
    * m_6071_ for a living mob.
    */
   @Override
   public InteractionResult m_6096_(Player player, InteractionHand hand) { return m_6084_() ? m_6071_(player, hand) : InteractionResult.PASS; }
   public InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
   public boolean m_6573_(Player player) { return !(this instanceof Enemy); }
   protected SoundEvent m_7515_() { return null; }
   public int m_8100_() { return 80; }

   @Override
   public Iterable<ItemStack> m_6168_() { return armorItems; }

   @Override
   public ItemStack m_6844_(EquipmentSlot slot) {
      return (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).get(slot.m_20749_());
   }

   @Override
   public void m_8061_(EquipmentSlot slot, ItemStack stack) {
      (slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems : armorItems).set(slot.m_20749_(), stack);
   }

   public void m_21409_(EquipmentSlot slot, float chance) {
      (slot.m_20743_() == EquipmentSlot.Type.HAND ? handDropChances : armorDropChances)[slot.m_20749_()] = chance;
   }

   public float m_21519_(EquipmentSlot slot) {
      return (slot.m_20743_() == EquipmentSlot.Type.HAND ? handDropChances : armorDropChances)[slot.m_20749_()];
   }

   /**
    * Unlike Minecraft, this ignores the looting level, drops vanishing-curse items too and never
    * damages dropped items at random.
    */
   @Override
   protected void m_7472_(DamageSource source, int looting, boolean killedByPlayer) {
      for (EquipmentSlot slot : EquipmentSlot.values()) {
         ItemStack stack = m_6844_(slot);
         float chance = m_21519_(slot);
         if (!stack.m_41619_() && (chance > 1.0F || killedByPlayer && f_19796_.m_188501_() < chance)) {
            m_19983_(stack);
            m_8061_(slot, ItemStack.f_41583_);
         }
      }
   }

   /**
    * Minecraft also adds enchantment damage and knockback, fire aspect and shield disabling, and
    * slows the attacker; this stub does none of these.
    */
   @Override
   public boolean m_7327_(Entity target) {
      float damage = (float)m_21133_(Attributes.f_22281_);
      boolean hurt = target.m_6469_(m_269291_().m_269333_(this), damage);
      if (hurt && m_21204_().m_22171_(Attributes.f_22282_) && target instanceof LivingEntity living) {
         double knockback = m_21133_(Attributes.f_22282_);
         double yaw = m_146908_() * Math.PI / 180.0;
         if (knockback > 0.0) living.m_147240_(knockback * 0.5, Math.sin(yaw), -Math.cos(yaw));
      }
      return hurt;
   }

   public <T extends Mob> T m_21406_(EntityType<T> type, boolean equipment) {
      if (m_213877_()) return null;
      T mob = type.m_20615_(m_9236_());
      if (mob == null) return null;
      mob.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
      mob.m_21557_(noAi);
      mob.m_6863_(m_6162_());
      if (m_8077_()) {
         mob.m_6593_(m_7770_());
         mob.m_20340_(m_20151_());
      }
      if (persistenceRequired) mob.m_21530_();
      mob.m_20331_(m_20147_());
      if (equipment) for (EquipmentSlot slot : EquipmentSlot.values()) {
         mob.m_8061_(slot, m_6844_(slot));
         mob.m_21409_(slot, m_21519_(slot));
      }
      m_9236_().m_7967_(mob);
      m_146870_();
      return mob;
   }

   /**
    * Minecraft also saves equipment, drop chances and CanPickUpLoot; this stub neither saves nor
    * loads them.
    */
   @Override
   public void m_7380_(CompoundTag tag) {
      super.m_7380_(tag);
      tag.m_128379_("PersistenceRequired", persistenceRequired);
      tag.m_128379_("LeftHanded", leftHanded);
      if (noAi) tag.m_128379_("NoAI", true);
   }

   @Override
   public void m_7378_(CompoundTag tag) {
      super.m_7378_(tag);
      persistenceRequired = tag.m_128471_("PersistenceRequired");
      leftHanded = tag.m_128471_("LeftHanded");
      noAi = tag.m_128471_("NoAI");
   }
}
