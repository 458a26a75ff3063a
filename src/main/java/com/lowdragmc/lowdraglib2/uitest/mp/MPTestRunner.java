package com.lowdragmc.lowdraglib2.uitest.mp;

import com.lowdragmc.lowdraglib2.networking.LDLNetworking;
import com.lowdragmc.lowdraglib2.registry.LDLRegistry;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ServerContext;
import com.lowdragmc.lowdraglib2.uitest.TestContext;
import com.lowdragmc.lowdraglib2.uitest.UITestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

/**
 * Boots the mod on a dedicated server as the loader does and runs the MP scenarios that
 * {@code -Dldlib2.mptest=} names (registered names, tags or {@code all}, comma separated; all when
 * unset), in name order. A client connects the first time a scenario names it and stays for the
 * rest of the run, with its own thread, level and player; what the server sends it arrives as bytes
 * and goes to the mod's handlers there. Every failed step and check is printed as
 * {@code FAILED <scenario> > <step> [<client>] > <check>: <message>}; the run ends with
 * {@code N passed, N failed}, exit status 1 on a failure.
 */
public final class MPTestRunner {
    private static final long TIMEOUT_MS = 10_000;

    /** One named client: its thread, its player (in its own level) and that player on the server. */
    record Client(String name, ExecutorService thread, LocalPlayer player, ServerPlayer serverPlayer) {}

    private record Selected(MPScenario scenario, MPScenarioOptions options) {}

    /** A failure already reported. */
    private static final class Reported extends RuntimeException {}

    private MPTestRunner() {}

    public static void main(String[] args) {
        try {
            ModLoader.load(Dist.DEDICATED_SERVER);
            var server = new DedicatedServer();
            server.start();
            var known = new TreeMap<String, Selected>();
            for (var entry : LDLRegistry.entries("ldlib2:mp_scenario")) {
                var selected = new Selected((MPScenario) entry.type().getDeclaredConstructor().newInstance(), new MPScenarioOptions());
                selected.scenario().configure(selected.options());
                known.put(entry.name(), selected);
            }
            var chosen = UITestRunner.choose(System.getProperty("ldlib2.mptest", "all"), known, s -> s.options().tags, "MP scenario");
            var clients = new HashMap<String, Client>();
            chosen.forEach((name, selected) -> run(name, selected, server, clients));
        } catch (Throwable t) {
            UITestRunner.report("the MP test run", UITestRunner.message(t));
        }
        UITestRunner.finish();
    }

    private static void run(String name, Selected selected, DedicatedServer server, Map<String, Client> connected) {
        System.out.println("== " + name);
        var clients = selected.options().clients.stream().map(n -> connected.computeIfAbsent(n, k -> connect(k, server))).toList();
        var players = new LinkedHashMap<String, ServerPlayer>();
        clients.forEach(c -> players.put(c.name(), c.serverPlayer()));
        var run = new Run(name, server, new ServerContext(server, players), clients);
        var builder = new MPScenarioBuilder();
        try {
            selected.scenario().define(builder);
            for (var node : builder.steps) {
                if (!run.step(node)) break;
            }
        } catch (Throwable t) {
            UITestRunner.report(name + " > define", UITestRunner.message(t));
        }
        for (var node : builder.teardowns) run.step(node);
    }

    /** A client with no window: its packets are handled on its thread, payloads by the mod's channel. */
    private static Client connect(String name, DedicatedServer server) {
        var thread = Executors.newSingleThreadExecutor(task -> {
            var t = new Thread(task, "Client " + name);
            t.setDaemon(true);
            return t;
        });
        var level = new ClientLevel();
        var player = new LocalPlayer(null, level);
        var connection = new Connection(new ClientPacketListener(level, packet -> LDLNetworking.CHANNEL.handle(packet, () -> player)), thread);
        return new Client(name, thread, player, CompletableFuture.supplyAsync(() -> server.placeNewPlayer(connection), server).join());
    }

    /** One scenario's run: its server, its clients and their contexts. */
    static final class Run {
        final String name;
        final MinecraftServer server;
        final ServerContext serverContext;
        final List<Client> clients;
        private final Map<Client, TestContext> contexts = new HashMap<>();

        Run(String name, MinecraftServer server, ServerContext serverContext, List<Client> clients) {
            this.name = name;
            this.server = server;
            this.serverContext = serverContext;
            this.clients = clients;
        }

        boolean step(MPScenarioBuilder.Node node) {
            try {
                node.step().run(this);
                return true;
            } catch (Reported reported) {
                return false;
            } catch (Throwable t) {
                UITestRunner.report(name + " > " + node.desc(), UITestRunner.message(t));
                return false;
            }
        }

        Client client(String name) {
            return clients.stream().filter(c -> c.name().equals(name)).findFirst()
                    .orElseThrow(() -> new AssertionError("the scenario has no client " + name));
        }

        private TestContext context(Client client) {
            return contexts.computeIfAbsent(client, c -> new TestContext(name, c.player(), serverContext));
        }

        <T> T onServer(Function<ServerContext, T> task) {
            return CompletableFuture.supplyAsync(() -> task.apply(serverContext), server).join();
        }

        void onClient(String desc, Client client, Consumer<ScenarioBuilder> body) {
            if (!UITestRunner.runOn(client.thread(), context(client), desc + " [" + client.name() + "]", body)) throw new Reported();
        }

        /** Waits until the client's description equals the server's, comparing every 50 ms. */
        void sync(String desc, Client client, Function<ServerContext, String> onServer, Function<TestContext, String> onClient) throws InterruptedException {
            var ctx = context(client);
            var check = name + " > " + desc + " [" + client.name() + "]";
            for (long start = System.nanoTime(); ; Thread.sleep(50)) {
                var expected = onServer(onServer);
                var actual = CompletableFuture.supplyAsync(() -> onClient.apply(ctx), client.thread()).join();
                if (expected.equals(actual)) break;
                if (System.nanoTime() - start > TIMEOUT_MS * 1_000_000L) {
                    UITestRunner.report(check, "timed out after " + TIMEOUT_MS + " ms: the server has " + expected + "; the client has " + actual);
                    throw new Reported();
                }
            }
            UITestRunner.report(check, null);
        }

        void waitOnServer(String desc, Predicate<ServerContext> condition) throws InterruptedException {
            for (long start = System.nanoTime(); !onServer(condition::test); awaitTicks(1)) {
                if (System.nanoTime() - start > TIMEOUT_MS * 1_000_000L) {
                    UITestRunner.report(name + " > " + desc, "timed out after " + TIMEOUT_MS + " ms");
                    throw new Reported();
                }
            }
            UITestRunner.report(name + " > " + desc, null);
        }

        void awaitTicks(int ticks) throws InterruptedException {
            int end = server.m_129921_() + ticks;
            while (server.m_129921_() < end) Thread.sleep(5);
        }
    }
}
