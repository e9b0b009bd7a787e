/*
 * Global loot modifier that can add one of three broken katana parts to chest loot. doApply first
 * checks that the queried table is a ralriren chest table. It then draws a float from the
 * context's random source for the chance, and a second draw picks the part through piece.
 */
package com.ralriren.treasure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralriren.RalriRen;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Adds one broken katana piece to any ralriren chest table with a 5% chance.
 */
public final class KatanaPieceLoot extends LootModifier {
    /**
     * Carries only the standard loot conditions from codecStart; there are no extra fields.
     */
    public static final Codec<KatanaPieceLoot> CODEC = RecordCodecBuilder.create(i -> codecStart(i)
            .apply(i, KatanaPieceLoot::new));

    public KatanaPieceLoot(LootItemCondition[] conditions) {
        super(conditions);
    }

    /**
     * True only for the ralriren namespace with a path starting "chests/", such as
     * ralriren:chests/bastion_treasure. Null gives false.
     */
    public static boolean chest(ResourceLocation table) {
        return table != null && table.m_135827_().equals("ralriren")
                && table.m_135815_().startsWith("chests/");
    }

    public static boolean drops(float roll, float chance) {
        // Same rule as HellCoreDrops.roll: non-finite or negative rolls fail, and the roll must be
        // strictly below chance.
        return Float.isFinite(roll) && roll >= 0.0F && roll < chance;
    }

    public static ItemStack piece(int index) {
        // floorMod keeps negative indices in range: -1 maps to 2 (handle) and 4 maps to 1 (hilt).
        Item item = switch (Math.floorMod(index, 3)) {
            case 0 -> RalriRen.BROKEN_KATANA_BLADE.get();
            case 1 -> RalriRen.BROKEN_KATANA_HILT.get();
            default -> RalriRen.BROKEN_KATANA_HANDLE.get();
        };
        return new ItemStack(item);
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        if (chest(context.getQueriedLootTableId()) && drops(context.m_230907_().m_188501_(), 0.05F))
            loot.add(piece(context.m_230907_().m_188503_(3)));
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
