package com.lowdragmc.lowdraglib2.uitest.record;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.gui.LDLibFonts;
import com.lowdragmc.lowdraglib2.gui.texture.SDFRectTexture;
import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextArea;
import com.lowdragmc.lowdraglib2.gui.ui.elements.TextField;
import com.lowdragmc.lowdraglib2.gui.ui.elements.codeeditor.CodeEditor;
import com.lowdragmc.lowdraglib2.uitest.input.InputDriver;
import com.lowdragmc.lowdraglib2.uitest.input.InputListener;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Draws input feedback on top of the recording target: a cursor sprite, click ripples, pressed-key
 * caps, a narration caption and a spotlight that dims everything outside one region. Pointer and
 * button state come from the {@link InputDriver} this overlay listens on.
 *
 * <p>The cursor sprites are rasterized here from signed-distance shapes, anti-aliased and with a
 * soft drop shadow, into cached {@link DynamicTexture}s and blitted with their tip on the pointer.
 */
@OnlyIn(Dist.CLIENT)
public final class RecordingOverlay implements InputListener, AutoCloseable {
    private static final ResourceLocation ARROW_TEXTURE = LDLib2.id("uitest/recording_cursor");
    private static final ResourceLocation IBEAM_TEXTURE = LDLib2.id("uitest/recording_ibeam");

    // Arrow outline polygon as x/y pairs, tip at the origin.
    private static final float[] ARROW = {
            0, 0, 0, 16.4f, 3.7f, 12.9f, 6.4f, 18.9f, 8.9f, 17.8f, 6.3f, 12.1f, 11.3f, 12.1f
    };
    private static final float ARROW_HEIGHT = 18.9f;
    // I-beam as boxes: center x, center y, half width, half height.
    private static final float[] IBEAM = {
            0, 0, 0.6f, 8.4f, 0, -8.4f, 2.6f, 0.6f, 0, 8.4f, 2.6f, 0.6f
    };
    private static final float IBEAM_HEIGHT = 18f;

    private static final long RIPPLE_NANOS = 420_000_000L;
    private static final float SPOTLIGHT_SECONDS = 0.22f;

    private final InputDriver driver;
    private final List<Ripple> ripples = new ArrayList<>();
    private final KeyDisplay keys = new KeyDisplay();
    private final SDFRectTexture shape = new SDFRectTexture();
    private int buttonsDown;
    private final CursorSprite arrow = new CursorSprite(ARROW_TEXTURE, false);
    private final CursorSprite ibeam = new CursorSprite(IBEAM_TEXTURE, true);
    private long lastDrawNanos;

    // First region height seen; feedback sizes are scaled relative to it.
    private float baseHeight;
    private float regionX, regionY;
    // The footage's content rect in GUI space.
    private float regionWidth, regionHeight;

    private boolean showCursor = true;
    private boolean showClicks = true;
    private boolean showKeys = true;

    // The caption fades in when set; a cleared caption keeps fading out from its current opacity.
    private @Nullable String caption;
    private float captionAlpha;
    private @Nullable String fadingCaption;

    // The last non-null bounds from the supplier are kept while the dim eases in and out.
    private @Nullable Supplier<float[]> spotlight;
    private @Nullable float[] spotlightBounds;
    private float spotlightAlpha;

    private record Ripple(float x, float y, int button, long startedAt) {}

    public RecordingOverlay(InputDriver driver) {
        this.driver = driver;
    }

    /**
     * Sets the GUI-space rect the footage occupies; the first height set becomes the reference size.
     */
    public void setRegion(float x, float y, float width, float height) {
        if (baseHeight <= 0) baseHeight = height;
        regionX = x;
        regionY = y;
        regionWidth = width;
        regionHeight = height;
    }

    /**
     * Switches the cursor, click and key feedback on or off.
     */
    public void show(boolean cursor, boolean clicks, boolean keys) {
        this.showCursor = cursor;
        this.showClicks = clicks;
        this.showKeys = keys;
    }

