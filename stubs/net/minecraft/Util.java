// Stand-in for Minecraft's Util.
package net.minecraft;

public class Util {
}
