/*
 * Intercepts the mode key and the battle key during ordinary play and turns them into requests to
 * the server instead of letting them act locally. Each handler first checks eligible(). The key
 * handlers drain pending clicks from the matched mapping and from a vanilla mapping bound to the
 * same key, and send only on the initial press, not on repeats. The mouse handler cancels the
 * button event instead.
 */
package com.ralriren.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.ralriren.common.BattleMode;
import com.ralriren.common.Bonding;
import com.ralriren.common.Transformations;
import com.ralriren.network.SkillNetwork;
import com.ralriren.network.SpawnNetwork;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyModifier;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Mode and battle key interception, only during gameplay (no screen open, not paused). */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class ModeInput {
    private ModeInput() {}

    /**
     * Requires a player, no open screen, the game not paused, the player not a spectator, and an
     * active bonding.
     */
    private static boolean eligible() {
        final Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91080_ == null && !mc.m_91104_()
                && !mc.f_91074_.m_5833_() && Bonding.active(mc.f_91074_);
    }

    /**
     * Matches the modifier configured on MODE; with none configured, any held Ctrl, Shift or Alt
     * rejects the input, so Shift plus the key does not trigger a plain binding.
     */
    private static boolean modifiers(final int mods) {
        return switch (ClientRegistration.MODE.getKeyModifier()) {
            case CONTROL -> (mods & GLFW.GLFW_MOD_CONTROL) != 0;
            case SHIFT -> (mods & GLFW.GLFW_MOD_SHIFT) != 0;
            case ALT -> (mods & GLFW.GLFW_MOD_ALT) != 0;
            default -> (mods & (GLFW.GLFW_MOD_CONTROL | GLFW.GLFW_MOD_SHIFT | GLFW.GLFW_MOD_ALT)) == 0;
        };
    }

    @SubscribeEvent
    public static void key(final InputEvent.Key event) {
        if (!eligible()) return;
        if (ClientRegistration.MODE.getKey().equals(
                InputConstants.m_84827_(event.getKey(), event.getScanCode()))
                && modifiers(event.getModifiers()) && event.getAction() != GLFW.GLFW_RELEASE) {
            final Minecraft mc = Minecraft.m_91087_();
            // Draining the vanilla mapping when it shares the key stops it from also firing;
            // repeat events are drained too but send nothing.
            if (mc.f_91066_.f_92094_.getKey().equals(ClientRegistration.MODE.getKey()))
                while (mc.f_91066_.f_92094_.m_90859_()) {}
            while (ClientRegistration.MODE.m_90859_()) {}
            if (event.getAction() == GLFW.GLFW_PRESS) SpawnNetwork.requestMode();
            return;
        }
    }

    @SubscribeEvent
    public static void battleKey(final InputEvent.Key event) {
        // Ignores events whose key and scan code do not match BATTLE.
        if (!eligible() || !ClientRegistration.BATTLE.m_90832_(event.getKey(), event.getScanCode())) return;
        if (event.getAction() == GLFW.GLFW_RELEASE) return;
        final Minecraft mc = Minecraft.m_91087_();
        // Shift held: only drain pending clicks, send nothing.
        if ((event.getModifiers() & GLFW.GLFW_MOD_SHIFT) != 0) {
            while (ClientRegistration.BATTLE.m_90859_()) {}
            return;
        }
        // Only claim the key while transformed or engaged in battle mode;
        // draining the clicks keeps a vanilla binding on the same key from acting.
        if (!Transformations.equipped(mc.f_91074_) && !BattleMode.engaged(mc.f_91074_)) return;
        if (mc.f_91066_.f_92098_.getKey().equals(ClientRegistration.BATTLE.getKey()))
            while (mc.f_91066_.f_92098_.m_90859_()) {}
        while (ClientRegistration.BATTLE.m_90859_()) {}
        // Request 9 carries empty strings and zero; repeat events only drain.
        if (event.getAction() == GLFW.GLFW_PRESS)
            SkillNetwork.request(9, "", 0, "");
    }

    @SubscribeEvent
    public static void mouse(final InputEvent.MouseButton.Pre event) {
        if (!eligible()) return;
        if (ClientRegistration.MODE.getKey().equals(
                InputConstants.Type.MOUSE.m_84895_(event.getButton()))
                && modifiers(event.getModifiers())) {
            // Cancelling blocks vanilla handling of the button for both press and release, while
            // only the press sends a request.
            event.setCanceled(true);
            if (event.getAction() == GLFW.GLFW_PRESS) SpawnNetwork.requestMode();
        }
    }
}
