// Stand-in for Minecraft's CatVariant: a cat skin, only named by its registry.
package net.minecraft.world.entity.animal;

public final class CatVariant {
}
