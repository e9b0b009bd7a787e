// Stand-in for Minecraft's DefaultVertexFormat: the named vertex layouts the mod's render types use.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
   public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY");
   public static final VertexFormat f_85815_ = new VertexFormat("POSITION_COLOR");
   public static final VertexFormat f_85818_ = new VertexFormat("POSITION_COLOR_TEX");
   public static final VertexFormat f_166851_ = new VertexFormat("POSITION_COLOR_NORMAL");
}
