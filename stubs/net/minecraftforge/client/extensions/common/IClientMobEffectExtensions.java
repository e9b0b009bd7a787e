// Stand-in for Forge's IClientMobEffectExtensions.
package net.minecraftforge.client.extensions.common;

public interface IClientMobEffectExtensions {
}
