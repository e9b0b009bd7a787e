/*
 * Sends the player's transformation request to whichever form their "transformation" slot holds,
 * after refusing while certain other abilities are running. The selected id names the form:
 * suit_off goes to `Humanity`, cocoon to `Cocoon`, and battle_mode to `BattleMode`.
 */
package com.ralriren.common;

import com.ralriren.skill.SkillProgress;
import com.ralriren.skill.Subclasses;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

public final class Transformations {
    public static String selected(Player player) {
        return SkillProgress.slot(player, "transformation");
    }

    public static boolean equipped(Player player) {
        // True only for the three form ids that `request` can dispatch.
        return selected(player).equals("ralriren:battle_mode")
            || selected(player).equals("ralriren:cocoon")
            || selected(player).equals("ralriren:suit_off");
    }

    public static boolean request(ServerPlayer player) {
        if (NoHandsCanHold.active(player) || Hellbreaker.active(player) || Interrogated.active(player)
            || NecroIncinerate.active(player) || ShadowWalk.active(player) || Subclasses.changing(player)) return false;
        // Charging is cancelled even when the cocoon check below then rejects the request.
        AbilityCharge.cancel(player);
        if (Cocoon.active(player)) return false;
        // An engaged battle mode is always toggled off, whatever form is selected.
        if (BattleMode.engaged(player)) return BattleMode.toggle(player);
        return switch (selected(player)) {
            case "ralriren:suit_off" -> Humanity.request(player);
            case "ralriren:cocoon" -> Cocoon.start(player);
            case "ralriren:battle_mode" -> BattleMode.toggle(player);
            // Any unknown or empty selection does nothing.
            default -> false;
        };
    }
}
