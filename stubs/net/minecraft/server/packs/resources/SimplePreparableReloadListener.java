// Stand-in for Minecraft's SimplePreparableReloadListener.
package net.minecraft.server.packs.resources;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
}
