// Stand-in for DataFixerUpper's Type: a data-fixer type, only ever passed as null when block entity types are built.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
