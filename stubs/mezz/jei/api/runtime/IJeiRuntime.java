// Stand-in for JEI 15's mezz.jei.api.runtime.IJeiRuntime (a stand-in, not JEI's code).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientListOverlay getIngredientListOverlay();
}
