/*
 * Lazily creates one SpawnTokenRenderer per extensions instance and returns that same one on later
 * calls. pop() passes a fresh spawn-token stack to a client call.
 */
package com.ralriren.client.treasure;

import com.ralriren.RalriRen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class SpawnTokenExtensions implements IClientItemExtensions {
    private SpawnTokenRenderer renderer;
    @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        if (renderer == null) renderer = new SpawnTokenRenderer();
        return renderer;
    }
    public static void pop() {
        Minecraft.m_91087_().f_91063_.m_109113_(new ItemStack(RalriRen.SPAWN_TOKEN.get()));
    }
}
