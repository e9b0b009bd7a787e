/*
 * Draws a scrolling list of the milestones from CoreProgress, marking each row earned or locked
 * for the local player, highlighting one selected row and showing a progress bar and a scrollbar.
 * The scroll offset is kept between 0 and total list height minus the visible area (height - 87)
 * by select, init and the wheel handler. Clicks turn a y position back into a row index with the
 * same row height used for drawing. The static icon and notice helpers work without an open
 * screen, and notice shows each milestone's toast once until clearNotices runs.
 */
package com.ralriren.client;

import com.ralriren.network.ProgressionNetwork;
import com.ralriren.progression.CoreProgress;
import com.ralriren.skill.SkillDefinitions;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Scrollable list of progression milestones with their earned state. */
public final class ProgressionScreen extends Screen {
    /**
     * Screen restored by the Back button and on close; null when built with the no-argument
     * constructor.
     */
    private final Screen parent;
    private int scroll;
    /**
     * Id of the highlighted row; it changes only through select, which checks the id exists, or
     * through a click on a row.
     */
    private String selected = "door";
    /**
     * Shared by every instance, so a milestone's toast appears once per session no matter how
     * often the screen opens; clearNotices resets it.
     */
    private static final Set<String> SHOWN = new HashSet<>();

    public ProgressionScreen() {
        this(null);
    }

    public ProgressionScreen(Screen parent) {
        super(Component.m_237113_("HELLSPAWN / PROGRESSION"));
        this.parent = parent;
    }

    /**
     * Unknown ids are ignored, leaving both the selection and the scroll unchanged.
     */
    public void select(String id) {
        if (CoreProgress.entry(id) != null) {
            this.selected = id;
            int index = CoreProgress.entries().indexOf(CoreProgress.entry(id));
            // Centres the row in the view, then clamps. Example: index 3, row height 58, height
            // 300 gives 174 - 100 = 74; with 10 entries the limit is 580 - 213 = 367, so scroll
            // stays 74.
            this.scroll = Mth.m_14045_(index * this.rowHeight() - (this.f_96544_ - 100) / 2, 0, Math.max(0, this.total() - (this.f_96544_ - 87)));
        }
    }

    @Override
    protected void m_7856_() {
        // Re-clamps because the height, and so the scroll limit, may differ from when the offset
        // was last set.
        this.scroll = Mth.m_14045_(this.scroll, 0, Math.max(0, this.total() - (this.f_96544_ - 87)));
        // Asks for fresh progress data each time the screen is set up.
        ProgressionNetwork.request();
        this.m_142416_(new Button.Builder(Component.m_237113_("Back"), button -> this.m_7379_()).m_252987_(this.f_96543_ - 67, 13, 55, 20).m_253136_());
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }

    public static void clearNotices() {
        SHOWN.clear();
    }

    public static void notice(String id) {
        // Set.add returns false for an id already shown, so repeated calls make no new toast.
        if (CoreProgress.entry(id) != null && SHOWN.add(id)) {
            Minecraft.m_91087_().m_91300_().m_94922_(new EarnedToast(id));
        }
    }