    /**
     * Sets the narration caption; {@code null} or empty fades it out from its current opacity.
     */
    public void setCaption(@Nullable String text) {
        if (text != null && text.isEmpty()) text = null;
        if (Objects.equals(this.caption, text)) return;
        // The old text is kept for fading. It is drawn only while no current caption exists, so
        // switching between two captions shows just the new one.
        if (this.caption != null) this.fadingCaption = this.caption;
        this.caption = text;
        // Only a new text restarts at 0. Clearing keeps the current opacity, so the fade-out
        // continues from wherever it was.
        if (text != null) this.captionAlpha = 0f;
    }

    /**
     * Sets the supplier of the spotlight bounds ({x, y, width, height}), or {@code null} for none;
     * everything outside the bounds is dimmed.
     */
    public void setSpotlight(@Nullable Supplier<float[]> bounds) {
        this.spotlight = bounds;
    }

    @Override
    public void mouseDown(float x, float y, int button) {
        // Button indices go into a bitmask. Java shifts by the index mod 32, so button 32 would
        // share bit 0.
        buttonsDown |= 1 << button;
        long now = Util.m_137569_();
        ripples.add(new Ripple(x, y, button, now));
        keys.mouseDown(button, now);
    }

    @Override
    public void mouseUp(float x, float y, int button) {
        // Clears only this button's bit, so the cursor stays shrunk while any other button is
        // still held.
        buttonsDown &= ~(1 << button);
    }

    @Override
    public void scroll(float mouseX, float mouseY, double amount) {
        keys.scroll(amount, Util.m_137569_());
    }

    @Override
    public void keyDown(int keyCode, int modifiers) {
        keys.keyDown(keyCode, Util.m_137569_());
    }

    @Override
    public void keyUp(int keyCode, int modifiers) {
        keys.keyUp(keyCode);
    }

    @Override
    public void charTyped(char codePoint) {
        keys.charTyped(codePoint, Util.m_137569_());
    }

    /**
     * Composites every overlay layer for the live render frame.
     *
     * @param target the recording target, whose pixel size sets the overlay's virtual GUI scale
     */
    public void draw(RenderTarget target) {
        var mc = Minecraft.m_91087_();
        double guiScale = mc.m_91268_().m_85449_();
        float w = (float) (target.f_83915_ / guiScale);
        float h = (float) (target.f_83916_ / guiScale);
        // With no region set yet, the footage is taken to fill the whole target, and that height
        // becomes the reference.
        if (regionWidth <= 0 || regionHeight <= 0) setRegion(0, 0, w, h);
        float base = Framing.keyHeight(baseHeight);
        // Feedback scales with the region relative to the first height. A region twice the
        // reference height gives key caps twice as tall as base.
        float key = base * regionHeight / baseHeight;
        long now = Util.m_137569_();
        // The first frame gets dt 0, and every fade treats that as a full step, so nothing
        // animates in from zero.
        float dt = lastDrawNanos == 0 ? 0 : (now - lastDrawNanos) / 1_000_000_000f;
        lastDrawNanos = now;

        RenderSystem.backupProjectionMatrix();
        // Flat GUI-space projection with y pointing down; the model view moves drawing into the depth range.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0, w, h, 0, 1000, 21000), VertexSorting.f_276633_);
        PoseStack modelView = RenderSystem.getModelViewStack();
        modelView.m_85836_();
        modelView.m_252880_(0, 0, -11000);
        RenderSystem.applyModelViewMatrix();

        var graphics = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        try {
            // Layers bottom-up: spotlight, caption, keys, ripples, cursor.
            drawSpotlight(graphics, w, h, base, dt);
            drawCaption(graphics, key, dt);
            if (showKeys) drawKeys(graphics, key, now, dt);
            if (showClicks) drawRipples(graphics, base, now);
            if (showCursor) drawCursor(graphics, guiScale, base);
            graphics.m_280262_();
        } finally {
            // Restores blend, model view and projection even if a layer throws, so later rendering
            // does not inherit the overlay's matrices.
            RenderSystem.disableBlend();
            modelView.m_85849_();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.restoreProjectionMatrix();
        }
    }

