// Stand-in for Minecraft's BlockStateProperties: the shared block-state properties the stand-in blocks use.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/**
 * Only five of the vanilla class's many shared properties exist here; other vanilla constants are
 * absent.
 */
public class BlockStateProperties {
   public static final BooleanProperty f_61435_ = BooleanProperty.m_61465_("hanging");
   public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
   public static final BooleanProperty f_61362_ = BooleanProperty.m_61465_("waterlogged");
   public static final DirectionProperty f_61374_ = DirectionProperty.m_156003_("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
   public static final EnumProperty<ChestType> f_61392_ = EnumProperty.m_61587_("type", ChestType.class);
}
