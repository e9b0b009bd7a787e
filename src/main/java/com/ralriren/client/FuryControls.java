/*
 * Tracks at most one held ability slot and streams its input to the server through the
 * SkillNetwork calls. tick() validates the held slot, sends a pulse every 5 ticks, sends an end on
 * release, and begins a new hold on a fresh key press. send() routes by the held ability:
 * incinerate, charge, or fury. Kinds are 0 begin, 1 pulse, 2 end and 3 cancel.
 */
package com.ralriren.client;

import com.ralriren.common.AbilityCharge;
import com.ralriren.common.Fury;
import com.ralriren.common.NecroIncinerate;
import com.ralriren.common.SuitModes;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.AbilityLoadouts;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Keyboard ability slots: sends begin, pulse and end input for held fury, charge and incinerate abilities. */
public final class FuryControls {
    /**
     * -1 means no slot is held.
     */
    private static int slot = -1;
    /**
     * Bumped on every begin and wrapped to 0 at Integer.MAX_VALUE; clear() leaves it untouched.
     */
    private static int session;
    private static int age;
    private static int releaseAge;
    private static boolean charge;
    private static boolean released;
    private static String heldId = "";
    /**
     * Key-down state from the previous tick; a click only starts a hold if its key was not already
     * down.
     */
    private static final boolean[] previous = new boolean[3];

    private FuryControls() {
    }

    private static void send(int kind) {
        if (heldId.equals("ralriren:necro_incinerate")) {
            SkillNetwork.incinerateInput(slot, session, kind);
        } else if (charge) {
            SkillNetwork.chargeInput(slot, session, kind);
        } else {
            // Fury has no separate cancel, so kind 3 is sent as 2.
            SkillNetwork.furyInput(slot, session, kind == 3 ? 2 : kind);
        }
    }

    public static void tick(boolean ready) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        boolean usable = ready && mc.m_91302_() && mc.f_91080_ == null;
        if (slot >= 0) {
            // If the slot's loadout no longer matches heldId, for example after a mode change, the
            // hold is cancelled with kind 3.
            boolean valid = usable && AbilityLoadouts
                    .get(player, SuitModes.current(player), slot).equals(heldId);
            if (!valid) {
                send(3);
                slot = -1;
            } else if (released) {
                // An incinerate hold stays tracked after release until the ability goes inactive
                // after more than 3 ticks, and is cleared after 24 ticks at most.
                if (++releaseAge > 24 || (releaseAge > 3 && !NecroIncinerate.active(player))) slot = -1;
            } else if (!ClientRegistration.SLOTS[slot].m_90857_()) {
                send(2);
                if (heldId.equals("ralriren:necro_incinerate")) {
                    released = true;
                    releaseAge = 0;
                } else {
                    slot = -1;
                }
            } else if (++age % 5 == 0) send(1);
        }
        for (int i = 0; i < 3; i++) {
            boolean down = ClientRegistration.SLOTS[i].m_90857_();
            boolean click = false;
            while (ClientRegistration.SLOTS[i].m_90859_()) click = true;
            String id = player == null ? "" : AbilityLoadouts
                    .get(player, SuitModes.current(player), i);
            if (click && usable) {
                if (Fury.supports(id) || AbilityCharge.supports(id)
                        || id.equals("ralriren:necro_incinerate")) {
                    // The slot < 0 check allows only one hold at a time.
                    if (!previous[i] && slot < 0) {
                        slot = i;
                        age = 0;
                        released = false;
                        releaseAge = 0;
                        heldId = id;
                        charge = AbilityCharge.supports(id);
                        session = session == Integer.MAX_VALUE ? 0 : session + 1;
                        send(0);
                        if (!down) { // a too-fast tap still delivers a matching begin/end pair
                            send(2);
                            if (heldId.equals("ralriren:necro_incinerate")) {
                                released = true;
                                releaseAge = 0;
                            } else {
                                slot = -1;
                            }
                        }
                    }
                } else if (slot < 0) {
                    // Abilities none of the three handlers support go through a plain request
                    // instead, and only while no slot is held.
                    SkillNetwork.request(7, "", i, "");
                }
            }
            previous[i] = down;
        }
    }

    /**
     * session is not reset, so begin numbers keep increasing across clears.
     */
    public static void clear() {
        slot = -1;
        age = 0;
        released = false;
        releaseAge = 0;
        heldId = "";
        Arrays.fill(previous, false);
    }
}
