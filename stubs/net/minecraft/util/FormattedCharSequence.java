// Stand-in for Minecraft's FormattedCharSequence: a line of display text (here its plain characters, without styling).
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
   String text();
}
