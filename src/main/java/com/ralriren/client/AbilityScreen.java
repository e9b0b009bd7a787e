/*
 * Lets the player fill three sockets in each of three suit modes with the abilities available for
 * that mode. Everything is laid out in a fixed 440 by 300 space that init shrinks to fit and
 * centres. Render and the mouse handlers map the mouse into that space with the same offsets and
 * test the same rectangles, so a layout change must be made in both. Choosing a card or Clear
 * socket sends a request with the socket index and the skill tree revision.
 */
package com.ralriren.client;

import com.ralriren.common.SuitModes;
import com.ralriren.network.SkillNetwork;
import com.ralriren.skill.AbilityLoadouts;
import com.ralriren.skill.SkillDefinitions;
import com.ralriren.skill.Subclasses;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Ability loadout editor: the sockets of the chosen mode on top, the abilities
 * for that mode below. Click a library item to fill the selected socket.
 */
public final class AbilityScreen extends Screen {
  private int mode;
  private int slot;
  private int scroll;
  /**
   * Makes only the first init read the current mode, so later inits such as a resize keep the mode
   * the player picked.
   */
  private boolean initialized;
  private float scale;
  private int ox, oy;
  private static final int W = 440, H = 300;

  public AbilityScreen() {
    super(Component.m_237113_("Hellspawn / Loadouts"));
  }

  @Override
  protected void m_7856_() {
    if (!initialized) {
      mode = SuitModes.current(f_96541_.f_91074_);
      initialized = true;
    }
    // Scale never exceeds 1 and leaves a 6-unit margin on each side: a 320 by 240 window gives
    // min(308/440, 228/300) = 0.7, ox = 6 and oy = 15.
    scale = Math.min(1f, Math.min((f_96543_ - 12f) / W, (f_96544_ - 12f) / H));
    ox = (int) ((f_96543_ - W * scale) / 2f);
    oy = (int) ((f_96544_ - H * scale) / 2f);
    SkillNetwork.request(0, "", 0, "");
  }

  private List<SkillDefinitions.Node> library() {
    return AbilityLoadouts.available(f_96541_.f_91074_, mode);
  }

  private void equip(String id) {
    // Sockets are numbered mode*3+slot, so mode 2 socket 1 is 7; Clear socket sends an empty id.
    SkillNetwork.request(8, id, mode * 3 + slot, SkillTreeScreen.revision());
  }

  @Override
  public boolean m_7043_() {
    return false;
  }

