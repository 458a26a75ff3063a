// Stand-in for JEI 15's mezz.jei.api.IModPlugin (a stand-in, not JEI's code).
package mezz.jei.api;

import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    /** Called once JEI's runtime is up. */
    default void onRuntimeAvailable(IJeiRuntime jeiRuntime) { }
}
