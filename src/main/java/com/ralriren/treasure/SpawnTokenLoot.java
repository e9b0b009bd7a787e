/*
 * Global loot modifier that may add one spawn token to chest loot. The chance is chosen from the
 * queried table's namespace and path, and doApply draws one float against it.
 */
package com.ralriren.treasure;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.ralriren.RalriRen;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

public final class SpawnTokenLoot extends LootModifier {
    public static final Codec<SpawnTokenLoot> CODEC = RecordCodecBuilder.create(i -> codecStart(i)
            .apply(i, SpawnTokenLoot::new));

    public SpawnTokenLoot(LootItemCondition[] conditions) {
        super(conditions);
    }

    /**
     * Ralriren chest tables give 0.90. Vanilla chest tables give 0.30, except the spawn bonus
     * chest. Everything else, including null, gives 0.
     */
    public static float chance(ResourceLocation chest) {
        if (chest == null)
            return 0.0F;
        if (chest.m_135827_().equals("ralriren") && chest.m_135815_().startsWith("chests/"))
            return 0.90F;
        if (chest.m_135827_().equals("minecraft") && chest.m_135815_().startsWith("chests/")
                && !chest.m_135815_().equals("chests/spawn_bonus_chest"))
            return 0.30F;
        return 0.0F;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        float chance = chance(context.getQueriedLootTableId());
        // No random value is drawn for tables with a zero chance; for a vanilla chest, a draw of
        // 0.25 is below 0.30 and adds a token.
        if (chance > 0.0F && context.m_230907_().m_188501_() < chance)
            loot.add(new ItemStack(RalriRen.SPAWN_TOKEN.get()));
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC;
    }
}
