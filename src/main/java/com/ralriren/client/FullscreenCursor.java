package com.ralriren.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * A drawn cursor for screens in fullscreen mode. While a screen is open with
 * no overlay and the mouse is not grabbed, the system cursor is hidden and
 * this arrow is painted in a Screen.Post handler, on top of the screen.
 */
@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT)
public final class FullscreenCursor {
    /**
     * True only when this class hid the cursor, so tick() restores only a cursor hidden here.
     */
    private static boolean hiddenByUs;

    private FullscreenCursor() {
    }

    public static boolean active() {
        Minecraft mc = Minecraft.m_91087_();
        // All four must hold. If any one fails, tick() restores the system cursor.
        return mc.m_91268_().m_85440_() && mc.f_91080_ != null && mc.m_91265_() == null
                && !mc.f_91067_.m_91600_();
    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        if (!active()) return;
        Minecraft mc = Minecraft.m_91087_();
        long window = mc.m_91268_().m_85439_();
        // Checked first so the input mode is not set again on every frame.
        if (GLFW.glfwGetInputMode(window, GLFW.GLFW_CURSOR) != GLFW.GLFW_CURSOR_HIDDEN) {
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
        }
        hiddenByUs = true;
        GuiGraphics gg = event.getGuiGraphics();
        PoseStack pose = gg.m_280168_();
        pose.m_85836_();
        // drawn in front of the screen's contents
        pose.m_252880_(0, 0, 1000);
        int cx = event.getMouseX();
        int cy = event.getMouseY();
        // Outline rows 0 to 9. Width grows by one pixel per row up to 7 at row 6, then stays at 7.
        for (int row = 0; row < 10; row++) {
            // filled arrow: dark outline, light fill
            gg.m_280509_(cx, cy + row, cx + 1 + Math.min(row, 6), cy + row + 1, 0xFF101010);
        }
        // Fill rows 2 to 7 start one pixel in from the left outline. At row 2 the width is 1,
        // growing to 4 by row 5.
        for (int row = 2; row < 8; row++) {
            gg.m_280509_(cx + 1, cy + row, cx + Math.min(row, 5), cy + row + 1, 0xFFF4F4F4);
        }
        // the stem
        gg.m_280509_(cx + 3, cy + 8, cx + 6, cy + 12, 0xFF101010);
        gg.m_280509_(cx + 4, cy + 8, cx + 5, cy + 11, 0xFFF4F4F4);
        pose.m_85849_();
    }

    /** Once the drawn cursor is no longer needed, restore the system cursor: disabled if the mouse is grabbed, normal otherwise. */
    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs only at tick end, once the cursor was hidden here and the drawn cursor is no longer
        // active.
        if (event.phase != TickEvent.Phase.END || !hiddenByUs || active()) return;
        Minecraft mc = Minecraft.m_91087_();
        long window = mc.m_91268_().m_85439_();
        // Only changes the mode if it is still hidden, so a mode set elsewhere in the meantime is
        // left alone.
        if (GLFW.glfwGetInputMode(window, GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_HIDDEN) {
            GLFW.glfwSetInputMode(window, GLFW.GLFW_CURSOR, mc.f_91067_.m_91600_()
                    ? GLFW.GLFW_CURSOR_DISABLED : GLFW.GLFW_CURSOR_NORMAL);
        }
        hiddenByUs = false;
    }
}