    /**
     * Prefers the player's skill icon for the entry; otherwise it falls back to the entry's item,
     * drawn at 16 px and scaled to size.
     */
    public static void icon(GuiGraphics g, CoreProgress.Entry e, int x, int y, int size) {
        Minecraft mc = Minecraft.m_91087_();
        var n = mc.f_91074_ == null ? null : SkillDefinitions.forPlayer(mc.f_91074_).get(e.skillIcon());
        if (n != null) {
            SkillTreeScreen.icon(g, n.icon(), x, y, size);
            return;
        }
        // An empty item id falls back to the ender eye.
        Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(e.itemIcon().isEmpty() ? "minecraft:ender_eye" : e.itemIcon()));
        var stack = new ItemStack(item);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(size / 16f, size / 16f, 1);
        g.m_280480_(stack, 0, 0);
        g.m_280168_().m_85849_();
    }

    private int rowHeight() {
        // Narrow windows get taller rows so wrapped descriptions fit: 82 px rows allow (82 - 29) /
        // 10 = 5 text lines, 58 px rows allow 2.
        return this.f_96543_ < 480 ? 82 : 58;
    }

    private int total() {
        return CoreProgress.entries().size() * this.rowHeight();
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        // Each wheel step moves 30 px, and the offset is clamped to the same range as in select.
        this.scroll = Mth.m_14045_(this.scroll - (int) (delta * 30), 0, Math.max(0, this.total() - (this.f_96544_ - 87)));
        return true;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Only left clicks inside the list band, between the header at 64 and the footer, can pick
        // a row.
        if (button == 0 && y >= 64 && y < this.f_96544_ - 24) {
            // Example: y 150, scroll 74, row height 58 gives 160 / 58 = row 2, the third entry.
            int row = (int) (y - 64 + this.scroll) / this.rowHeight();
            if (row >= 0 && row < CoreProgress.entries().size()) {
                this.selected = CoreProgress.entries().get(row).id();
                return true;
            }
        }
        return super.m_6375_(x, y, button);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xFF101719, 0xFF050708);
        int left = Math.max(12, (this.f_96543_ - 620) / 2), right = Math.min(this.f_96543_ - 12, left + 620);
        LocalPlayer p = this.f_96541_.f_91074_;
        // Counts the earned entries for the local player; this count fills both the label and the
        // bar.
        long done = CoreProgress.entries().stream().filter(entry -> CoreProgress.earned(p, entry.id())).count();
        g.m_280056_(this.f_96547_, "HELLSPAWN / THE ROAD BACK", left, 14, 0xFFD6E5D2, false);
        g.m_280056_(this.f_96547_, done + " / 19 milestones", left, 31, 0xFF91BE9E, false);
        g.m_280509_(left, 49, right, 51, 0xFF36543F);
        // Bar fill is done / 19 of the width; 620 px with 5 done gives 3100 / 19 = 163 px.
        g.m_280509_(left, 49, left + (int) ((right - left) * done / 19), 51, 0xFF87E889);
        // Rows are clipped to the list band; the clip is closed before the scrollbar is drawn.
        g.m_280588_(left, 62, right, this.f_96544_ - 23);
        int index = 0;
        for (var e : CoreProgress.entries()) {
            int y = 64 + index * this.rowHeight() - this.scroll;
            index++;
            // Skips rows lying wholly above or below the clip band, but index still advances, so
            // the numbering stays correct.
            if (y + this.rowHeight() - 4 < 62 || y > this.f_96544_ - 23) {
                continue;
            }
            boolean earned = CoreProgress.earned(p, e.id()), focus = this.selected.equals(e.id());
            g.m_280509_(left, y, right, y + this.rowHeight() - 5, focus ? 0xFF23312B : 0xFF111B1B);
            g.m_280509_(left, y, left + 2, y + this.rowHeight() - 5, earned ? 0xFF7ADC83 : 0xFF4A5552);
            icon(g, e, left + 10, y + 12, 28);
            if (!earned) {
                g.m_280509_(left + 10, y + 12, left + 38, y + 40, 0x88080D0C);
            }
            // index was already incremented, so numbers are 1-based and zero-padded, such as "01".
            String number = String.format(Locale.ROOT, "%02d", index);
            g.m_280056_(this.f_96547_, number + "  " + e.title(), left + 48, y + 7, earned ? 0xFFCCF5B8 : 0xFFB2BCB5, false);
            int line = 0;
            for (FormattedCharSequence text : this.f_96547_.m_92923_(Component.m_237113_(e.description()), right - left - 155)) {
                // Stops after as many description lines as the row height allows.
                if (line >= (this.rowHeight() - 29) / 10) {
                    break;
                }
                g.m_280649_(this.f_96547_, text, left + 48, y + 21 + line++ * 10, 0xFF90A499, false);
            }
            String state = earned ? "EARNED" : "LOCKED";
            g.m_280056_(this.f_96547_, state, right - 12 - this.f_96547_.m_92895_(state), y + 8, earned ? 0xFF86DD90 : 0xFF727E79, false);
            g.m_280056_(this.f_96547_, e.group(), right - 12 - this.f_96547_.m_92895_(e.group()), y + this.rowHeight() - 21, 0xFF849B8A, false);
        }
        g.m_280618_();
        if (this.total() > this.f_96544_ - 87) {
            int track = this.f_96544_ - 87;
            // Thumb length scales with the visible share, minimum 18. Example: track 213, total
            // 580 gives 78; at full scroll 367 the top is 64 + 135 = 199, ending at the track
            // bottom.
            int thumb = Math.max(18, track * track / this.total());
            int top = 64 + (int) ((double) ((track - thumb) * this.scroll) / Math.max(1, this.total() - track));
            g.m_280509_(right + 3, 64, right + 5, this.f_96544_ - 23, 0xFF22342A);
            g.m_280509_(right + 3, top, right + 5, top + thumb, 0xFF7DA58A);
        }
        g.m_280056_(this.f_96547_, this.f_96543_ < 480 ? "Scroll to follow the path. No rewards." : "Scroll to follow the path. Milestones award no currency or power.", left, this.f_96544_ - 16,
                0xFF8FA696, false);
        super.m_88315_(g, mx, my, partial);
    }

    /**
     * Toast for a newly earned milestone, built only by notice after the id is checked.
     */
    private static final class EarnedToast implements Toast {
        private final String id;

        private EarnedToast(String id) {
            this.id = id;
        }

        @Override
        public Visibility m_7172_(GuiGraphics g, ToastComponent owner, long elapsed) {
            var e = CoreProgress.entry(id);
            g.m_280509_(0, 0, 160, 32, 0xF2101A16);
            g.m_280509_(0, 0, 2, 32, 0xFFA4EB8A);
            icon(g, e, 7, 6, 20);
            g.m_280056_(owner.m_94929_().f_91062_, "Milestone earned", 33, 5, 0xFF8EDB97, false);
            Font font = owner.m_94929_().f_91062_;
            // Trims the title to 121 px so it fits the 160 px box beside the icon.
            String name = font.m_92834_(e.title(), 121);
            g.m_280056_(font, name, 33, 18, 0xFFF1EBD2, false);
            // Stays on screen for 5000 ms.
            return elapsed >= 5000 ? Visibility.HIDE : Visibility.SHOW;
        }
    }
}
