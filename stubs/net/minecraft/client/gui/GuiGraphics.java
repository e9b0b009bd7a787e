// Stand-in for Minecraft's GuiGraphics: a pose stack and buffer source; blits and items draw nothing, every drawn string and filled
// rectangle is kept in order.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
   private final Minecraft minecraft;
   private final PoseStack pose = new PoseStack();
   private final MultiBufferSource.BufferSource bufferSource;
   private final List<String> strings = new ArrayList<>();
   private final List<Fill> fills = new ArrayList<>();

   // A filled rectangle in the caller's pose units: corner, size and colour (a gradient's top colour).
   public record Fill(int x, int y, int width, int height, int color) { }

   public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
      this.minecraft = minecraft;
      this.bufferSource = bufferSource;
   }

   public List<String> strings() {
      return strings;
   }

   public List<Fill> fills() {
      return fills;
   }

   private int record(Font font, String text, int x) {
      strings.add(text);
      return x + font.m_92895_(text);
   }

   public int m_280182_() {
      return minecraft.m_91268_().m_85445_();
   }

   public int m_280206_() {
      return minecraft.m_91268_().m_85446_();
   }

   public PoseStack m_280168_() {
      return pose;
   }

   public MultiBufferSource.BufferSource m_280091_() {
      return bufferSource;
   }

   public void m_280262_() {
      bufferSource.m_109911_();
   }

   /**
    * Empty: the shader colour is ignored, and recorded fills keep the colour they were given.
    */
   public void m_280246_(float r, float g, float b, float a) {
   }

   /**
    * Empty: no scissor applies, so text and fills outside the rectangle are still recorded.
    */
   public void m_280588_(int x1, int y1, int x2, int y2) {
   }

   public void m_280618_() {
   }

   /**
    * The pose stack's translation and scale are not applied to the recorded rectangle, unlike the
    * client's fill.
    */
   public void m_280509_(int x1, int y1, int x2, int y2, int color) {
      fills.add(new Fill(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1), color));
   }

   public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
      m_280509_(x1, y1, x2, y2, colorFrom);
   }

   // The outline as Minecraft draws it: the top and bottom rows, then the left and right columns between them.
   public void m_280637_(int x, int y, int width, int height, int color) {
      m_280509_(x, y, x + width, y + 1, color);
      m_280509_(x, y + height - 1, x + width, y + height, color);
      m_280509_(x, y + 1, x + 1, y + height - 1, color);
      m_280509_(x + width - 1, y + 1, x + width, y + height - 1, color);
   }

   public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
   }

   public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
   }

   public void m_280480_(ItemStack stack, int x, int y) {
   }

   /**
    * Position, colour and shadow are ignored; only the text is kept.
    */
   public int m_280488_(Font font, String text, int x, int y, int color) {
      return record(font, text, x);
   }

   public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
      return record(font, text, x);
   }

   public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
      return record(font, Font.text(text), x);
   }

   public void m_280137_(Font font, String text, int x, int y, int color) {
      record(font, text, x);
   }

   public void m_280653_(Font font, Component text, int x, int y, int color) {
      record(font, text.getString(), x);
   }

   public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
      for (FormattedCharSequence line : font.m_92923_(text, width)) record(font, Font.text(line), x);
   }

   public void m_280557_(Font font, Component text, int x, int y) {
      record(font, text.getString(), x);
   }

   public void m_280666_(Font font, List<Component> lines, int x, int y) {
      for (Component line : lines) record(font, line.getString(), x);
   }
}
