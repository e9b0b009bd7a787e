package com.ralriren.network;

/** True when the music assets are present on the classpath; the scene music
 *  features stay off when they are missing. */
public final class MusicEdition {
    /**
     * Resolved once at class load, and requires both scene tracks as well, so it is never true
     * while enabled() is false.
     */
    private MusicEdition() {}

    // Both scene tracks must be present for music to be enabled.
    private static final boolean ENABLED = MusicEdition.class.getClassLoader()
            .getResource("assets/ralriren/sounds/music/all_over_me.ogg") != null
            && MusicEdition.class.getClassLoader()
            .getResource("assets/ralriren/sounds/music/long_hard_road.ogg") != null;
    private static final boolean HIGH_THREAT = ENABLED && MusicEdition.class.getClassLoader()
            .getResource("assets/ralriren/sounds/music/blackened_angel.ogg") != null;

    public static boolean enabled() { return ENABLED; }

    /** True when music is enabled and the high-threat track is also present. */
    public static boolean highThreatEnabled() { return HIGH_THREAT; }
}