    // Dims everything outside the spotlight bounds and outlines the opening.
    private void drawSpotlight(GuiGraphics graphics, float w, float h, float base, float dt) {
        // Keep the last bounds when the supplier returns null.
        if (spotlight != null) {
            float[] b = spotlight.get();
            if (b != null) spotlightBounds = b;
        }
        float target = spotlight != null && spotlightBounds != null ? 1f : 0f;
        float step = dt <= 0 ? 1f : dt / SPOTLIGHT_SECONDS;
        // Opacity moves linearly toward its target over SPOTLIGHT_SECONDS. At 60 fps each step is
        // about 0.076, so a full fade takes about 13 frames.
        spotlightAlpha = target > spotlightAlpha ? Math.min(target, spotlightAlpha + step) : Math.max(target, spotlightAlpha - step);
        // The dim can fade out after the supplier is cleared, because the last bounds are still
        // kept.
        if (spotlightAlpha <= 0 || spotlightBounds == null) return;

        // smoothstep easing of the fade
        float a = spotlightAlpha * spotlightAlpha * (3f - 2f * spotlightAlpha);
        float[] s = spotlightBounds;
        float pad = base * 0.3f;
        // The opening is padded by 0.3 base on each side. With base 10 and bounds {20, 30, 40,
        // 50}, the opening runs from (17, 27) to (63, 83).
        float x0 = s[0] - pad, y0 = s[1] - pad, x1 = s[0] + s[2] + pad, y1 = s[1] + s[3] + pad;
        int dim = withAlpha(0, 0.55f * a);
        // Four bands surround the opening without overlapping, so no area is dimmed twice. Top and
        // bottom span the full width, and the sides span only the opening's height.
        fillRect(graphics, 0, 0, w, y0, dim);
        fillRect(graphics, 0, y1, w, h - y1, dim);
        fillRect(graphics, 0, y0, x0, y1 - y0, dim);
        fillRect(graphics, x1, y0, w - x1, y1 - y0, dim);
        // Outline around the opening.
        shape.setRadius(base * 0.15f).setStroke(base * 0.07f)
                .setColor(0).setBorderColor(withAlpha(0xFFFFFF, 0.75f * a));
        // The fill colour is 0, so only the stroke is visible.
        shape.draw(graphics, 0, 0, x0, y0, x1 - x0, y1 - y0, 0);
    }

    private static void fillRect(GuiGraphics graphics, float x, float y, float w, float h, int argb) {
        // Bands are empty when the opening touches or passes a screen edge, and those are skipped.
        if (w <= 0 || h <= 0) return;
        var pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_85841_(w, h, 1f);
        // The fill takes integer corners, so a scaled unit quad keeps fractional GUI coordinates.
        graphics.m_280509_(0, 0, 1, 1, argb);
        pose.m_85849_();
    }

    private void drawCaption(GuiGraphics graphics, float key, float dt) {
        // Fades take 0.15 s in either direction.
        float step = dt <= 0 ? 1f : dt / 0.15f;
        String text;
        if (caption != null) {
            captionAlpha = Math.min(1f, captionAlpha + step);
            text = caption;
        } else if (fadingCaption != null) {
            captionAlpha = Math.max(0f, captionAlpha - step);
            if (captionAlpha <= 0) {
                fadingCaption = null;
                return;
            }
            text = fadingCaption;
        } else {
            return;
        }
        var font = LDLibFonts.font();
        float capHeight = key * 1.3f;
        float textScale = key * 0.62f / font.f_92712_;
        float padX = key * 0.5f;
        float textWidth = font.m_92895_(text) * textScale;
        float maxWidth = regionWidth * 0.92f - padX * 2f;
        // Text wider than 92% of the region, less padding, is shrunk to fit instead of clipped.
        if (textWidth > maxWidth) {
            textScale *= maxWidth / textWidth;
            textWidth = maxWidth;
        }
        float cardWidth = textWidth + padX * 2f;
        // Sit above the key caps when they are shown.
        float bottom = regionY + regionHeight - (showKeys ? key * 1.75f : key * 0.5f);
        float cardX = regionX + (regionWidth - cardWidth) / 2;
        float cardY = bottom - capHeight;
        // Rounded backing card.
        shape.setRadius(key * 0.25f).setStroke(0f)
                .setColor(withAlpha(0x101216, 0.85f * captionAlpha));
        shape.draw(graphics, 0, 0, cardX, cardY, cardWidth, capHeight, 0);
        // Skip the text while it is nearly invisible.
        if (captionAlpha < 0.03f) return;
        var pose = graphics.m_280168_();
        pose.m_85836_();
        // Centres the scaled font line in the card, then moves down one scaled unit.
        pose.m_252880_(cardX + padX, cardY + (capHeight - font.f_92712_ * textScale) / 2 + textScale, 0);
        pose.m_85841_(textScale, textScale, 1f);
        LDLibFonts.drawText(graphics, font, Component.m_237113_(text), 0, 0,
                withAlpha(0xFFFFFF, captionAlpha), false);
        pose.m_85849_();
    }

