/*
 * Declares the soul debt and bounty settings as a Forge config spec. Every value is in seconds,
 * with a default, a minimum and a maximum, and callers convert to ticks by multiplying by 20.
 */
package com.ralriren.nether;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DebtConfig {
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.IntValue DURATION, BETRAYAL, BIND, RAID, CLAIM, GRACE, BOUNTY_MIN, BOUNTY_MAX, BOUNTY_TIMEOUT;
    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        DURATION = b.defineInRange("debtSeconds", 3600, 60, 86400);
        BETRAYAL = b.defineInRange("chainBetrayalIntervalSeconds", 45, 10, 3600);
        BIND = b.defineInRange("bindingIntervalSeconds", 70, 15, 3600);
        RAID = b.defineInRange("nightRaidCheckSeconds", 120, 30, 3600);
        CLAIM = b.defineInRange("hellClaimCheckSeconds", 90, 15, 3600);
        GRACE = b.defineInRange("failedTrialGraceSeconds", 180, 30, 3600);
        BOUNTY_MIN = b.defineInRange("bountyMinimumIntervalSeconds", 900, 60, 86400);
        // The maximum may be configured below the minimum. Bounties.nextDelay then clamps it up to
        // the minimum.
        BOUNTY_MAX = b.defineInRange("bountyMaximumIntervalSeconds", 1200, 60, 86400);
        // At the default of 600 s, a bounty's Left starts at 12000 ticks.
        BOUNTY_TIMEOUT = b.defineInRange("bountyDeadlineSeconds", 600, 30, 3600);
        SPEC = b.build();
    }
}
