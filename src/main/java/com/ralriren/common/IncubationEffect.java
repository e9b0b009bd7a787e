/*
 * A harmful mob effect whose client-side icon handling comes from IncubationIcon and whose
 * curative item list is empty.
 */
package com.ralriren.common;

import com.ralriren.client.IncubationIcon;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

public final class IncubationEffect extends MobEffect {
    public IncubationEffect() {
        super(MobEffectCategory.HARMFUL, 0x40b875);
    }

    @Override
    public void initializeClient(Consumer<IClientMobEffectExtensions> consumer) {
        consumer.accept(new IncubationIcon());
    }

    @Override
    public List<ItemStack> getCurativeItems() {
        // Returning an immutable empty list registers no curative item for this effect.
        return List.of();
    }
}
