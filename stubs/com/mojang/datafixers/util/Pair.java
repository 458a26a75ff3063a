// Stand-in for DataFixerUpper 6's com.mojang.datafixers.util.Pair (as shipped with Minecraft 1.20.1).
package com.mojang.datafixers.util;

public record Pair<F, S>(F getFirst, S getSecond) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }
}
