// Stand-in for Minecraft's MapDecoration.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
}
