package com.lowdragmc.lowdraglib2.uitest.mp;

import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ServerContext;
import com.lowdragmc.lowdraglib2.uitest.TestContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * The steps of an MP scenario, in order: server steps on the server thread, client bodies on their
 * clients through the {@link ScenarioBuilder} verbs. Syncs and server waits are checks. A failed
 * step ends the scenario; the server teardowns then run in the order declared.
 */
public final class MPScenarioBuilder {
    /** What a step does, on the runner thread; a throw fails it. */
    interface Step {
        void run(MPTestRunner.Run run) throws Exception;
    }

    record Node(String desc, Step step) {}

    final List<Node> steps = new ArrayList<>(), teardowns = new ArrayList<>();

    private MPScenarioBuilder add(String desc, Step step) {
        steps.add(new Node(desc, step));
        return this;
    }

    public MPScenarioBuilder server(String desc, Consumer<ServerContext> body) {
        return add(desc, run -> run.onServer(sc -> {
            body.accept(sc);
            return null;
        }));
    }

    /** Waits until every client's description equals the server's. */
    public MPScenarioBuilder syncAll(String desc, Function<ServerContext, String> server, Function<TestContext, String> client) {
        return add(desc, run -> {
            for (var c : run.clients) run.sync(desc, c, server, client);
        });
    }

    public MPScenarioBuilder sync(String desc, String client, Function<ServerContext, String> server, Function<TestContext, String> onClient) {
        return add(desc, run -> run.sync(desc, run.client(client), server, onClient));
    }

    /** Runs the body on each client in turn. */
    public MPScenarioBuilder allClients(String desc, Consumer<ScenarioBuilder> body) {
        return add(desc, run -> {
            for (var c : run.clients) run.onClient(desc, c, body);
        });
    }

    public MPScenarioBuilder client(String client, String desc, Consumer<ScenarioBuilder> body) {
        return add(desc, run -> run.onClient(desc, run.client(client), body));
    }

    public MPScenarioBuilder serverSettle(int ticks) {
        return add(ticks + " server ticks", run -> run.awaitTicks(ticks));
    }

    /** Tests the condition on the server thread once a tick until it holds. */
    public MPScenarioBuilder serverWaitUntil(String desc, Predicate<ServerContext> condition) {
        return add(desc, run -> run.waitOnServer(desc, condition));
    }

    public MPScenarioBuilder teardownServer(String desc, Consumer<ServerContext> body) {
        teardowns.add(new Node(desc, run -> run.onServer(sc -> {
            body.accept(sc);
            return null;
        })));
        return this;
    }
}
