// Stand-in for DataFixerUpper's App: the kind marker tying a builder to the record type it builds.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
