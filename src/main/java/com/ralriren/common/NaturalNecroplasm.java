/*
 * Turns a well-fed bonded player's food into necroplasm at the end of each server-side player
 * tick. It keeps a timer and a fractional carry in the bond tag. tick passes only END-phase
 * ServerPlayer events to tickPlayer, which clears those keys when the store is full or its
 * conditions fail.
 */
package com.ralriren.common;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren")
public final class NaturalNecroplasm {
    private NaturalNecroplasm() {
    }

    /**
     * Only runs when persistent data holds a compound tag named "ralriren_bond".
     */
    public static void tickPlayer(ServerPlayer player) {
        if (!player.getPersistentData().m_128425_("ralriren_bond", 10)) {
            return;
        }
        CompoundTag bond = Bonding.data(player);
        FoodData food = player.m_36324_();
        // A full store clears both keys, so refilling later starts from zero.
        if (SuitModes.necroplasm(player) >= SuitModes.maximum(player)) {
            bond.m_128473_("FoodNecroTimer");
            bond.m_128473_("FoodNecroFraction");
            return;
        }
        // Other failed conditions reset only the timer; the carried fraction survives.
        if (!Bonding.active(player) || !player.m_6084_() || player.m_5833_() || !player.m_9236_().m_46469_().m_46207_(GameRules.f_46139_) || food.m_38702_() < 18) {
            bond.m_128473_("FoodNecroTimer");
            return;
        }
        boolean saturated = food.m_38702_() >= 20 && food.m_38722_() > 0.0f;
        int elapsed = bond.m_128451_("FoodNecroTimer") + 1;
        // Converts every 10 ticks when saturated, every 80 otherwise.
        if (elapsed < (saturated ? 10 : 80)) {
            bond.m_128405_("FoodNecroTimer", elapsed);
            return;
        }
        bond.m_128405_("FoodNecroTimer", 0);
        // Up to 6 saturation counts as one unit, so 3.0 gives 0.5, and unsaturated food gives a
        // full unit; the carry builds until whole, so 0.5 + 0.5 adds one necroplasm.
        float equivalentHunger = saturated ? Math.min(food.m_38722_(), 6.0f) / 6.0f : 1.0f;
        double total = bond.m_128459_("FoodNecroFraction") + (double) equivalentHunger;
        // The small offset keeps a total like 0.9999999 counting as 1.
        int whole = (int) Math.floor(total + 0.0000001);
        bond.m_128347_("FoodNecroFraction", Math.max(0.0, total - (double) whole));
        player.m_36399_(equivalentHunger * 6.0f);
        if (whole > 0) {
            SuitModes.setNecroplasm(player, SuitModes.necroplasm(player) + whole);
            if (SuitModes.necroplasm(player) >= SuitModes.maximum(player)) {
                bond.m_128473_("FoodNecroFraction");
            }
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            NaturalNecroplasm.tickPlayer(player);
        }
    }
}
