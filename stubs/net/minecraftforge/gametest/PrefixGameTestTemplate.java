// Stand-in for Forge 1.20.1's net.minecraftforge.gametest.PrefixGameTestTemplate (a stand-in, not Forge's code).
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PrefixGameTestTemplate {
    /** Whether the template name is prefixed with the lower-cased simple class name and a dot. */
    boolean value();
}