    // Blits the cursor sprite with its tip on the driver's pointer; it shrinks slightly while a button
    // is held. Sprites are rasterized at twice the shown size, hence the halved scale.
    private void drawCursor(GuiGraphics graphics, double guiScale, float base) {
        float x = driver.cursorX(), y = driver.cursorY();
        // A negative coordinate means there is no pointer to show.
        if (x < 0 || y < 0) return;
        CursorSprite sprite = overTextInput(x, y) ? ibeam : arrow;
        // Sprite size is in physical pixels, derived from the GUI size times the GUI scale.
        sprite.ensure(Math.round(base * 0.7f * (float) guiScale));
        double press = buttonsDown != 0 ? 0.88 : 1.0;
        // With guiScale 2 and no button held, s is 0.25. The sprite was rasterized at 2× physical
        // pixels, so this maps its texels back to GUI units.
        float s = (float) (press / guiScale / 2);
        var pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(x, y, 0);
        pose.m_85841_(s, s, 1f);
        // This is applied after scaling, so the tip offset is in texels and the tip lands exactly
        // on the pointer.
        pose.m_252880_(-sprite.tipX, -sprite.tipY, 0);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.m_280163_(sprite.location, 0, 0, 0f, 0f, sprite.width, sprite.height, sprite.width, sprite.height);
        pose.m_85849_();
    }

    // Whether the pointer is over a text input, checking up to four levels up the hierarchy; no open UI means no.
    private static boolean overTextInput(float x, float y) {
        ModularUI ui = ModularUI.of(Minecraft.m_91087_().f_91080_);
        return null != ui && isInput(ui.hitTestAtScreen(x, y));
    }

    private static boolean isInput(@Nullable UIElement element) {
        int depth = 0;
        // Examines the hit element itself and at most three of its ancestors.
        while (element != null && depth++ < 4) {
            if (element instanceof TextField || element instanceof TextArea || element instanceof CodeEditor) {
                return true;
            }
            element = element.getParent();
        }
        return false;
    }

    private void drawRipples(GuiGraphics graphics, float base, long now) {
        // Expired ripples are dropped first, so t stays below 1 for everything drawn.
        ripples.removeIf(r -> now - r.startedAt >= RIPPLE_NANOS);
        for (var r : ripples) {
            float t = (now - r.startedAt) / (float) RIPPLE_NANOS;
            float ease = 1 - (1 - t) * (1 - t) * (1 - t); // ease-out cubic
            int color = switch (r.button) {
                case 1 -> 0xFFA94D; // right
                case 2 -> 0x8BE38B; // middle
                default -> 0x62B0FF; // left
            };
            // A filled disc shows only during the first half, fading linearly to nothing at t =
            // 0.5.
            if (t < 0.5f) {
                float fillRadius = base * 0.32f;
                shape.setRadius(fillRadius).setStroke(0f)
                        .setColor(withAlpha(color, 0.55f * (1f - t / 0.5f)));
                shape.draw(graphics, 0, 0, r.x - fillRadius, r.y - fillRadius,
                        fillRadius * 2f, fillRadius * 2f, 0f);
            }
            // The ring radius grows from 0.25 base to 0.85 base.
            float ringRadius = base * (0.25f + 0.6f * ease);
            shape.setRadius(ringRadius).setStroke(base * 0.11f)
                    .setColor(0).setBorderColor(withAlpha(color, (float) Math.pow(1 - t, 1.3)));
            shape.draw(graphics, 0, 0, r.x - ringRadius, r.y - ringRadius,
                    ringRadius * 2f, ringRadius * 2f, 0f);
        }
    }

