// Stand-in for Minecraft's MobEffectInstance: an effect with duration (-1 is infinite) and amplifier, ticking down and merging as in Minecraft.
package net.minecraft.world.effect;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Holds an effect's duration, amplifier and display flags, merges a new application into itself,
 * and ticks the effect.
 */
public class MobEffectInstance {
   private final MobEffect effect;
   private int duration, amplifier;
   private boolean ambient, visible, showIcon;

   public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
      this(effect, duration, amplifier, false, true, true);
   }

   public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
      this.effect = effect;
      this.duration = duration;
      this.amplifier = amplifier;
      this.ambient = ambient;
      this.visible = visible;
      this.showIcon = showIcon;
   }

   public MobEffectInstance(MobEffectInstance other) {
      this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
   }

   public MobEffect m_19544_() { return effect; }
   public int m_19557_() { return duration; }
   public int m_19564_() { return amplifier; }
   public boolean m_19571_() { return ambient; }
   public boolean m_19572_() { return visible; }
   public boolean m_19575_() { return showIcon; }
   public boolean m_267577_() { return duration == -1; }

   private boolean shorterThan(MobEffectInstance other) {
      return !m_267577_() && (duration < other.duration || other.m_267577_());
   }

   /**
    * Unlike Minecraft, no hidden effect is kept, so a stronger but shorter effect simply replaces
    * a weaker, longer one.
    */
   public boolean m_19558_(MobEffectInstance other) {
      boolean changed = false;
      if (other.amplifier > amplifier || other.amplifier == amplifier && shorterThan(other)) {
         amplifier = other.amplifier;
         duration = other.duration;
         changed = true;
      }
      if (!other.ambient && ambient || changed) {
         ambient = other.ambient;
         changed = true;
      }
      if (other.visible != visible || other.showIcon != showIcon) {
         visible = other.visible;
         showIcon = other.showIcon;
         changed = true;
      }
      return changed;
   }

   public boolean m_19552_(LivingEntity entity) {
      if (m_267577_() || duration > 0) {
         if (effect.m_6584_(m_267577_() ? entity.f_19797_ : duration, amplifier)) effect.m_6742_(entity, amplifier);
         if (duration > 0) duration--;
      }
      return m_267577_() || duration > 0;
   }

   public CompoundTag m_19555_(CompoundTag tag) {
      tag.m_128359_("forge:id", MobEffects.registry().m_7981_(effect).toString());
      tag.m_128344_("Amplifier", (byte)amplifier);
      tag.m_128405_("Duration", duration);
      tag.m_128379_("Ambient", ambient);
      tag.m_128379_("ShowParticles", visible);
      tag.m_128379_("ShowIcon", showIcon);
      return tag;
   }

   public static MobEffectInstance m_19560_(CompoundTag tag) {
      MobEffect effect = MobEffects.registry().m_7745_(new ResourceLocation(tag.m_128461_("forge:id")));
      if (effect == null) return null;
      // Here a missing ShowIcon defaults to true, while Minecraft defaults it to the ShowParticles
      // value.
      return new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"), tag.m_128471_("Ambient"),
         !tag.m_128425_("ShowParticles", 1) || tag.m_128471_("ShowParticles"), !tag.m_128425_("ShowIcon", 1) || tag.m_128471_("ShowIcon"));
   }
}
