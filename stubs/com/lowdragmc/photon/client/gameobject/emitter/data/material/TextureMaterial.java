// Stand-in for Photon's TextureMaterial: a particle material drawn from one texture.
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

import net.minecraft.resources.ResourceLocation;

public class TextureMaterial {
   public final ResourceLocation texture;

   public TextureMaterial(ResourceLocation texture) {
      this.texture = texture;
   }
}