    /**
     * Draws one rounded cap per visible key, centered along the bottom of the region; each cap glides
     * toward its slot and pops in as it appears.
     */
    private void drawKeys(GuiGraphics graphics, float key, long now, float dt) {
        List<KeyDisplay.Key> live = keys.visible(now);
        if (live.isEmpty()) return;
        var font = LDLibFonts.font();
        float textScale = key * 0.5f / font.f_92712_;
        float padX = key * 0.42f;
        float capHeight = key;
        float gap = key * 0.25f;
        float baseline = regionY + regionHeight - capHeight * 1.5f;
        float[] widths = new float[live.size()];
        float total = gap * (live.size() - 1);
        for (int i = 0; i < live.size(); i++) {
            widths[i] = font.m_92895_(live.get(i).text()) * textScale + padX * 2;
            total += widths[i];
        }
        // Frame-rate independent easing toward each slot; a new key starts in its slot.
        float glide = dt <= 0 ? 1f : (float) (1 - Math.exp(-dt / 0.07));
        float x = regionX + (regionWidth - total) / 2;
        for (int i = 0; i < live.size(); i++) {
            KeyDisplay.Key k = live.get(i);
            // A NaN x marks a cap that has never been placed.
            k.x = Float.isNaN(k.x) ? x : k.x + (x - k.x) * glide;
            x += widths[i] + gap;
            float alpha = k.alpha(now);
            if (alpha <= 0.02f) continue;
            float appear = k.appear(now);
            // The cap scales from 0.85 to 1 with an ease-out.
            float scale = 0.85f + 0.15f * (1 - (1 - appear) * (1 - appear));
            var pose = graphics.m_280168_();
            pose.m_85836_();
            // Origin is at the cap's centre, so the pop scale grows around the middle.
            pose.m_252880_(k.x + widths[i] / 2, baseline + capHeight / 2, 0);
            pose.m_85841_(scale, scale, 1f);
            shape.setRadius(capHeight * 0.28f).setStroke(capHeight * 0.03f)
                    .setColor(withAlpha(0x181A1F, 0.88f * alpha))
                    .setBorderColor(withAlpha(0xFFFFFF, 0.22f * alpha));
            shape.draw(graphics, 0, 0, -widths[i] / 2, -capHeight / 2, widths[i], capHeight, 0f);
            pose.m_252880_(-widths[i] / 2 + padX, -font.f_92712_ * textScale / 2 + textScale, 0);
            pose.m_85841_(textScale, textScale, 1f);
            LDLibFonts.drawText(graphics, font, Component.m_237113_(k.text()), 0, 0,
                    withAlpha(0xFFFFFF, alpha), false);
            pose.m_85849_();
        }
    }

