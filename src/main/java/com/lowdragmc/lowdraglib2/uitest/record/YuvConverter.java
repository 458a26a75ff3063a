package com.lowdragmc.lowdraglib2.uitest.record;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL32C;
import org.lwjgl.system.MemoryStack;

/// Runs one full-screen draw per frame that turns the source texture into a tightly-packed I420 stream and reads it
/// into the caller's pixel pack buffer.
///
/// The shader flips rows while sampling, so row 0 of the output is the top row of the source.
///
/// The Identity branch keeps the full-frame path exact: when the region has integral coordinates and matches the
/// output size, every output pixel is a single `texelFetch`. Only a real crop or scale interpolates between source
/// pixels.
///
/// `glReadPixels` into a bound `GL_PIXEL_PACK_BUFFER` does not wait for the data to reach client memory.
@OnlyIn(Dist.CLIENT)
final class YuvConverter implements AutoCloseable {

    /// Luma fills the first `width × height` bytes, followed by the U and V planes at half resolution each, so one
    /// `glReadPixels` of `width × rows` red bytes is the whole plane stack.
    final int width;
    final int height;
    final int rows;
    final int frameBytes;

    private final int program;
    private final int vertexArray;
    private final int texture;
    private final int framebuffer;
    private final int sourceUniform;
    private final int regionUniform;
    private final int outSizeUniform;
    private final int identityUniform;

