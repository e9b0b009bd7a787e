/*
 * Picks one of three music tracks each client tick from the game state and crossfades between
 * them. tick drives this: it prunes fading tracks, resets everything when there is no live player,
 * and restarts a track that stopped playing. It then reads pact phase, soul debt, nearby bosses,
 * battle mode and high combat threat, and by priority chooses which scene owns the music. current
 * is the playing Track and scene its owner; start moves the old track into fading, and the game's
 * own music is suppressed while any of these tracks plays or fades. cue lets other code request a
 * track directly.
 */
package com.ralriren.client;

import com.ralriren.boss.VindicatorBoss;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.nether.PactEncounter;
import com.ralriren.nether.SoulDebt;
import com.ralriren.network.MusicEdition;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Scene music. Tracks play on the MUSIC source without attenuation, so they are heard the same
 * no matter where the player looks or moves.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class SceneMusic {
    private static Track current;
    /**
     * Scene codes: 0 none or cue 0, 1 cue 1, 2 nearby boss, 3 trial, 4 battle, 5 high-threat
     * combat. bossScanTicks starts at 5 so the first tick scans at once.
     */
    private static int scene, previousPact, missingTicks, bossScanTicks = 5;
    private static boolean trial, boss, battle, nearbyBoss;
    /**
     * combatQuiet counts ticks without the threat flag; combatResume is the tick age at which the
     * next combat track resumes.
     */
    private static int battleSong, combatQuiet, combatResume;

    /**
     * Tracks that are fading out and may still be audible; at most 3 are kept.
     */
    private static final List<Track> fading = new ArrayList<>();

    /**
     * Track lengths in ticks, so 5,218 ticks is about 261 seconds.
     */
    private static final int ROAD_TICKS = 5_218, OVER_TICKS = 3_921, BLACK_TICKS = 5_983;

    /**
     * Songs 0 and 2 have their own files; any other value maps to all_over_me.
     */
    private static String path(int song) {
        return song == 2 ? "blackened_angel"
                : song == 0 ? "long_hard_road" : "all_over_me";
    }

    private static int duration(int song) {
        return song == 2 ? BLACK_TICKS : song == 0 ? ROAD_TICKS : OVER_TICKS;
    }

    public static void cue(int id) {
        if (!MusicEdition.enabled()) {
            return;
        }
        // Cue 1 always starts song 1; cue 0 is ignored while a trial, boss, battle or combat scene
        // holds the music.
        if (id == 1) {
            start(1, 1);
        } else if (id == 0 && !trial && !boss && !battle && scene != 5) {
            start(0, 0);
        }
    }

    public static boolean playing() {
        // True only while the sound engine is actually playing this instance.
        return current != null && Minecraft.m_91087_().m_91106_().m_120403_(current);
    }

    public static int scene() {
        return scene;
    }

    public static int playhead() {
        return current == null ? 0 : current.age;
    }

    private static void start(int song, int owner) {
        var mc = Minecraft.m_91087_();
        // If this owner already has a track that has not stopped, start does nothing.
        if (current != null && scene == owner && !current.m_7801_()) {
            return;
        }
        // If song 1 is already playing it is only handed to the new owner, so switching from cue 1
        // to a boss keeps playback seamless.
        if (current != null && current.song == song && song == 1 && !current.m_7801_()) {
            scene = owner;
            return;
        }
        // The old track fades before the asset check, so a missing file leaves silence with scene
        // 0.
        fade();
        var file = new ResourceLocation("ralriren", "sounds/music/" + path(song) + ".ogg");
        if (mc.m_91098_().m_213713_(file).isEmpty()) {
            // The track's asset is missing.
            return;
        }
        // Combat tracks still fading are stopped at once, so the new one does not overlap an old
        // copy.
        if (song == 2) {
            fading.removeIf(t -> {
                if (t.song != 2) {
                    return false;
                }
                mc.m_91106_().m_120399_(t);
                t.finish();
                return true;
            });
        }
        missingTicks = 0;
        // The combat track resumes at the age saved by fade, and that saved age is used only once.
        current = new Track(song, song == 2 ? combatResume : 0);
        if (song == 2) {
            combatResume = 0;
        }
        scene = owner;
        mc.m_91397_().m_120186_();
        mc.m_91106_().m_120367_(current);
    }

    private static void fade() {
        if (current != null) {
            // Saves how far an unfinished combat track got so it can pick up there later.
            if (current.song == 2 && !current.m_7801_()) {
                combatResume = current.age;
            }
            current.fade();
            fading.add(current);
            // Tracks beyond the newest 3 are stopped at once.
            while (fading.size() > 3) {
                var old = fading.remove(0);
                Minecraft.m_91087_().m_91106_().m_120399_(old);
            }
            current = null;
        }
        scene = 0;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // Runs once per tick, at its end.
        if (e.phase != TickEvent.Phase.END || !MusicEdition.enabled()) {
            return;
        }
        var mc = Minecraft.m_91087_();
        if (mc.m_91104_()) {
            return;
        }
        // Stopped tracks are dropped, and tracks the engine no longer plays are finished and
        // dropped too.
        fading.removeIf(track -> {
            if (track.m_7801_()) {
                return true;
            }
            if (!mc.m_91106_().m_120403_(track)) {
                track.finish();
                return true;
            }
            return false;
        });
        // With no level or no live player, all scene state resets, and bossScanTicks = 5 makes the
        // next scan immediate.
        if (mc.f_91073_ == null || mc.f_91074_ == null || !mc.f_91074_.m_6084_()) {
            fade();
            trial = false;
            boss = false;
            battle = false;
            nearbyBoss = false;
            bossScanTicks = 5;
            previousPact = 0;
            combatQuiet = 0;
            combatResume = 0;
            return;
        }
        // Restart a track that stopped playing unexpectedly, from where it left off.
        boolean audible = mc.f_91066_.m_92147_(SoundSource.MUSIC) > 0.0F
                && mc.f_91066_.m_92147_(SoundSource.MASTER) > 0.0F;
        // The counter resets when there is nothing to check: no track, a stopped track, music or
        // master volume at zero, or the engine still playing it.
        if (current == null || current.m_7801_() || !audible || mc.m_91106_().m_120403_(current)) {
            missingTicks = 0;
        } else if (++missingTicks > 20) {
            int at = current.age;
            int song = current.song;
            current.finish();
            if (at >= current.length - 20) {
                current = null;
                scene = 0;
            } else {
                current = new Track(song, at);
                mc.m_91397_().m_120186_();
                mc.m_91106_().m_120367_(current);
            }
            missingTicks = 0;
        }
        int pact = PactEncounter.phase(mc.f_91074_);
        var debt = SoulDebt.data(mc.f_91074_);
        // A trial is active when the soul-debt data has a positive Claim or Trial.
        boolean nextTrial = debt.m_128451_("Claim") > 0 || debt.m_128451_("Trial") > 0;
        // Entities are scanned every 5 ticks; the squared distance check means within 96 blocks.
        if (++bossScanTicks >= 5) {
            bossScanTicks = 0;
            nearbyBoss = false;
            for (var entity : mc.f_91073_.m_104735_()) {
                if (entity instanceof VindicatorBoss vindicator && vindicator.m_6084_()
                        && vindicator.m_20280_(mc.f_91074_) < 96.0 * 96.0) {
                    nearbyBoss = true;
                    break;
                }
            }
        }
        boolean nextBoss = nearbyBoss;
        boolean nextBattle = BattleMode.active(mc.f_91074_);
        // The battle song is chosen only when battle mode begins, so it stays the same for the
        // whole battle.
        if (nextBattle && !battle) {
            // Choose once when battle mode begins.
            battleSong = mc.f_91074_.m_217043_().m_188499_() ? 0 : 1;
        }
        boolean combat = MusicEdition.highThreatEnabled() && Bonding.active(mc.f_91074_)
                && Bonding.data(mc.f_91074_).m_128471_("HighCombatThreat");
        // Reset to 0 on every tick with threat, otherwise it rises by one up to 360.
        combatQuiet = combat ? 0 : Math.min(360, combatQuiet + 1);
        // A cued song 1 blocks combat, trial and song-0 battle music below, but not a boss or a
        // song-1 battle.
        boolean cueOver = current != null && current.song == 1 && scene == 1 && !current.m_7801_();
        // Priority: boss, then battle with song 1, then unless cueOver: combat, trial, battle, and
        // otherwise scenes 2 to 4 fade out.
        if (nextBoss) {
            if (scene != 2 || current == null || current.m_7801_()) {
                start(1, 2);
            }
        } else if (nextBattle && battleSong == 1) {
            if (scene != 4 || current == null || current.m_7801_()) {
                start(1, 4);
            }
        } else if (!cueOver) {
            // Scene 5 also stays in this branch without threat, so the combat track fades only
            // after 200 quiet ticks (10 seconds).
            if (combat || scene == 5) {
                if (combat) {
                    if (current != null && scene == 5 && !current.m_7801_()) {
                        // If threat returns while the combat track fades, it fades back in instead
                        // of restarting.
                        current.resume();
                    } else {
                        start(2, 5);
                    }
                } else if (current != null && scene == 5 && combatQuiet >= 200) {
                    // The combat track fades out only after a quiet window.
                    current.fade();
                }
            } else if (nextTrial) {
                if (scene != 3 || current == null || current.m_7801_()) {
                    start(0, 3);
                }
            } else if (nextBattle) {
                if (scene != 4 || current == null || current.m_7801_()) {
                    start(battleSong, 4);
                }
            } else if (scene == 2 || scene == 3 || scene == 4) {
                fade();
            }
        }
        // Entering pact phase 2-3 restarts the road track unless another scene owns the music.
        if (pact >= PactEncounter.PREPARING && pact <= PactEncounter.OFFER && previousPact < PactEncounter.PREPARING && !nextTrial && !nextBoss && !nextBattle
                && scene != 5) {
            // previousPact limits this to the tick the phase is entered, and owner 0 leaves the
            // track unprotected by any scene check.
            start(0, 0);
        }
        // Saved for next tick: battle for the song choice, and trial and boss for cue.
        trial = nextTrial;
        boss = nextBoss;
        battle = nextBattle;
        previousPact = pact;
        // After a natural end the saved combat age is dropped, so the next combat track starts
        // from the beginning.
        if (current != null && current.m_7801_()) {
            if (current.song == 2) {
                combatResume = 0;
            }
            current = null;
            scene = 0;
        }
    }

    @SubscribeEvent
    public static void vanilla(PlaySoundEvent e) {
        // Replaces other music-source sounds with nothing while any of this class's tracks is
        // current or fading; Track instances pass through.
        if ((current != null || !fading.isEmpty()) && e.getSound() != null
                && e.getSound().m_8070_() == SoundSource.MUSIC
                && !(e.getSound() instanceof Track)) {
            e.setSound(null);
        }
    }

    /**
     * A music instance that starts at a tick offset and sets its own volume every tick.
     */
    private static final class Track extends AbstractTickableSoundInstance {
        /**
         * age counts ticks from the file start, including the offset; fadeAge is -1 when not
         * fading out; fadeInAge counts fade-in ticks.
         */
        private int age, fadeAge = -1, fadeInAge;
        private final int length, song, offset;
        private float fadeFrom;

        Track(int song, int offset) {
            super(SoundEvent.m_262824_(new ResourceLocation("ralriren", path(song))),
                    SoundSource.MUSIC, RandomSource.m_216327_());
            this.song = song;
            this.offset = offset;
            age = offset;
            length = duration(song);
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
            // Starts almost silent; the tick ramp raises it.
            f_119573_ = 0.001F;
            f_119574_ = 1.0F;
            f_119578_ = false;
        }

        @Override
        public CompletableFuture<AudioStream> getStream(SoundBufferLibrary buffers, Sound sound, boolean repeat) {
            // Skips offset/20 seconds of audio on a background executor in 65,536-byte reads; for
            // example offset 200 at 44,100 Hz with 4-byte frames skips 1,764,000 bytes. A read
            // that returns nothing ends the skip early.
            return buffers.m_120204_(sound.m_119790_(), false).thenApplyAsync(stream -> {
                try {
                    var format = stream.m_6206_();
                    // Frames are truncated before multiplying by frame size, so the skip stays
                    // frame-aligned.
                    long bytes = (long) (offset / 20.0 * format.getSampleRate()) * format.getFrameSize();
                    while (bytes > 0) {
                        var skipped = stream.m_7118_((int) Math.min(bytes, 65_536));
                        int read = skipped.remaining();
                        if (read == 0) {
                            break;
                        }
                        bytes -= read;
                    }
                } catch (IOException failure) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                    // On a read failure the stream is closed and the failure is passed on through
                    // the future.
                    throw new CompletionException(failure);
                }
                return stream;
            }, Util.m_183991_());
        }

        void finish() {
            m_119609_();
        }

        /**
         * Calling it again while already fading changes nothing; the current volume becomes the
         * start of the fade.
         */
        void fade() {
            if (fadeAge < 0) {
                fadeAge = 0;
                fadeFrom = f_119573_;
            }
        }

        /**
         * Sets fadeInAge so the ramp continues from the current volume: at 0.375 it becomes 40,
         * halfway up the 80-tick ramp.
         */
        void resume() {
            if (fadeAge >= 0 && !m_7801_()) {
                fadeAge = -1;
                fadeInAge = (int) (f_119573_ / 0.75F * 80.0F);
            }
        }

        @Override
        public boolean m_7784_() {
            return true;
        }

        @Override
        public void m_7788_() {
            ++age;
            ++fadeInAge;
            if (fadeAge >= 0) {
                // The fade is linear over 160 ticks for combat and 60 otherwise; from 0.75, after
                // 30 of 60 ticks the volume is 0.375.
                int fadeTicks = song == 2 ? 160 : 60;
                f_119573_ = fadeFrom * Math.max(0.0F, 1.0F - ++fadeAge / (float) fadeTicks);
                if (fadeAge >= fadeTicks) {
                    m_119609_();
                }
            } else {
                // The volume is 0.75 times the fade-in (80 or 60 ticks) times a tail fade over the
                // last 100 ticks; song 0 at age 5168 after a full fade-in plays at 0.75 × 0.5 =
                // 0.375. fadeInAge starts at 0 even with an offset, so restarted tracks fade in
                // again.
                f_119573_ = 0.75F * Math.min(1.0F, fadeInAge / (song == 2 ? 80.0F : 60.0F))
                        * Math.max(0.0F, Math.min(1.0F, (length - age) / 100.0F));
                if (age >= length) {
                    m_119609_();
                }
            }
        }
    }
}
