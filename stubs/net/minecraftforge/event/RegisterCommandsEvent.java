// Stand-in for Forge's RegisterCommandsEvent.
package net.minecraftforge.event;

public class RegisterCommandsEvent {
}
