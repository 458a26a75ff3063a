// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.style.TaffyDimension (a stand-in, not the library's code).
// A length in px, a fraction of the parent's content box, or auto.
package dev.vfyjxf.taffy.style;

/** An immutable px, percent or auto value. */
public final class TaffyDimension {
    /** Auto: sized from the content. */
    public static final TaffyDimension AUTO = new TaffyDimension(Float.NaN, false);
    private final float value;
    private final boolean percent;

    private TaffyDimension(float value, boolean percent) {
        this.value = value;
        this.percent = percent;
    }

    /** A length in px. */
    public static TaffyDimension length(float px) {
        return new TaffyDimension(px, false);
    }

    /** A fraction (0..1) of the parent's content box. */
    public static TaffyDimension percent(float fraction) {
        return new TaffyDimension(fraction, true);
    }

    /** The px value against {@code base}; NaN for auto or a percent of an unknown base. */
    public float resolve(float base) {
        return !percent ? value : Float.isFinite(base) ? value * base : Float.NaN;
    }
}
