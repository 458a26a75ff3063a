// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.tree.TaffyNode (a stand-in, not the library's code).
// A layout node; computeLayout runs a single-line flexbox pass (no wrap) over the whole subtree.
package dev.vfyjxf.taffy.tree;

import dev.vfyjxf.taffy.style.AlignContent;
import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;
import dev.vfyjxf.taffy.style.TaffyDisplay;
import dev.vfyjxf.taffy.style.TaffyPosition;
import dev.vfyjxf.taffy.style.TaffyStyle;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A node of the layout tree: style, children, optional measure, and the computed layout. */
public class TaffyNode {
    private static final float U = Float.NaN;
    public final TaffyStyle style = new TaffyStyle();
    private final List<TaffyNode> children = new ArrayList<>();
    private final Map<List<Float>, float[]> cache = new HashMap<>();
    private TaffyNode parent;
    private MeasureFunction measure;
    private float x, y, w, h, cw, ch;

    /** Sets the content measure of a leaf. */
    public void setMeasure(@Nullable MeasureFunction measure) {
        this.measure = measure;
    }

    /** Appends a child, taking it from its old parent. */
    public void addChild(TaffyNode child) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(child);
        child.parent = this;
    }

    /** Removes a child. */
    public void removeChild(TaffyNode child) {
        if (children.remove(child)) child.parent = null;
    }

    /** Replaces all children. */
    public void setChildren(List<TaffyNode> list) {
        var copy = List.copyOf(list);
        children.forEach(c -> c.parent = null);
        children.clear();
        copy.forEach(this::addChild);
    }

    /** Lays out this node (as root) and its subtree from scratch; NaN/infinite = unbounded. */
    public void computeLayout(float availableWidth, float availableHeight) {
        clear();
        float kw = style.width.resolve(availableWidth), kh = style.height.resolve(availableHeight);
        compute(kw == kw || !Float.isFinite(availableWidth) ? kw : availableWidth,
                kh == kh || !Float.isFinite(availableHeight) ? kh : availableHeight, availableWidth, availableHeight, true);
        x = y = 0;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public float width() {
        return w;
    }

    public float height() {
        return h;
    }

    /** Extent of the in-flow children plus padding. */
    public float contentWidth() {
        return cw;
    }

    /** Extent of the in-flow children plus padding. */
    public float contentHeight() {
        return ch;
    }

    private void clear() {
        cache.clear();
        children.forEach(TaffyNode::clear);
    }

    private void hide() {
        x = y = w = h = cw = ch = 0;
        children.forEach(TaffyNode::hide);
    }

    private static float resolveOrZero(TaffyDimension d, float base) {
        float v = d.resolve(base);
        return v == v ? v : 0;
    }

    /** v raised to min (unless NaN) and to floor; a NaN v stays NaN. */
    private static float fit(float v, float min, float floor) {
        if (v < min) v = min;
        return v < floor ? floor : v;
    }

    private static float knownCross(float sc, float ic, AlignItems a) {
        return sc == sc ? sc : a == AlignItems.STRETCH ? ic : U;
    }

    /** Border-box size for the known sizes (NaN = from content) inside a parent content box pw x ph; perform places the subtree. */
    private float[] compute(float kw, float kh, float pw, float ph, boolean perform) {
        var s = style;
        if (s.display == TaffyDisplay.NONE) {
            if (perform) hide();
            return new float[2];
        }
        var key = List.of(kw, kh, pw, ph);
        var hit = perform ? null : cache.get(key);
        if (hit != null) return hit;
        float pl = resolveOrZero(s.paddingLeft, pw), pr = resolveOrZero(s.paddingRight, pw), pt = resolveOrZero(s.paddingTop, pw), pb = resolveOrZero(s.paddingBottom, pw);
        float px = pl + pr, py = pt + pb;
        kw = fit(kw, U, px);
        kh = fit(kh, U, py);
        boolean row = s.flexDirection == FlexDirection.ROW;
        var items = new ArrayList<TaffyNode>();
        for (var c : children) {
            if (c.style.display != TaffyDisplay.NONE && c.style.position != TaffyPosition.ABSOLUTE) items.add(c);
        }
        int n = items.size();
        if (measure != null && n == 0 && (kw != kw || kh != kh)) {
            float[] m = measure.measure(kw - px, kh - py, (kw == kw ? kw : pw) - px, (kh == kh ? kh : ph) - py);
            if (kw != kw) kw = fit(m[0] + px, U, px);
            if (kh != kh) kh = fit(m[1] + py, U, py);
        }
        float iw = kw - px, ih = kh - py, im = row ? iw : ih, ic = row ? ih : iw;
        var align = s.alignItems == null ? AlignItems.STRETCH : s.alignItems;
        float[] sc = new float[n], base = new float[n], lo = new float[n], target = new float[n];
        float gap = resolveOrZero(row ? s.gapColumn : s.gapRow, im), gaps = n > 1 ? gap * (n - 1) : 0, sum = gaps;
        for (int i = 0; i < n; i++) {
            var c = items.get(i);
            var cs = c.style;
            float sm = (row ? cs.width : cs.height).resolve(im), k = knownCross(sc[i] = (row ? cs.height : cs.width).resolve(ic), ic, align);
            float content = c.compute(row ? U : k, row ? k : U, iw, ih, false)[row ? 0 : 1], b = cs.flexBasis.resolve(im);
            base[i] = b == b ? b : sm == sm ? sm : content;
            lo[i] = fit(s.overflowHidden || !cs.overflowHidden ? (sm < content ? sm : content) : 0, U, 0);
            sum += target[i] = fit(base[i], lo[i], 0);
        }
        float pM = row ? px : py, pC = row ? py : px;
        if (im != im) im = fit(sum + pM, U, pM) - pM;
        boolean grow = im > sum;
        float[] factors = new float[n];
        boolean[] frozen = new boolean[n];
        for (int i = 0; i < n; i++) {
            var cs = items.get(i).style;
            frozen[i] = (factors[i] = grow ? cs.flexGrow : cs.flexShrink * base[i]) <= 0;
        }
        for (int r = 0; im != sum && r <= n; r++) {
            float left = im - gaps, factorSum = 0;
            for (int i = 0; i < n; i++) {
                left -= frozen[i] ? target[i] : base[i];
                if (!frozen[i]) factorSum += factors[i];
            }
            if (factorSum <= 0) break;
            boolean clamped = false;
            for (int i = 0; i < n; i++) {
                if (frozen[i]) continue;
                float v = base[i] + left * factors[i] / factorSum;
                if ((target[i] = fit(v, lo[i], 0)) != v) frozen[i] = clamped = true;
            }
            if (!clamped) break;
        }
        if (ic != ic) {
            float max = 0;
            for (int i = 0; i < n; i++) {
                max = Math.max(max, items.get(i).compute(row ? target[i] : sc[i], row ? sc[i] : target[i], iw, ih, false)[row ? 1 : 0]);
            }
            ic = fit(max + pC, U, pC) - pC;
        }
        float[] size = {row ? im + px : ic + px, row ? ic + py : im + py};
        if (!perform) {
            cache.put(key, size);
            return size;
        }
        w = kw = size[0];
        h = kh = size[1];
        float used = gaps;
        for (int i = 0; i < n; i++) used += target[i];
        float fr = im - used, pos = 0, between = gap;
        if (s.justifyContent == AlignContent.CENTER) pos = fr / 2;
        else if (s.justifyContent == AlignContent.SPACE_BETWEEN && n > 1 && fr > 0) between += fr / (n - 1);
        cw = px;
        ch = py;
        for (int i = 0; i < n; i++) {
            var c = items.get(i);
            float k = knownCross(sc[i], ic, align);
            float[] r = c.compute(row ? target[i] : k, row ? k : target[i], iw, ih, true);
            float crossOffset = align == AlignItems.CENTER ? (ic - r[row ? 1 : 0]) / 2 : 0;
            // Only absolute children read left and top, in the loop below, so an in-flow child
            // ignores its insets here. Taffy, as CSS does, shifts a relatively positioned item by
            // its insets.
            c.x = pl + (row ? pos : crossOffset);
            c.y = pt + (row ? crossOffset : pos);
            cw = Math.max(cw, c.x + r[0] + pr);
            ch = Math.max(ch, c.y + r[1] + pb);
            pos += r[row ? 0 : 1] + between;
        }
        for (var c : children) {
            var cs = c.style;
            if (cs.display == TaffyDisplay.NONE) c.hide();
            else if (cs.position == TaffyPosition.ABSOLUTE) {
                c.compute(cs.width.resolve(kw), cs.height.resolve(kh), kw, kh, true);
                float left = cs.left.resolve(kw), top = cs.top.resolve(kh);
                // An auto left or top puts an absolute child at the content-box start here,
                // whatever justifyContent or alignItems say. Taffy, following CSS flexbox, derives
                // that static position from the container's alignment, so a CENTER container would
                // centre the child there.
                c.x = (left == left ? left : pl) + resolveOrZero(cs.marginLeft, kw);
                c.y = top == top ? top : pt;
            }
        }
        return size;
    }
}
