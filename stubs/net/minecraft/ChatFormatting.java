// Stand-in for Minecraft's ChatFormatting: the text colours the mod and the command feedback use.
package net.minecraft;

public enum ChatFormatting {
   DARK_RED, GREEN, GRAY, RED
}
