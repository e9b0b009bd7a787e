/*
 * A global loot modifier that adds one random relic fragment to loot tables accepted by
 * KatanaPieceLoot.chest, when a roll against 0.05 passes. Its codec carries only the base
 * conditions, and doApply returns the same list it was given.
 */
package com.ralriren.treasure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/** Gives chest loot a 5% chance of a random relic fragment. */
public final class SpiritRelicLoot extends LootModifier {
    /**
     * codecStart supplies only the condition array, so the serialized form has no fields of its
     * own.
     */
    public static final Codec<SpiritRelicLoot> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, SpiritRelicLoot::new));

    public SpiritRelicLoot(LootItemCondition[] conditions) {
        super(conditions);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot,
                                                 LootContext context) {
        // The short-circuit means non-chest tables take no random draws. For chests, one draw is
        // used for the chance and a second one, inside SpiritRelics.random, picks the kind.
        if (KatanaPieceLoot.chest(context.getQueriedLootTableId())
                && HellCoreDrops.roll(context.m_230907_().m_188501_(), 0.05f)) {
            loot.add(SpiritRelics.random(context.m_230907_()));
        }
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