    YuvConverter(int width, int height) {
        // Each chroma plane is half size in both directions, so an odd size cannot be split
        // evenly.
        if (width <= 0 || height <= 0 || (width & 1) != 0 || (height & 1) != 0) {
            throw new IllegalArgumentException(
                    "I420 needs a positive, even frame size, got " + width + "x" + height);
        }
        this.width = width;
        this.height = height;
        // Luma takes height rows. U and V take (width/2)×(height/2) bytes each, which together
        // fill height/2 more rows. For 1920×1080 that gives 1620 rows and 3,110,400 bytes.
        this.rows = height * 3 / 2;
        this.frameBytes = width * rows;

        program = link(compile(GL32C.GL_VERTEX_SHADER, VERTEX), compile(GL32C.GL_FRAGMENT_SHADER, FRAGMENT));
        sourceUniform = GL32C.glGetUniformLocation(program, "Source");
        regionUniform = GL32C.glGetUniformLocation(program, "Region");
        outSizeUniform = GL32C.glGetUniformLocation(program, "OutSize");
        identityUniform = GL32C.glGetUniformLocation(program, "Identity");
        vertexArray = GL32C.glGenVertexArrays();

        // Save the active unit and its binding so creating the texture leaves the caller's texture
        // state as it was.
        var activeTexture = GlStateManager._getActiveTexture();
        GlStateManager._activeTexture(GL32C.GL_TEXTURE0);
        var boundTexture = GL32C.glGetInteger(GL32C.GL_TEXTURE_BINDING_2D);
        texture = GL32C.glGenTextures();
        GlStateManager._bindTexture(texture);
        // The default minification filter expects mipmaps, which this single-level texture never
        // gets.
        GL32C.glTexParameteri(GL32C.GL_TEXTURE_2D, GL32C.GL_TEXTURE_MIN_FILTER, GL32C.GL_NEAREST);
        GL32C.glTexParameteri(GL32C.GL_TEXTURE_2D, GL32C.GL_TEXTURE_MAG_FILTER, GL32C.GL_NEAREST);
        // One red byte per texel, width × rows in size, so the texture matches the whole plane
        // stack.
        GL32C.glTexImage2D(GL32C.GL_TEXTURE_2D, 0, GL32C.GL_R8, width, rows, 0, GL32C.GL_RED, GL32C.GL_UNSIGNED_BYTE, 0L);
        GlStateManager._bindTexture(boundTexture);
        GlStateManager._activeTexture(activeTexture);

        // Check completeness once here, restoring the previous draw and read targets either way.
        var drawFramebuffer = GL32C.glGetInteger(GL32C.GL_DRAW_FRAMEBUFFER_BINDING);
        var readFramebuffer = GL32C.glGetInteger(GL32C.GL_READ_FRAMEBUFFER_BINDING);
        framebuffer = GL32C.glGenFramebuffers();
        // Binding GL_FRAMEBUFFER replaces both the draw and read targets, which is why both are
        // restored separately below.
        GlStateManager._glBindFramebuffer(GL32C.GL_FRAMEBUFFER, framebuffer);
        GL32C.glFramebufferTexture2D(GL32C.GL_FRAMEBUFFER, GL32C.GL_COLOR_ATTACHMENT0, GL32C.GL_TEXTURE_2D, texture, 0);
        var status = GL32C.glCheckFramebufferStatus(GL32C.GL_FRAMEBUFFER);
        GlStateManager._glBindFramebuffer(GL32C.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        GlStateManager._glBindFramebuffer(GL32C.GL_READ_FRAMEBUFFER, readFramebuffer);
        if (status != GL32C.GL_FRAMEBUFFER_COMPLETE) {
            // All four handles exist by this point, so close() releases everything created above.
            close();
            throw new IllegalStateException("YUV framebuffer is incomplete: 0x" + Integer.toHexString(status));
        }
    }

    /// Draws one I420 frame for the given source region and reads it into `pixelBuffer`.
    ///
    /// The GL state touched here (viewport, blend, scissor, cull, color mask, program, vertex array, texture binding,
    /// pack alignment and framebuffer targets) is restored before returning, and the pixel pack buffer binding is
    /// reset to 0.
    void convertInto(int sourceTexture, float regionX, float regionY, float regionWidth, float regionHeight,
            int pixelBuffer) {
        int drawFramebuffer = GL32C.glGetInteger(GL32C.GL_DRAW_FRAMEBUFFER_BINDING);
        int readFramebuffer = GL32C.glGetInteger(GL32C.GL_READ_FRAMEBUFFER_BINDING);
        int oldProgram = GL32C.glGetInteger(GL32C.GL_CURRENT_PROGRAM);
        int oldVertexArray = GL32C.glGetInteger(GL32C.GL_VERTEX_ARRAY_BINDING);
        int oldPackAlignment = GL32C.glGetInteger(GL32C.GL_PACK_ALIGNMENT);
        var blend = GL32C.glIsEnabled(GL32C.GL_BLEND);
        var scissor = GL32C.glIsEnabled(GL32C.GL_SCISSOR_TEST);
        var cull = GL32C.glIsEnabled(GL32C.GL_CULL_FACE);
        var oldActiveTexture = GlStateManager._getActiveTexture();
        // Texture bindings are per unit. Switching to unit 0 first records the binding that draw()
        // overwrites on that unit.
        GlStateManager._activeTexture(GL32C.GL_TEXTURE0);
        int oldTexture = GL32C.glGetInteger(GL32C.GL_TEXTURE_BINDING_2D);
        try (var stack = MemoryStack.stackPush()) {
            var viewport = stack.mallocInt(4);
            GL32C.glGetIntegerv(GL32C.GL_VIEWPORT, viewport);
            var colorMask = stack.malloc(4);
            GL32C.glGetBooleanv(GL32C.GL_COLOR_WRITEMASK, colorMask);
            try {
                draw(sourceTexture, regionX, regionY, regionWidth, regionHeight, pixelBuffer);
            } finally {
                // This runs even if draw throws. Blend, scissor and cull are only re-enabled when
                // they were on, because draw() left them disabled.
                GlStateManager._pixelStore(GL32C.GL_PACK_ALIGNMENT, oldPackAlignment);
                GlStateManager._glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, 0);
                GlStateManager._glBindVertexArray(oldVertexArray);
                // Rebind on unit 0 before switching units back, because oldTexture was read while
                // unit 0 was active.
                GlStateManager._bindTexture(oldTexture);
                GlStateManager._activeTexture(oldActiveTexture);
                GlStateManager._glUseProgram(oldProgram);
                GlStateManager._colorMask(colorMask.get(0) != 0, colorMask.get(1) != 0, colorMask.get(2) != 0, colorMask.get(3) != 0);
                if (cull) GlStateManager._enableCull();
                if (scissor) GlStateManager._enableScissorTest();
                if (blend) GlStateManager._enableBlend();
                GlStateManager._viewport(viewport.get(0), viewport.get(1), viewport.get(2), viewport.get(3));
                // draw() bound GL_FRAMEBUFFER, replacing both targets, so each is put back on its
                // own.
                GlStateManager._glBindFramebuffer(GL32C.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
                GlStateManager._glBindFramebuffer(GL32C.GL_READ_FRAMEBUFFER, readFramebuffer);
            }
        }
    }

    private void draw(int sourceTexture, float regionX, float regionY, float regionWidth, float regionHeight,
            int pixelBuffer) {
        GlStateManager._glBindFramebuffer(GL32C.GL_FRAMEBUFFER, framebuffer);
        // The viewport gives one fragment per output byte across the luma, U and V planes.
        GlStateManager._viewport(0, 0, width, rows);
        // Every write-affecting flag is forced to a known state for the single draw.
        GlStateManager._disableBlend();
        GlStateManager._disableScissorTest();
        GlStateManager._disableCull();
        GlStateManager._colorMask(true, true, true, true);
        GlStateManager._glUseProgram(program);
        // The sampler reads unit 0, where the source is bound because convertInto made unit 0
        // active.
        GL32C.glUniform1i(sourceUniform, 0);
        GL32C.glUniform4f(regionUniform, regionX, regionY, regionWidth, regionHeight);
        // OutSize is the luma size, not width × rows. The shader derives where the U and V planes
        // start from it.
        GL32C.glUniform2i(outSizeUniform, width, height);

        // Integral coordinates and an exact extent are a 1:1 mapping on every row and column, so each source pixel is
        // read back unmoved instead of interpolated.
        boolean identity = regionWidth == width && regionHeight == height && regionX == Math.floor(regionX) && regionY == Math.floor(regionY);
        GL32C.glUniform1i(identityUniform, identity ? 1 : 0);
        GlStateManager._bindTexture(sourceTexture);
        GlStateManager._glBindVertexArray(vertexArray);
        // Three vertices come from gl_VertexID with an empty vertex array. The core profile still
        // needs a vertex array bound to draw.
        GL32C.glDrawArrays(GL32C.GL_TRIANGLES, 0, 3);

        // With the default pack alignment of 4, an even width such as 1366 would pad each row to
        // 1368 bytes and the read would outgrow frameBytes. An alignment of 1 keeps rows tightly
        // packed.
        GlStateManager._pixelStore(GL32C.GL_PACK_ALIGNMENT, 1);
        GlStateManager._glBindBuffer(GL32C.GL_PIXEL_PACK_BUFFER, pixelBuffer);
        // Writes at offset 0 of the bound pack buffer, which must hold at least frameBytes. The
        // call returns before the bytes land, so reading the buffer needs a sync first.
        GL32C.glReadPixels(0, 0, width, rows, GL32C.GL_RED, GL32C.GL_UNSIGNED_BYTE, 0L);
    }

    @Override
    public void close() {
        GL32C.glDeleteFramebuffers(framebuffer);
        GL32C.glDeleteTextures(texture);
        GL32C.glDeleteVertexArrays(vertexArray);
        GL32C.glDeleteProgram(program);
    }

    private static int compile(int type, String source) {
        int shader = GL32C.glCreateShader(type);
        GL32C.glShaderSource(shader, source);
        GL32C.glCompileShader(shader);
        if (GL32C.glGetShaderi(shader, GL32C.GL_COMPILE_STATUS) == 0) {
            var log = GL32C.glGetShaderInfoLog(shader);
            GL32C.glDeleteShader(shader);
            throw new IllegalStateException("YUV shader failed to compile: " + log);
        }
        return shader;
    }

    private static int link(int vertex, int fragment) {
        int program = GL32C.glCreateProgram();
        GL32C.glAttachShader(program, vertex);
        GL32C.glAttachShader(program, fragment);
        // Bind the single output explicitly to color attachment 0.
        GL32C.glBindFragDataLocation(program, 0, "fragColor");
        GL32C.glLinkProgram(program);
        // Attached shaders stay alive until the program is deleted, so they can be released on
        // both the success and failure paths.
        GL32C.glDeleteShader(vertex);
        GL32C.glDeleteShader(fragment);
        if (GL32C.glGetProgrami(program, GL32C.GL_LINK_STATUS) == 0) {
            var log = GL32C.glGetProgramInfoLog(program);
            GL32C.glDeleteProgram(program);
            throw new IllegalStateException("YUV shader failed to link: " + log);
        }
        return program;
    }

    // Three vertices straight from gl_VertexID form one full-screen triangle: no vertex buffer needed.
    private static final String VERTEX = """
            #version 150
            void main() {
                vec2 p = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
                gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
            }
            """;

    // BT.709 limited range. Each fragment computes one output byte from its linear index: luma first, then U, then V.
    // Source rows are flipped so output row 0 is the top of the image. In Identity mode each sample is a direct
    // texelFetch; otherwise the region is scaled to the output size with bilinear interpolation. Chroma averages the
    // 2×2 block of samples it covers.
    private static final String FRAGMENT = """
            #version 150
            uniform sampler2D Source;
            uniform vec4 Region;
            uniform ivec2 OutSize;
            uniform bool Identity;
            out vec4 fragColor;

            vec3 texel(ivec2 p) {
                ivec2 size = textureSize(Source, 0);
                p = clamp(p, ivec2(0), size - 1);
                return texelFetch(Source, ivec2(p.x, size.y - 1 - p.y), 0).rgb;
            }

            vec3 at(vec2 o) {
                if (Identity) return texel(ivec2(Region.xy) + ivec2(o));
                vec2 p = Region.xy + (o + 0.5) * Region.zw / vec2(OutSize) - 0.5;
                ivec2 i = ivec2(floor(p));
                vec2 f = p - vec2(i);
                return mix(mix(texel(i), texel(i + ivec2(1, 0)), f.x),
                           mix(texel(i + ivec2(0, 1)), texel(i + ivec2(1, 1)), f.x), f.y);
            }

            void main() {
                int w = OutSize.x;
                int h = OutSize.y;
                int index = int(gl_FragCoord.y) * w + int(gl_FragCoord.x);
                int lumaSize = w * h;
                float value;
                if (index < lumaSize) {
                    vec3 c = at(vec2(index % w, index / w));
                    value = 16.0 + 219.0 * dot(c, vec3(0.2126, 0.7152, 0.0722));
                } else {
                    int cw = w / 2;
                    int chromaSize = cw * (h / 2);
                    int j = index - lumaSize;
                    bool isV = j >= chromaSize;
                    if (isV) j -= chromaSize;
                    vec2 o = vec2(j % cw, j / cw) * 2.0;
                    vec3 c = (at(o) + at(o + vec2(1.0, 0.0)) + at(o + vec2(0.0, 1.0)) + at(o + vec2(1.0, 1.0))) * 0.25;
                    value = isV ? 128.0 + 224.0 * dot(c, vec3(0.5, -0.45415, -0.04585))
                                : 128.0 + 224.0 * dot(c, vec3(-0.11457, -0.38543, 0.5));
                }
                fragColor = vec4(value / 255.0, 0.0, 0.0, 1.0);
            }
            """;
}
