/*
 * Builds the benchmark report in memory as named markdown sections and rewrites the whole file
 * after every addition. micro and section format a section body and pass it to put, which stores
 * it under its key, logs it and calls write. write builds a header with the current time, JVM, OS,
 * core count and maximum heap, then replaces report.md. Sections keep the order in which their
 * keys were first added, and reusing a key replaces that section in place. fmt picks the number of
 * decimals from the size of the value.
 */
package com.lowdragmc.lowdraglib2.test.syncdata.bench;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.Platform;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The benchmark reporting: one markdown report in the game dir's {@code ldlib2-syncbench/}, one
 * section per bench, rewritten as it grows; every section is also logged.
 */
public final class SyncBenchReport {
    /**
     * Static and unsynchronized, shared by every caller for the life of the process; insertion
     * order is the order the sections appear in the file.
     */
    private static final Map<String, String> SECTIONS = new LinkedHashMap<>();

    private SyncBenchReport() {
    }

    /**
     * One micro-table row: one profile in one state, each number per holder per period.
     */
    public record MicroRow(
        String profile,
        String fields,
        boolean active,
        double nsPerHolder,
        double nsMin,
        double nsMax,
        double allocPerHolder,
        double packetsPerHolder,
        double bytesPerPacket,
        double persistNoticesPerHolder,
        double initMicrosPerHolder
    ) {
    }

    /**
     * The micro table: per-period cost and allocation per holder, one profile per row.
     */
    public static void micro(int holders, List<MicroRow> rows) {
        var out = new StringBuilder();
        out.append("## Micro: one sync period per holder, run inline on the server thread\n\n")
            .append(holders).append(" holders per profile; each row is the median of the measured rounds. ")
            .append("Idle = nothing changes, so the cost is pure change detection. ")
            .append("Active = one field changes every period (the change itself is inside the timing), ")
            .append("so the cost adds encoding the packet and handing it to the chunk's watchers.\n\n")
            .append("| profile | fields | state | ns / holder / period | (min-max) | alloc B / holder / period | ")
            .append("packets / holder / period | data B / packet | persist notices / holder / period | ")
            .append("init us / holder | ms / period @10k holders |\n")
            .append("|---|---|---|---:|---:|---:|---:|---:|---:|---:|---:|\n");
        // The last column projects nsPerHolder to milliseconds per period at 10,000 holders: 250
        // ns gives 250 × 10,000 / 1,000,000 = 2.5 ms.
        for (var row : rows) {
            out.append("| ").append(row.profile)
                .append(" | ").append(row.fields)
                .append(" | ").append(row.active ? "active" : "idle")
                .append(" | ").append(fmt(row.nsPerHolder))
                .append(" | ").append(fmt(row.nsMin)).append("-").append(fmt(row.nsMax))
                .append(" | ").append(fmt(row.allocPerHolder))
                .append(" | ").append(fmt(row.packetsPerHolder))
                .append(" | ").append(fmt(row.bytesPerPacket))
                .append(" | ").append(fmt(row.persistNoticesPerHolder))
                .append(" | ").append(fmt(row.initMicrosPerHolder))
                .append(" | ").append(fmt(row.nsPerHolder * 10_000 / 1_000_000))
                .append(" |\n");
        }
        // The key is always "micro", so a second call replaces the earlier table instead of adding
        // another one.
        put("micro", out.toString());
    }

    /**
     * Each line becomes one bullet under a level-two heading; an empty list gives a heading with
     * no bullets.
     */
    public static void section(String key, String title, List<String> lines) {
        var out = new StringBuilder("## ").append(title).append("\n\n");
        for (var line : lines) {
            out.append("- ").append(line).append('\n');
        }
        put(key, out.toString());
    }

    private static void put(String key, String body) {
        // The map is updated before logging and writing, so the file written next includes this
        // section.
        SECTIONS.put(key, body);
        LDLib2.LOGGER.info("[syncbench]\n{}", body);
        write();
    }

    /**
     * The header is rebuilt on every write, so its date shows the most recent rewrite, not the
     * start of the run.
     */
    private static void write() {
        var runtime = Runtime.getRuntime();
        var header = new ArrayList<String>();
        header.add("# LDLib2 sync benchmark");
        header.add("");
        header.add("- date: " + LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        header.add("- java: " + System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));
        header.add("- os: " + System.getProperty("os.name") + ", " + runtime.availableProcessors() + " cores, max heap " + runtime.maxMemory() / (1024 * 1024) + " MB");
        header.add("");
        // Resolves to ldlib2-syncbench/report.md under the game directory.
        Path path = Platform.getGamePath().resolve("ldlib2-syncbench").resolve("report.md");
        try {
            // Creates the folder on first use; an existing folder is not an error.
            Files.createDirectories(path.getParent());
            // Replaces any earlier file content; sections are joined with a newline, and each body
            // already ends with one.
            Files.writeString(path, String.join("\n", header) + "\n" + String.join("\n", SECTIONS.values()));
        } catch (IOException e) {
            // A failed write is only logged; the sections stay in memory, and the next put writes
            // the full file again.
            LDLib2.LOGGER.error("Failed to write the sync benchmark report to {}", path, e);
        }
    }

    public static String fmt(double value) {
        // Zero prints as "0" rather than "0.000".
        if (value == 0) return "0";
        // Three bands by absolute size: 1234.5 gives "1235", 12.34 gives "12.3", and 0.01234 gives
        // "0.012"; Locale.ROOT keeps the decimal separator a dot.
        if (Math.abs(value) >= 100) return String.format(Locale.ROOT, "%.0f", value);
        if (Math.abs(value) >= 1) return String.format(Locale.ROOT, "%.1f", value);
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
