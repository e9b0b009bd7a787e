/*
 * Turns stored animation counters into 0..1 progress values for the suit's weapon visuals, each
 * shaped by ease. age adds ClientCombatState.since for the partial tick to a counter read from
 * Bonding data. Each curve picks its counter and window by CapeAxe phase or by the heavy flags.
 */
package com.ralriren.client;

import com.ralriren.common.Bonding;
import com.ralriren.common.CapeAxe;
import com.ralriren.common.HeavyHitter;
import com.ralriren.common.SuitModes;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Eased animation progress for the suit's weapon visuals. */
public final class ArsenalVisuals {
  private ArsenalVisuals() {
  }

  public static float age(Player p, String key, float partial) {
    return Bonding.data(p).m_128451_(key) + ClientCombatState.since(p, partial);
  }

  public static float gather(Player p, float partial) {
    return switch (CapeAxe.phase(p)) {
      case 1 -> ease(age(p, "AxeAge", partial) / 27f);
      case 2 -> 1f;
      case 3 -> 1f - ease(age(p, "AxeAge", partial) / CapeAxe.RECALL);
      default -> 0f;
    };
  }

  public static float blade(Player p, float partial) {
    return switch (CapeAxe.phase(p)) {
      // The blade waits 12 counts after gathering starts and then forms over 20, reaching full at
      // AxeAge 32.
      case 1 -> ease((age(p, "AxeAge", partial) - 12f) / 20f);
      case 2 -> 1f;
      case 3 -> 1f - ease(age(p, "AxeAge", partial) / 20f);
      default -> 0f;
    };
  }

  public static float spikes(Player p, float partial) {
    return p.m_21205_().m_41619_() && SuitModes.current(p) == 0
        ? (HeavyHitter.active(p)
            ? ease((age(p, "HeavyAge", partial) - 3f) / 9f)
            : ease(ClientCombatState.cooldown(p, "HeavyRetract", partial) / 12f))
        : 0f;
  }

  public static float fist(Player p, float partial) {
    return Bonding.data(p).m_128471_("HeavyFist")
        ? ease((age(p, "HeavyMorphAge", partial) - 3f) / 12f)
        : 0f;
  }

  /**
   * Returns x²(3−2x) for x in 0..1, flat at both ends: 0.25 gives 0.15625 and 0.5 gives 0.5.
   */
  public static float ease(float x) {
    x = Mth.m_14036_(x, 0f, 1f);
    return x * x * (3f - 2f * x);
  }
}
