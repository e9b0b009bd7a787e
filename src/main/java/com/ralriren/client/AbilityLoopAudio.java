/*
 * Keeps looping ability sounds playing around nearby players on the client. Each end-of-tick pass
 * asks desired for every nearby player's cues, starts one Loop per player and cue in ACTIVE, and
 * each Loop then follows its player and fades itself in or out on its own tick. ACTIVE and the
 * remembered level are shared by tick, clear, playing and count, and a change of level or a logout
 * stops every loop. A separate handler silences the built-in elytra flying sound while the local
 * player glides.
 */
package com.ralriren.client;

import com.ralriren.audio.AbilitySounds;
import com.ralriren.common.Bonding;
import com.ralriren.common.Fury;
import com.ralriren.common.SlashingFlurry;
import com.ralriren.common.SuitAbilities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class AbilityLoopAudio {
  private record Key(UUID player, String cue) {
  }

  /**
   * Live loops keyed by player UUID and cue, so each player has at most one loop per cue. Tick
   * starts new ones only while fewer than 32 exist, and every path stops a loop before removing
   * it.
   */
  private static final Map<Key, Loop> ACTIVE = new HashMap<>();
  private static ClientLevel level;

  /**
   * Returns the cue names that should sound for p right now, or an empty set if p is not bonded or
   * fails any of the three entity checks. Loop's own tick also calls this, so a loop fades out as
   * soon as its condition ends.
   */
  public static Set<String> desired(Player p) {
    if (!Bonding.active(p) || !p.m_6084_() || p.m_213877_() || p.m_5833_()) {
      return Set.of();
    }
    var result = new HashSet<String>();
    if (Fury.active(p)) {
      result.add("fury_loop");
    }
    // Flurry sounds only within 9 of the stored FlurryAt value: with FlurryAt 100 it plays through
    // 109 and drops at 110.
    if (SlashingFlurry.active(p) && Bonding.data(p).m_128441_("FlurryAt")
        && p.m_9236_().m_46467_() - Bonding.data(p).m_128454_("FlurryAt") <= 9) {
      result.add("flurry_loop");
    }
    if (SuitAbilities.gliding(p) && p.m_21255_()) {
      result.add("flight_loop");
    }
    // HealAudioVariant 0 selects the looping heal sound.
    if (SuitAbilities.healing(p) && Bonding.data(p).m_128451_("HealAudioVariant") == 0) {
      result.add("heal_loop");
    }
    return result;
  }

  public static int count() {
    return ACTIVE.size();
  }

  public static boolean playing(String cue) {
    return ACTIVE.values().stream()
        .anyMatch(loop -> loop.cue.equals(cue) && Minecraft.m_91087_().m_91106_().m_120403_(loop));
  }

  /**
   * Base volume per cue, later multiplied by the loop's gain; fury_loop and any unknown cue use
   * 0.48, and a heal loop at half gain plays at 0.18.
   */
  private static float volume(String cue) {
    return switch (cue) {
      case "heal_loop" -> 0.36f;
      case "flight_loop" -> 0.15f;
      case "flurry_loop" -> 0.4f;
      default -> 0.48f;
    };
  }

  /**
   * Stops every loop, empties ACTIVE and forgets the level, so the next tick adopts whichever
   * level is current.
   */
  public static void clear() {
    var sounds = Minecraft.m_91087_().m_91106_();
    for (var loop : ACTIVE.values()) {
      sounds.m_120399_(loop);
    }
    ACTIVE.clear();
    level = null;
  }

  /**
   * Picks a foot sound key through AbilitySounds, passing the numbers 281 and 282 as they are, and
   * plays it once at the given point at volume 0.28.
   */
  public static void footprint(Player p, Vec3 at) {
    var key = AbilitySounds.raw(AbilitySounds.next(p, "necro_foot", 281, 282));
    p.m_9236_().m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, AbilitySounds.event(key), SoundSource.PLAYERS,
        0.28f, 1f, false);
  }

  @SubscribeEvent
  public static void tick(TickEvent.ClientTickEvent e) {
    if (e.phase != TickEvent.Phase.END) {
      return;
    }
    var mc = Minecraft.m_91087_();
    // A changed level reference, including one turning null, drops all loops tied to the old one.
    if (level != mc.f_91073_) {
      clear();
      level = mc.f_91073_;
    }
    if (level == null || mc.f_91074_ == null || mc.m_91104_()) {
      return;
    }
    var sounds = mc.m_91106_();
    // Every loop starts the pass unwanted and only cues still desired mark it again; an unwanted
    // loop drives its own gain to 0 and stops. When either volume is 0, no loop is marked, so all
    // of them fade out.
    for (var loop : ACTIVE.values()) {
      loop.wanted = false;
    }
    boolean audible = mc.f_91066_.m_92147_(SoundSource.MASTER) > 0f
        && mc.f_91066_.m_92147_(SoundSource.PLAYERS) > 0f;

    if (audible) {
      for (var p : level.m_6907_()) {
        if (p.m_20280_(mc.f_91074_) > 1024) {
          continue;
        }
        for (String cue : desired(p)) {
          var key = new Key(p.m_20148_(), cue);
          var loop = ACTIVE.get(key);
          // A loop whose m_7801_ is true is stopped and replaced by a new instance if the cap
          // allows.
          if (loop != null && loop.m_7801_()) {
            sounds.m_120399_(loop);
            ACTIVE.remove(key);
            loop = null;
          }
          if (loop == null && ACTIVE.size() < 32) {
            loop = new Loop(p, cue);
            ACTIVE.put(key, loop);
            sounds.m_120367_(loop);
          }
          if (loop != null) {
            loop.wanted = true;
            if (!sounds.m_120403_(loop)) {
              // Drop a loop the sound engine has not picked up within 30 ticks;
              // it is recreated on a later tick.
              if (++loop.missing > 30) {
                sounds.m_120399_(loop);
                ACTIVE.remove(key);
              }
            } else {
              loop.missing = 0;
            }
          }
        }
      }
    }
    // Final sweep: loops that m_7801_ reports, whose player m_213877_ reports, or whose player
    // sits in another level are stopped and removed.
    ACTIVE.entrySet().removeIf(entry -> {
      var loop = entry.getValue();
      if (loop.m_7801_() || loop.player.m_213877_() || loop.player.m_9236_() != level) {
        sounds.m_120399_(loop);
        return true;
      }
      return false;
    });
  }

  private static final class Loop extends AbstractTickableSoundInstance {
    final Player player;
    final String cue;
    boolean wanted = true;
    int missing;
    float gain;

    Loop(Player p, String cue) {
      super(AbilitySounds.event(cue), SoundSource.PLAYERS, RandomSource.m_216327_());
      this.player = p;
      this.cue = cue;
      this.f_119578_ = true;
      this.f_119579_ = 0;
      this.f_119574_ = 1f;
      this.f_119573_ = 0.001f;
      this.f_119575_ = p.m_20185_();
      this.f_119576_ = p.m_20186_() + 0.8;
      this.f_119577_ = p.m_20189_();
    }

    @Override
    public boolean m_7784_() {
      return true;
    }

    @Override
    public void m_7788_() {
      this.f_119575_ = player.m_20185_();
      this.f_119576_ = player.m_20186_() + 0.8;
      this.f_119577_ = player.m_20189_();
      // Live only while tick marked it wanted and its cue is still desired. Gain moves toward 1
      // with step 0.2 or toward 0 with step 0.125, and the loop stops itself once gain reaches 0.
      boolean live = wanted && player.m_6084_() && desired(player).contains(cue);
      gain = Mth.m_14121_(gain, live ? 1f : 0f, live ? 0.2f : 0.125f);
      this.f_119573_ = volume(cue) * gain;
      if (!live && gain <= 0f) {
        this.m_119609_();
      }
    }
  }

  /**
   * Cancels the built-in elytra flying sound while the local player glides. Only the local player
   * is checked, so that sound is dropped whatever its source.
   */
  @SubscribeEvent
  public static void vanillaFlight(PlaySoundEvent e) {
    var p = Minecraft.m_91087_().f_91074_;
    if (p != null && SuitAbilities.gliding(p) && e.getSound() != null
        && e.getSound().m_7904_().equals(new ResourceLocation("minecraft", "item.elytra.flying"))) {
      e.setSound(null);
    }
  }

  @SubscribeEvent
  public static void logout(ClientPlayerNetworkEvent.LoggingOut e) {
    clear();
  }
}
