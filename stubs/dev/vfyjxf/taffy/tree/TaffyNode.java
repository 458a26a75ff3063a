// Stand-in for the taffy flexbox layout library's dev.vfyjxf.taffy.tree.TaffyNode (a stand-in, not the library's code).
// A layout node; computeLayout runs a single-line flexbox pass (no wrap) over the whole subtree.
package dev.vfyjxf.taffy.tree;

import dev.vfyjxf.taffy.style.AlignItems;
import dev.vfyjxf.taffy.style.FlexDirection;
import dev.vfyjxf.taffy.style.TaffyDimension;
import dev.vfyjxf.taffy.style.TaffyDisplay;
import dev.vfyjxf.taffy.style.TaffyPosition;
import dev.vfyjxf.taffy.style.TaffyStyle;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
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
        addChild(children.size(), child);
    }

    /** Inserts a child, taking it from its old parent. */
    public void addChild(int index, TaffyNode child) {
        if (child.parent != null) child.parent.removeChild(child);
        children.add(index, child);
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

    /** The children, read-only. */
    public List<TaffyNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    @Nullable
    public TaffyNode getParent() {
        return parent;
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

    private static float r0(TaffyDimension d, float base) {
        float v = d.resolve(base);
        return v == v ? v : 0;
    }

    private static float fit(float v, float min, float max, float floor) {
        if (v > max) v = max;
        if (v < min) v = min;
        return v < floor ? floor : v;
    }

    private static float ck(float sc, float ic, float mc, AlignItems a) {
        return sc == sc ? sc : a == AlignItems.STRETCH ? ic - mc : U;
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
        float pl = r0(s.paddingLeft, pw), pr = r0(s.paddingRight, pw), pt = r0(s.paddingTop, pw), pb = r0(s.paddingBottom, pw);
        float px = pl + pr, py = pt + pb;
        float mnW = s.minWidth.resolve(pw), mxW = s.maxWidth.resolve(pw), mnH = s.minHeight.resolve(ph), mxH = s.maxHeight.resolve(ph);
        kw = fit(kw, mnW, mxW, px);
        kh = fit(kh, mnH, mxH, py);
        var d = s.flexDirection;
        boolean row = d == FlexDirection.ROW || d == FlexDirection.ROW_REVERSE;
        boolean rev = d == FlexDirection.ROW_REVERSE || d == FlexDirection.COLUMN_REVERSE;
        var items = new ArrayList<TaffyNode>();
        for (var c : children) {
            if (c.style.display != TaffyDisplay.NONE && c.style.position != TaffyPosition.ABSOLUTE) items.add(c);
        }
        int n = items.size();
        if (measure != null && n == 0 && (kw != kw || kh != kh)) {
            float[] m = measure.measure(kw - px, kh - py, (kw == kw ? kw : pw) - px, (kh == kh ? kh : ph) - py);
            if (kw != kw) kw = fit(m[0] + px, mnW, mxW, px);
            if (kh != kh) kh = fit(m[1] + py, mnH, mxH, py);
        }
        float iw = kw - px, ih = kh - py, im = row ? iw : ih, ic = row ? ih : iw;
        var align = s.alignItems == null ? AlignItems.STRETCH : s.alignItems;
        float[][] mg = new float[n][];
        float[] mm = new float[n], mc = new float[n], sc = new float[n], base = new float[n], lo = new float[n], hi = new float[n], t = new float[n];
        float gap = r0(row ? s.gapColumn : s.gapRow, im), gaps = n > 1 ? gap * (n - 1) : 0, sum = gaps;
        for (int i = 0; i < n; i++) {
            var c = items.get(i);
            var cs = c.style;
            var m = mg[i] = new float[]{r0(cs.marginLeft, iw), r0(cs.marginRight, iw), r0(cs.marginTop, iw), r0(cs.marginBottom, iw)};
            mm[i] = row ? m[0] + m[1] : m[2] + m[3];
            mc[i] = row ? m[2] + m[3] : m[0] + m[1];
            float sm = (row ? cs.width : cs.height).resolve(im), k = ck(sc[i] = (row ? cs.height : cs.width).resolve(ic), ic, mc[i], align);
            float content = c.compute(row ? U : k, row ? k : U, iw, ih, false)[row ? 0 : 1], b = cs.flexBasis.resolve(im);
            base[i] = b == b ? b : sm == sm ? sm : content;
            hi[i] = (row ? cs.maxWidth : cs.maxHeight).resolve(im);
            lo[i] = (row ? cs.minWidth : cs.minHeight).resolve(im);
            if (lo[i] != lo[i]) lo[i] = fit(s.overflowHidden || !cs.overflowHidden ? (sm < content ? sm : content) : 0, U, hi[i], 0);
            sum += (t[i] = fit(base[i], lo[i], hi[i], 0)) + mm[i];
        }
        float pM = row ? px : py, pC = row ? py : px;
        if (im != im) im = fit(sum + pM, row ? mnW : mnH, row ? mxW : mxH, pM) - pM;
        boolean grow = im > sum;
        float[] fac = new float[n];
        boolean[] fz = new boolean[n];
        for (int i = 0; i < n; i++) {
            var cs = items.get(i).style;
            fz[i] = (fac[i] = grow ? cs.flexGrow : cs.flexShrink * base[i]) <= 0;
        }
        for (int r = 0; im != sum && r <= n; r++) {
            float left = im - gaps, sf = 0;
            for (int i = 0; i < n; i++) {
                left -= mm[i] + (fz[i] ? t[i] : base[i]);
                if (!fz[i]) sf += fac[i];
            }
            if (sf <= 0) break;
            boolean clamped = false;
            for (int i = 0; i < n; i++) {
                if (fz[i]) continue;
                float v = base[i] + left * fac[i] / sf;
                if ((t[i] = fit(v, lo[i], hi[i], 0)) != v) fz[i] = clamped = true;
            }
            if (!clamped) break;
        }
        if (ic != ic) {
            float max = 0;
            for (int i = 0; i < n; i++) {
                max = Math.max(max, items.get(i).compute(row ? t[i] : sc[i], row ? sc[i] : t[i], iw, ih, false)[row ? 1 : 0] + mc[i]);
            }
            ic = fit(max + pC, row ? mnH : mnW, row ? mxH : mxW, pC) - pC;
        }
        float[] size = {row ? im + px : ic + px, row ? ic + py : im + py};
        if (!perform) {
            cache.put(key, size);
            return size;
        }
        w = kw = size[0];
        h = kh = size[1];
        float used = gaps;
        for (int i = 0; i < n; i++) used += t[i] + mm[i];
        float fr = im - used, pos = 0, between = gap;
        var j = s.justifyContent;
        if (j != null) switch (j) {
            case END, FLEX_END -> pos = fr;
            case CENTER -> pos = fr / 2;
            case SPACE_BETWEEN -> between += n > 1 && fr > 0 ? fr / (n - 1) : 0;
            case SPACE_AROUND -> {
                pos = fr > 0 ? fr / n / 2 : fr / 2;
                between += fr > 0 ? fr / n : 0;
            }
            case SPACE_EVENLY -> {
                pos = fr > 0 ? fr / (n + 1) : fr / 2;
                between += fr > 0 ? pos : 0;
            }
            default -> { }
        }
        cw = px;
        ch = py;
        for (int i = 0; i < n; i++) {
            var c = items.get(i);
            var m = mg[i];
            float k = ck(sc[i], ic, mc[i], align);
            float[] r = c.compute(row ? t[i] : k, row ? k : t[i], iw, ih, true);
            float outer = r[row ? 0 : 1] + mm[i], p = rev ? im - pos - outer : pos, fc = ic - r[row ? 1 : 0] - mc[i];
            float co = switch (align) {
                case END, FLEX_END -> fc;
                case CENTER -> fc / 2;
                default -> 0;
            };
            c.x = pl + (row ? p : co) + m[0];
            c.y = pt + (row ? co : p) + m[2];
            cw = Math.max(cw, c.x + r[0] + m[1] + pr);
            ch = Math.max(ch, c.y + r[1] + m[3] + pb);
            pos += outer + between;
        }
        for (var c : children) {
            var cs = c.style;
            if (cs.display == TaffyDisplay.NONE) c.hide();
            else if (cs.position == TaffyPosition.ABSOLUTE) {
                float ml = r0(cs.marginLeft, kw), mr = r0(cs.marginRight, kw), mt = r0(cs.marginTop, kw), mb = r0(cs.marginBottom, kw);
                float l = cs.left.resolve(kw), rt = cs.right.resolve(kw), tp = cs.top.resolve(kh), bt = cs.bottom.resolve(kh);
                float aw = cs.width.resolve(kw), ah = cs.height.resolve(kh);
                float[] r = c.compute(aw == aw ? aw : kw - l - rt - ml - mr, ah == ah ? ah : kh - tp - bt - mt - mb, kw, kh, true);
                c.x = l == l ? l + ml : rt == rt ? kw - rt - r[0] - mr : pl + ml;
                c.y = tp == tp ? tp + mt : bt == bt ? kh - bt - r[1] - mb : pt + mt;
            }
        }
        return size;
    }
}