    private static int withAlpha(int rgb, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 0xFF);
        // Alpha is clamped to 0..1, and any bits above 24 in rgb are dropped.
        return a << 24 | rgb & 0xFFFFFF;
    }

    /**
     * One rasterized cursor sprite, registered as a dynamic texture and rebuilt when its size changes.
     */
    private static final class CursorSprite {
        private final ResourceLocation location;
        private final boolean beam;
        private int heightPx = -1;
        private int width, height;
        // Hotspot in texture pixels.
        private float tipX, tipY;

        private CursorSprite(ResourceLocation location, boolean beam) {
            this.location = location;
            this.beam = beam;
        }

        private void ensure(int scalePx) {
            // A minimum of 16 keeps tiny GUI scales legible. For example, scalePx 10 gives a 32 px
            // texture.
            int target = Math.max(16, scalePx) * 2; // rasterize at twice the shown size
            // Rebuilds only when the size changes. Registering again under the same location
            // replaces the previous texture.
            if (target == heightPx) return;
            heightPx = target;
            NativeImage image = rasterize(target);
            width = image.m_84982_();
            height = image.m_85084_();
            DynamicTexture texture = new DynamicTexture(image);
            texture.m_117960_(true, false); // linear filtering, no mipmaps
            Minecraft.m_91087_().m_91097_().m_118495_(location, texture);
        }

        private void release() {
            // Unregisters only if a texture was ever registered, so calling close twice is
            // harmless.
            if (heightPx > 0) {
                Minecraft.m_91087_().m_91097_().m_118513_(location);
                heightPx = -1;
            }
        }

        private NativeImage rasterize(int px) {
            float glyphHeight = beam ? IBEAM_HEIGHT : ARROW_HEIGHT;
            float glyphWidth = beam ? 5.2f : 11.3f;
            // For the arrow at px 36, s ≈ 1.905 and pad ≈ 6.76. That gives a 36 × 50 image with
            // the tip at (6.76, 6.76).
            float s = px / glyphHeight;
            float outline = beam ? 0.9f : 1.15f;
            float pad = (outline + 2.4f) * s;
            int w = (int) Math.ceil(glyphWidth * s + pad * 2);
            int h = (int) Math.ceil(glyphHeight * s + pad * 2);
            // The arrow's hotspot is its tip; the beam's is its center.
            tipX = beam ? pad + glyphWidth * s / 2 : pad;
            tipY = beam ? pad + glyphHeight * s / 2 : pad;
            NativeImage image = new NativeImage(w, h, true);
            // One texel in glyph units. It sets the width of the anti-aliased edge ramps.
            float oneTexel = 1f / s;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    float gx = (x + 0.5f - tipX) / s;
                    float gy = (y + 0.5f - tipY) / s;
                    float dist = distance(gx, gy);
                    // lines covers the shape grown by the outline width, and grey covers only the
                    // interior. The result is a white body with a dark rim.
                    float lines = clamp01((outline - dist) / oneTexel + 0.5f);
                    float grey = clamp01(-dist / oneTexel + 0.5f);
                    // Soft drop shadow offset down and to the right.
                    float shadow = 0.38f * smoothstep(outline + 1.4f, outline - 0.6f,
                            distance(gx - 0.5f, gy - 0.9f));
                    // Shape over its shadow; the colour is stored unpremultiplied.
                    float alpha = lines + shadow * (1 - lines);
                    // Fully transparent texels are left black, which avoids dividing by zero.
                    int c = alpha <= 0 ? 0 : Math.round(255f * grey * lines / alpha);
                    int a = Math.round(255f * alpha);
                    image.m_84988_(x, y, a << 24 | c << 16 | c << 8 | c);
                }
            }
            return image;
        }

        private float distance(float x, float y) {
            return beam ? beamDistance(x, y) : arrowDistance(x, y);
        }
    }

    private static float arrowDistance(float x, float y) {
        float dist = Float.MAX_VALUE;
        boolean inside = false;
        int n = ARROW.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float ax = ARROW[j * 2], ay = ARROW[j * 2 + 1];
            float bx = ARROW[i * 2], by = ARROW[i * 2 + 1];
            // Even-odd ray cast. The test on the first half only passes when ay ≠ by, so the
            // division cannot be by zero.
            if ((by > y) != (ay > y) && x < (ax - bx) * (y - by) / (ay - by) + bx) inside = !inside;
            float ex = bx - ax, ey = by - ay;
            // Projects onto the edge and clamps to the segment, giving the distance to the nearest
            // point on the edge.
            float t = clamp01(((x - ax) * ex + (y - ay) * ey) / (ex * ex + ey * ey));
            float dx = x - ax - ex * t, dy = y - ay - ey * t;
            // Squared distances are compared, so only one square root is needed at the end.
            dist = Math.min(dist, dx * dx + dy * dy);
        }
        float d = (float) Math.sqrt(dist);
        return inside ? -d : d;
    }

    private static float beamDistance(float x, float y) {
        float dist = Float.MAX_VALUE;
        for (int i = 0; i < IBEAM.length; i += 4) {
            float qx = Math.abs(x - IBEAM[i]) - IBEAM[i + 2];
            float qy = Math.abs(y - IBEAM[i + 1]) - IBEAM[i + 3];
            // Signed distance to one box, negative inside. The union of boxes is their minimum.
            dist = Math.min(dist, (float) Math.hypot(Math.max(qx, 0), Math.max(qy, 0))
                    + Math.min(Math.max(qx, qy), 0));
        }
        return dist;
    }

    private static float clamp01(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    private static float smoothstep(float edge0, float edge1, float value) {
        // edge0 may exceed edge1. The shadow uses that to give 1 near the shape and 0 farther out.
        float t = clamp01((value - edge0) / (edge1 - edge0));
        return t * t * (3f - 2f * t);
    }

    @Override
    public void close() {
        arrow.release();
        ibeam.release();
    }
}
