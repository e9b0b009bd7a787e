// Stand-in for Forge's ForgeMod.
package net.minecraftforge.common;

public class ForgeMod {
}
