/*
 * A beneficial mob effect that adds two attribute modifiers in its constructor and, on the ticks
 * m_6584_ selects, calls m_5634_(1.0F) on an entity only when its m_21223_ value is below
 * m_21233_.
 */
package com.ralriren.common;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class InTheZoneEffect extends MobEffect {
    public InTheZoneEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x57f59a);
        // Each modifier is keyed by its UUID string. The 3.0 is added to the base value. The 0.20
        // is MULTIPLY_TOTAL, which scales the final value by 1.20.
        m_19472_(Attributes.f_22281_, "4faeebbc-004c-46ae-a2b9-9d6c5b9136c0", 3.0D,
                AttributeModifier.Operation.ADDITION);
        m_19472_(Attributes.f_22279_, "2c3fe37f-4e81-46f4-ac46-2ac1ac601684", 0.20D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // The body runs only when the remaining duration is a multiple of 50. For example, it runs
        // at 100 and 50 but not at 99.
        return duration % 50 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (entity.m_21223_() < entity.m_21233_()) {
            entity.m_5634_(1.0F);
        }
    }
}
