// Stand-in for DataFixerUpper's RecordCodecBuilder.
package com.mojang.serialization.codecs;

public final class RecordCodecBuilder<O, F> {
}
