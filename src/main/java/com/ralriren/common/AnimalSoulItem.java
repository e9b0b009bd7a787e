/*
 * Defines a single-stack, uncommon item whose display name comes from AnimalSouls. Its tooltip
 * always shows a fixed translated line and, for a valid soul, the custom name stored with the
 * soul.
 */
package com.ralriren.common;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class AnimalSoulItem extends Item {
    public AnimalSoulItem() {
        super(new Properties().m_41487_(1).m_41486_().m_41497_(Rarity.UNCOMMON));
    }

    @Override
    public Component m_7626_(final ItemStack stack) {
        return AnimalSouls.name(stack);
    }

    @Override
    public void m_7373_(
            final ItemStack stack,
            final Level level,
            final List<Component> lines,
            final TooltipFlag flag) {
        lines.add(Component.m_237115_("item.ralriren.animal_soul.tooltip"));
        if (!AnimalSouls.valid(stack)) {
            return;
        }
        // The custom name is stored as JSON text in the soul's Data tag and is parsed by the
        // component serializer; a null result shows nothing.
        final CompoundTag data = stack.m_41783_().m_128469_("AnimalSoul").m_128469_("Data");
        // 8 is the string tag type
        if (data.m_128425_("CustomName", 8)) {
            try {
                final MutableComponent name = Component.Serializer.m_130701_(data.m_128461_("CustomName"));
                if (name != null) {
                    lines.add(name);
                }
            } catch (final RuntimeException ignored) {
                // A malformed name is simply not shown.
            }
        }
    }
}
