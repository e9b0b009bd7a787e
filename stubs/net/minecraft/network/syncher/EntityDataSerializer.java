// Stand-in for Minecraft's EntityDataSerializer: names the value type of a synched data entry (one JVM, nothing is serialised).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
