// Stand-in for Photon's FX: a loaded effect preset and the objects of its main effect.
package com.lowdragmc.photon.client.fx;

import com.lowdragmc.photon.client.gameobject.IFXObject;
import java.util.List;

public class FX {
   private final MainFX mainFX;

   public FX(List<IFXObject> objects) {
      mainFX = new MainFX(objects);
   }

   public MainFX getMainFX() {
      return mainFX;
   }

   public record MainFX(List<IFXObject> objects) {
   }
}