  @Override
  public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
    g.m_280509_(0, 0, f_96543_, f_96544_, 0xB5080A0E);
    // Everything until the pop is drawn in layout units, and the mouse is mapped back with the
    // inverse of this translate and scale.
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(ox, oy, 0);
    g.m_280168_().m_85841_(scale, scale, 1f);
    AbilityHud.frame(g, 0, 0, W, H, 0xFF819D8D);
    g.m_280509_(2, 2, W - 2, 39, 0xFF201019);
    g.m_280509_(18, 37, W - 18, 38, 0xFF943543);
    g.m_280056_(f_96547_, "HELLSPAWN", 18, 12, 0xFFE9E1D0, false);
    g.m_280056_(f_96547_, "ABILITY LOADOUTS", 18, 25, 0xFFAB6970, false);
    g.m_280056_(f_96547_, "[K] Skills", 307, 18, 0xFFA5C9B6, false);
    g.m_280056_(f_96547_, "[Esc]", 394, 18, 0xFFD6B4B4, false);
    int x = (int) ((mx - ox) / scale), y = (int) ((my - oy) / scale);
    SkillDefinitions.Node hover = null;
    for (int m = 0; m < 3; m++) {
      int tx = 18 + m * 135;
      g.m_280509_(tx, 46, tx + 128, 65, m == mode ? 0xFF6A2335 : 0xFF182126);
      g.m_280509_(tx, 64, tx + 128, 66, m == mode ? 0xFF81D6A5 : 0xFF35433C);
      g.m_280137_(f_96547_, AbilityLoadouts.modeName(m).toUpperCase(Locale.ROOT), tx + 64, 52,
          m == mode ? 0xFFE5F4DF : 0xFF94A79E);
    }
    for (int s = 0; s < 3; s++) {
      int sx = 34 + s * 135;
      AbilityHud.frame(g, sx, 79, 102, 70, s == slot ? 0xFF9AF2B6 : 0xFF56635E);
      var n = SkillDefinitions.forPlayer(f_96541_.f_91074_)
          .get(AbilityLoadouts.get(f_96541_.f_91074_, mode, s));
      if (n != null) {
        AbilityHud.icon(g, n, sx + 8, 86, 34);
        g.m_280056_(f_96547_, f_96547_.m_92834_(n.name(), 88), sx + 7, 130,
            0xFFD0D7C8, false);
        if (x >= sx && x < sx + 102 && y >= 79 && y < 149) {
          hover = n;
        }
      } else {
        g.m_280056_(f_96547_, "+", sx + 21, 99, 0xFF526F5A, false);
        g.m_280056_(f_96547_, "Empty socket", sx + 7, 130, 0xFF8B9790, false);
      }
      String key = ClientRegistration.SLOTS[s].m_90863_().getString();
      g.m_280056_(f_96547_, f_96547_.m_92834_(key, 40), sx + 54, 91, 0xFFE9C5AE, false);
      g.m_280056_(f_96547_, s == slot ? "SELECTED" : "SELECT", sx + 49, 107,
          s == slot ? 0xFF8CF1AC : 0xFF6C7F74, false);
    }
    g.m_280056_(f_96547_, "CHOOSE AN ABILITY", 20, 161, 0xFFB9CABA, false);
    g.m_280056_(f_96547_, "Clear socket", 349, 161, 0xFFC4878D, false);
    var list = library();
    // Cards sit two per row, 46 units apart, in a 92-unit window: five cards make three rows, so
    // scroll stops at 3*46-92 = 46. Clamping here also covers a list that has shrunk since the
    // last wheel event.
    scroll = Math.min(scroll, Math.max(0, ((list.size() + 1) / 2) * 46 - 92));
    // Clips drawing to the library band 175..270, converted to screen pixels with the same offsets
    // and scale.
    g.m_280588_(ox + (int) (16 * scale), oy + (int) (175 * scale),
        ox + (int) (425 * scale), oy + (int) (270 * scale));
    for (int i = 0; i < list.size(); i++) {
      var n = list.get(i);
      int lx = 20 + (i % 2) * 205, ly = 178 + (i / 2) * 46 - scroll;
      boolean ok = AbilityLoadouts.allowed(f_96541_.f_91074_, n, mode);
      AbilityHud.frame(g, lx, ly, 194, 39, ok ? 0xFF567D69 : 0xFF333B39);
      AbilityHud.icon(g, n, lx + 4, ly + 4, 30);
      if (!ok) {
        g.m_280509_(lx + 4, ly + 4, lx + 34, ly + 34, 0xAD070B10);
      }
      g.m_280056_(f_96547_, n.name(), lx + 41, ly + 7, ok ? 0xFFDAE1D3 : 0xFF7B8682, false);
      // A locked card says whether the suit is reshaping or the skill is still unlearned.
      g.m_280056_(f_96547_,
          ok ? "Equip in selected socket"
             : (Subclasses.changing(f_96541_.f_91074_) ? "Suit is reshaping" : "Learn in skill tree"),
          lx + 41, ly + 23, ok ? 0xFF81B198 : 0xFF8E6F77, false);
      // Hover also requires the mouse inside the clipped band, so cards scrolled out of view can't
      // be hovered.
      if (y >= 175 && y < 270 && x >= lx && x < lx + 194 && y >= ly && y < ly + 39) {
        hover = n;
      }
    }
    g.m_280618_();
    if (list.isEmpty()) {
      g.m_280137_(f_96547_, "NO EQUIPPABLE ABILITIES", 220, 198, 0xFFA6BBA9);
      g.m_280137_(f_96547_, "Learn skills for this mode or equip their subclass.", 220, 218, 0xFF839C90);
    }
    g.m_280056_(f_96547_, "Passives are automatic. Cooldowns are shared across loadouts.",
        20, 282, 0xFF849C90, false);
    // The pose is popped before the tooltip so that it is drawn at the real mouse position.
    g.m_280168_().m_85849_();
    if (hover != null) {
      g.m_280666_(f_96547_, List.of(Component.m_237113_(hover.name()),
          Component.m_237113_(hover.active().hint())), mx, my);
    }
  }

  @Override
  public boolean m_6375_(double mx, double my, int button) {
    // Only the left button is handled here; other buttons go to the base screen.
    if (button != 0) {
      return super.m_6375_(mx, my, button);
    }
    int x = (int) ((mx - ox) / scale), y = (int) ((my - oy) / scale);
    // Header strip: right of 390 closes the screen and 303..390 opens the skill tree, matching the
    // two labels drawn there.
    if (y >= 8 && y < 36) {
      if (x > 390) {
        m_7379_();
        return true;
      }
      if (x > 303) {
        f_96541_.m_91152_(new SkillTreeScreen());
        return true;
      }
    }
    for (int m = 0; m < 3; m++) {
      if (x >= 18 + m * 135 && x < 146 + m * 135 && y >= 46 && y < 66) {
        mode = m;
        // Switching mode resets scroll, since the new mode's library may be shorter.
        scroll = 0;
        return true;
      }
    }
    for (int s = 0; s < 3; s++) {
      if (x >= 34 + s * 135 && x < 136 + s * 135 && y >= 79 && y < 149) {
        slot = s;
        return true;
      }
    }
    if (x >= 343 && x < 426 && y >= 156 && y < 173) {
      equip("");
      return true;
    }
    var list = library();
    for (int i = 0; i < list.size(); i++) {
      int lx = 20 + (i % 2) * 205, ly = 178 + (i / 2) * 46 - scroll;
      // A click on a locked card is consumed without equipping, so it does not fall through to the
      // base screen.
      if (y >= 175 && y < 270 && x >= lx && x < lx + 194 && y >= ly && y < ly + 39) {
        if (AbilityLoadouts.allowed(f_96541_.f_91074_, list.get(i), mode)) {
          equip(list.get(i).id());
        }
        return true;
      }
    }
    return super.m_6375_(mx, my, button);
  }

  @Override
  public boolean m_6050_(double x, double y, double amount) {
    // The wheel moves 24 units per step, upward for positive amounts, within the same limit render
    // uses.
    scroll = Mth.m_14045_(scroll - (int) (amount * 24),
        0, Math.max(0, ((library().size() + 1) / 2) * 46 - 92));
    return true;
  }

  @Override
  public boolean m_7933_(int key, int scan, int modifiers) {
    // The organizer key closes the screen and the skills key switches to the skill tree, like the
    // header labels.
    if (ClientRegistration.ORGANIZER.m_90832_(key, scan)) {
      m_7379_();
      return true;
    }
    if (ClientRegistration.SKILLS.m_90832_(key, scan)) {
      f_96541_.m_91152_(new SkillTreeScreen());
      return true;
    }
    return super.m_7933_(key, scan, modifiers);
  }
}
