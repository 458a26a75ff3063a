// Stand-in for DataFixerUpper 6's com.mojang.datafixers.util.Unit.
package com.mojang.datafixers.util;

public enum Unit {
    INSTANCE
}
