package com.lowdragmc.lowdraglib2.uitest;

import com.lowdragmc.lowdraglib2.gui.ui.ModularUI;
import com.lowdragmc.lowdraglib2.gui.ui.UIElement;
import com.lowdragmc.lowdraglib2.gui.ui.window.ModularUIWindow;
import com.lowdragmc.lowdraglib2.uitest.input.InputDriver;
import com.lowdragmc.lowdraglib2.uitest.record.Pacing;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * What the steps, checks and factories of one scenario run see: the game, the open UI and its
 * elements, the input driver, values kept across steps, and soft checks.
 */
public final class TestContext {
    final String scenario;
    final InputDriver driver;
    private final Path outDir;
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());
    @Nullable
    private ServerContext serverContext;
    /** An MP client's own player; the game's otherwise. */
    @Nullable
    private LocalPlayer clientPlayer;
    /** The group path of the running step, for reports. */
    volatile String path = "";

    TestContext(String scenario, InputDriver driver, Path outDir) {
        this.scenario = scenario;
        this.driver = driver;
        this.outDir = outDir;
    }

    /** An MP runner's client: no window to drive; its player, and through it its level, are its own. */
    public TestContext(String scenario, LocalPlayer player, ServerContext serverContext) {
        this(scenario, new InputDriver(null, new Pacing(0)), null);
        this.clientPlayer = player;
        this.serverContext = serverContext;
    }

    public Minecraft mc() {
        return Minecraft.m_91087_();
    }

    @Nullable
    public LocalPlayer player() {
        return clientPlayer != null ? clientPlayer : mc().f_91074_;
    }

    /** The block entity at {@code pos} in the client player's level when it is a {@code type}, else null. */
    @Nullable
    public <T> T clientBlockEntity(BlockPos pos, Class<T> type) {
        var level = player() == null ? null : player().m_9236_();
        var blockEntity = level == null ? null : level.m_7702_(pos);
        return type.isInstance(blockEntity) ? type.cast(blockEntity) : null;
    }

    public LocalPlayer requirePlayer() {
        require("a player is in the world", player() != null);
        return player();
    }

    public MinecraftServer requireServer() {
        var server = mc().m_91092_();
        require("the integrated server runs", server != null);
        return server;
    }

    /** The UI of the open screen; throws when none is open. */
    public ModularUI requireUI() {
        var screen = mc().f_91080_;
        var ui = screen == null ? null : ModularUI.of(screen);
        if (ui == null) throw new AssertionError("no ModularUI is open");
        return ui;
    }

    /** The first element matching the selector; throws when none does. */
    public ElementHandle el(String selector) {
        return all(selector).stream().findFirst().orElseThrow(() -> new AssertionError("no element matches " + selector));
    }

    public List<ElementHandle> all(String selector) {
        return requireUI().ui.rootElement.select(selector).map(ElementHandle::new).toList();
    }

    public int count(String selector) {
        return all(selector).size();
    }

    /** Every element of the open UI, its root included. */
    public Query query() {
        var elements = new ArrayList<UIElement>();
        collect(requireUI().ui.rootElement, elements);
        return new Query(elements);
    }

    private static void collect(UIElement element, List<UIElement> into) {
        into.add(element);
        for (var child : element.getChildren()) collect(child, into);
    }

    public void put(String key, @Nullable Object value) {
        values.put(key, value);
    }

    @Nullable
    public Object get(String key) {
        return values.get(key);
    }

    /** A soft check: recorded, and the run goes on either way. */
    public void check(String description, boolean ok) {
        UITestRunner.report(this, description, ok ? null : "was false");
    }

    public void check(String description, boolean ok, Object expected, Object actual) {
        UITestRunner.report(this, description, ok ? null : "expected " + expected + ", got " + actual);
    }

    /** A hard precondition: fails the running step (and ends its group) when not met. */
    public void require(String description, boolean ok) {
        if (!ok) throw new AssertionError("required: " + description);
    }

    public void log(String message) {
        System.out.println("  [" + scenario + "] " + message);
    }

    /** Writes a text artifact beside the scenario's screenshots. */
    public void attach(String name, String content) {
        try {
            var file = Files.createDirectories(dir()).resolve(name + ".txt");
            Files.writeString(file, content);
            log("attached " + file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The driver of the game window's pointer and keyboard. */
    public InputDriver input() {
        return driver;
    }

    /** The driver of an OS window's pointer and keyboard. */
    public InputDriver input(ModularUIWindow window) {
        return driver.forWindow(window);
    }

    /** Where the runner's artifacts go: {@code <game>/ldlib2-uitest}. */
    public Path outDir() {
        return outDir;
    }

    /** The runner, for its settings. */
    public UITestRunner runner() {
        return UITestRunner.RUNNER;
    }

    /** This scenario's own artifact folder. */
    Path dir() {
        return outDir.resolve(scenario);
    }

    synchronized ServerContext serverContext() {
        if (serverContext == null) serverContext = new ServerContext(requireServer(), Map.of());
        return serverContext;
    }
}
