/*
 * While Bonding.active holds, protection figures ignore enchantments in the minecraft namespace on
 * worn items and use levels derived from SkillProgress instead. level() maps each enchantment to a
 * skill value, and moddedOnly() strips vanilla-namespace enchantments from a copy of a stack.
 * effectsEquipment() and protection() apply that filtering to equipment lists and armor, then add
 * the skill levels. armorAttribute() rebuilds an attribute value, leaving out modifiers whose
 * UUIDs match those granted by items in armor slots.
 */
package com.ralriren.common;

import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

/** While bonded, vanilla protection enchantments are replaced by skill-derived levels. */
public final class SuitDefenses {
    public static boolean enabled(LivingEntity entity) {
        return entity instanceof Player p && Bonding.active(p);
    }

    public static boolean vanilla(Enchantment enchantment) {
        // An enchantment counts as vanilla only when its registry key has the minecraft namespace;
        // a null key gives false.
        ResourceLocation key = BuiltInRegistries.f_256876_.m_7981_(enchantment);
        return key != null && key.m_135827_().equals("minecraft");
    }

    public static int level(Player p, Enchantment enchantment) {
        if (!Bonding.active(p)) return 0;
        // While bonded, soul speed, fire and blast levels are at least 1. Projectile has no floor,
        // and feather falling is floored at 1 only for the ninja subclass.
        if (enchantment == Enchantments.f_44976_) return Math.max(1, (int) SkillProgress.value(p, "soul_speed"));
        if (enchantment == Enchantments.f_44966_) return Math.max(1, (int) SkillProgress.value(p, "fire_protection"));
        if (enchantment == Enchantments.f_44968_) return Math.max(1, (int) SkillProgress.value(p, "blast_protection"));
        if (enchantment == Enchantments.f_44969_) return (int) SkillProgress.value(p, "projectile_protection");
        if (enchantment == Enchantments.f_44967_) return Math.max(Subclasses.active(p, "ralriren:ninja_subclass") ? 1 : 0, (int) SkillProgress.value(p, "feather_falling"));
        // Protection is the skill value times 25/4, rounded and floored at 3: value 2 gives 12.5,
        // which rounds to 13, and value 0 gives 3.
        if (enchantment == Enchantments.f_44965_) return Math.max(3, (int) Math.round(SkillProgress.value(p, "protection") * 25.0 / 4.0));
        return 0;
    }

    public static ItemStack moddedOnly(ItemStack source) {
        // The original stack is returned untouched when either early check fails or when nothing
        // vanilla was removed, so a copy is made only when needed.
        if (source.m_41619_() || !source.m_41793_()) return source;
        HashMap<Enchantment, Integer> levels = new HashMap<>(EnchantmentHelper.m_44831_(source));
        if (!levels.keySet().removeIf(SuitDefenses::vanilla)) return source;
        // The reduced map is written to a copy, leaving the caller's stack unchanged.
        ItemStack copy = source.m_41777_();
        EnchantmentHelper.m_44865_(levels, copy);
        return copy;
    }

    public static Iterable<ItemStack> effectsEquipment(LivingEntity entity) {
        // When not bonded, the entity's own equipment iterable is returned. Otherwise the first
        // iterable is copied as is, and only the second is filtered.
        if (!enabled(entity)) return entity.m_20158_();
        ArrayList<ItemStack> equipment = new ArrayList<>();
        entity.m_6167_().forEach(equipment::add);
        entity.m_6168_().forEach(stack -> equipment.add(moddedOnly(stack)));
        return equipment;
    }

    public static int protection(Player p, Iterable<ItemStack> armor, DamageSource source) {
        if (!Bonding.active(p)) return EnchantmentHelper.m_44856_(armor, source);
        ArrayList<ItemStack> moddedArmor = new ArrayList<>();
        armor.forEach(stack -> moddedArmor.add(moddedOnly(stack)));
        // If level-1 protection yields 0 for this source, the skill bonus is skipped and only
        // non-vanilla enchantments count.
        if (Enchantments.f_44965_.m_7205_(1, source) == 0) return EnchantmentHelper.m_44856_(moddedArmor, source);
        // Example: protection level 3 gives 12, and a fire-tagged source with fire level 2 adds 4,
        // making 16. Modded enchantment points are added, and the total is capped at 20.
        int points = 4 * level(p, Enchantments.f_44965_);
        if (source.m_269533_(DamageTypeTags.f_268745_)) points += 2 * level(p, Enchantments.f_44966_);
        if (source.m_269533_(DamageTypeTags.f_268415_)) points += 2 * level(p, Enchantments.f_44968_);
        if (source.m_269533_(DamageTypeTags.f_268524_)) points += 2 * level(p, Enchantments.f_44969_);
        if (source.m_269533_(DamageTypeTags.f_268549_)) points += 3 * level(p, Enchantments.f_44967_);
        return Math.min(20, points + EnchantmentHelper.m_44856_(moddedArmor, source));
    }

    /** Recomputes the attribute's value without the modifiers granted by equipped armor items. */
    public static double armorAttribute(LivingEntity e, Attribute attribute) {
        AttributeInstance source = e.m_21051_(attribute);
        // A detached instance with a no-op callback is used, so the entity's real attribute is
        // never modified; only the base value is copied over.
        AttributeInstance scratch = new AttributeInstance(attribute, a -> {
        });
        scratch.m_22100_(source.m_22115_());
        Set<UUID> vanilla = new HashSet<>();
        // UUIDs are gathered from the attribute modifiers of every item sitting in an armor slot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                e.m_6844_(slot).m_41638_(slot).get(attribute)
                        .forEach(modifier -> vanilla.add(modifier.m_22209_()));
            }
        }
        // Every modifier whose UUID was not gathered is kept, so bonuses from other sources still
        // count in the result.
        for (AttributeModifier modifier : source.m_22122_()) {
            if (!vanilla.contains(modifier.m_22209_())) scratch.m_22118_(modifier);
        }
        return scratch.m_22135_();
    }
}
