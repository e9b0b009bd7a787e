// Stand-in for Minecraft's FriendlyByteBuf: Minecraft's wire encodings (VarInt, UTF, NBT, UUID, ...) over a netty ByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public class FriendlyByteBuf {
   private final ByteBuf source;

   public FriendlyByteBuf(ByteBuf source) {
      this.source = source;
   }

   public FriendlyByteBuf m_130130_(int value) {
      while ((value & -128) != 0) {
         source.writeByte(value & 127 | 128);
         value >>>= 7;
      }
      source.writeByte(value);
      return this;
   }

   public int m_130242_() {
      int value = 0;
      for (int shift = 0; ; shift += 7) {
         if (shift >= 35) throw new RuntimeException("VarInt too big");
         byte b = source.readByte();
         value |= (b & 127) << shift;
         if ((b & 128) == 0) return value;
      }
   }

   public FriendlyByteBuf m_130103_(long value) {
      while ((value & -128L) != 0L) {
         source.writeByte((int)(value & 127L) | 128);
         value >>>= 7;
      }
      source.writeByte((int)value);
      return this;
   }

   public long m_130258_() {
      long value = 0;
      for (int shift = 0; ; shift += 7) {
         if (shift >= 70) throw new RuntimeException("VarLong too big");
         byte b = source.readByte();
         value |= (long)(b & 127) << shift;
         if ((b & 128) == 0) return value;
      }
   }

   public FriendlyByteBuf m_130072_(String value, int maxLength) {
      // Throws IllegalArgumentException where Minecraft throws netty's EncoderException, and never
      // checks the UTF-8 byte count, which Minecraft caps at three bytes per allowed character.
      if (value.length() > maxLength) throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
      byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
      m_130130_(bytes.length);
      source.writeBytes(bytes);
      return this;
   }

   public String m_130136_(int maxLength) {
      int length = m_130242_();
      // Failures surface as IllegalArgumentException, not the DecoderException Minecraft throws
      // for a bad length or an overlong string.
      if (length > maxLength * 3 || length < 0) throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + length);
      String value = source.readCharSequence(length, StandardCharsets.UTF_8).toString();
      if (value.length() > maxLength) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
      return value;
   }

   public FriendlyByteBuf m_130077_(UUID id) {
      source.writeLong(id.getMostSignificantBits());
      source.writeLong(id.getLeastSignificantBits());
      return this;
   }

   public UUID m_130259_() {
      return new UUID(source.readLong(), source.readLong());
   }

   public FriendlyByteBuf m_130068_(Enum<?> value) {
      return m_130130_(value.ordinal());
   }

   public <T extends Enum<T>> T m_130066_(Class<T> type) {
      return type.getEnumConstants()[m_130242_()];
   }

   public FriendlyByteBuf m_130064_(BlockPos pos) {
      source.writeLong(((long)pos.m_123341_() & 0x3FFFFFFL) << 38 | ((long)pos.m_123343_() & 0x3FFFFFFL) << 12 | (long)pos.m_123342_() & 0xFFFL);
      return this;
   }

   public BlockPos m_130135_() {
      long v = source.readLong();
      return new BlockPos((int)(v >> 38), (int)(v << 52 >> 52), (int)(v << 26 >> 38));
   }

   public FriendlyByteBuf m_130079_(CompoundTag tag) {
      if (tag == null) {
         source.writeByte(0);
         return this;
      }
      try (ByteBufOutputStream out = new ByteBufOutputStream(source)) {
         out.writeByte(10);
         out.writeUTF("");
         tag.m_6434_(out);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
      return this;
   }

   public CompoundTag m_130260_() {
      if (source.getByte(source.readerIndex()) == 0) {
         source.readByte();
         return null;
      }
      // Reads the compound with no byte limit; Minecraft caps network NBT with an NbtAccounter of
      // 2 MiB.
      try (ByteBufInputStream in = new ByteBufInputStream(source)) {
         byte type = in.readByte();
         in.readUTF();
         if (type != 10) throw new IOException("Root tag must be a compound tag");
         return (CompoundTag)Tag.read(type, in);
      } catch (IOException e) {
         throw new UncheckedIOException(e);
      }
   }

   public void writeBoolean(boolean value) {
      source.writeBoolean(value);
   }

   public boolean readBoolean() {
      return source.readBoolean();
   }

   public void writeByte(int value) {
      source.writeByte(value);
   }

   public byte readByte() {
      return source.readByte();
   }

   public short readUnsignedByte() {
      return source.readUnsignedByte();
   }

   public void writeLong(long value) {
      source.writeLong(value);
   }

   public long readLong() {
      return source.readLong();
   }

   public void writeFloat(float value) {
      source.writeFloat(value);
   }

   public float readFloat() {
      return source.readFloat();
   }

   public void writeDouble(double value) {
      source.writeDouble(value);
   }

   public double readDouble() {
      return source.readDouble();
   }
}
