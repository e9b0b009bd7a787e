// Stand-in for Photon's IFXObject: an effect object placed in a level at a transform, removable.
package com.lowdragmc.photon.client.gameobject;

import net.minecraft.world.level.Level;

public interface IFXObject {
   Transform transform();

   void setLevel(Level level);

   void remove(boolean force);
}
