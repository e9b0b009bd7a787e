// Stand-in for Minecraft's ToastComponent.
package net.minecraft.client.gui.components.toasts;

public class ToastComponent {
}
