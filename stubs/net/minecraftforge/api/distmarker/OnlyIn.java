// Stand-in for Forge 1.20.1's net.minecraftforge.api.distmarker.OnlyIn (a stand-in, not Forge's code).
// A marker only: the stand-in loader strips nothing.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
