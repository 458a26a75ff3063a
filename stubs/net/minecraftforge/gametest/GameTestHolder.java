// Stand-in for Forge 1.20.1's net.minecraftforge.gametest.GameTestHolder (a stand-in, not Forge's code).
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    /** The mod id, which is also the namespace of the test templates. */
    String value();
}
