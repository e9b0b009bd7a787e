/*
 * Registers a client-side resource reload listener on the mod bus. On every resource reload it
 * resets the katana renderers, the classic axe paint, the axe Photon effects and the FXHelper
 * cache, so that these are rebuilt from the newly loaded resources.
 */
package com.ralriren.client.animation;

import com.lowdragmc.photon.client.fx.FXHelper;
import com.ralriren.client.AxePhotonVfx;
import com.ralriren.client.BaseKatanaRenderer;
import com.ralriren.client.BrokenKatanaRenderer;
import com.ralriren.client.KatanaRelicRenderer;
import com.ralriren.client.KatanaRenderer;
import com.ralriren.client.model.ClassicAxePaint;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ralriren", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AxeAssetReload {
	@SubscribeEvent
	public static void register(RegisterClientReloadListenersEvent event) {
		event.registerReloadListener((ResourceManagerReloadListener) manager -> {
			KatanaRenderer.reload();
			BaseKatanaRenderer.reload();
			KatanaRelicRenderer.reload();
			BrokenKatanaRenderer.reload();
			ClassicAxePaint.reload();
			AxePhotonVfx.clear();
			FXHelper.clearCache();
		});
	}
}
