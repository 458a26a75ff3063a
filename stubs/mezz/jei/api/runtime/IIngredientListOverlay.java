// Stand-in for JEI 15's mezz.jei.api.runtime.IIngredientListOverlay (a stand-in, not JEI's code).
package mezz.jei.api.runtime;

public interface IIngredientListOverlay {
    /** Whether the ingredient list is shown on the open screen. */
    boolean isListDisplayed();
}
