/*
 * Adds the summed skill effects to base cloak and necro damage, and shortens necro recharge by its
 * effect, truncated to an int and never below 1.
 */
package com.ralriren.skill;

import net.minecraft.world.entity.player.Player;

public final class SubclassPerks {
    private SubclassPerks() {
    }

    public static float cloak(Player player, float base) {
        return base + (float) SkillProgress.value(player, "cloak_weapon_damage");
    }

    public static float energy(Player player, float base) {
        return base + (float) SkillProgress.value(player, "necro_damage");
    }

    public static int recharge(Player player, int base) {
        return Math.max(1, base - (int) SkillProgress.value(player, "necro_recharge"));
    }
}
