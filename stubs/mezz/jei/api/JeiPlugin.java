// Stand-in for JEI 15's mezz.jei.api.JeiPlugin (a stand-in, not JEI's code).
// Marks a plugin class; JEI finds it in the loader's scan data and constructs it.
package mezz.jei.api;

public @interface JeiPlugin {
}
