package com.lowdragmc.lowdraglib2.uitest.record;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** A take's caption tracks: per language, the captions in video seconds, written out as WebVTT. */
final class Captions {
    private record Mark(double at, String text) {}

    private final Map<String, List<Mark>> tracks = new LinkedHashMap<>();

    /** Starts a cue at {@code seconds}, ending the language's running one; empty text only ends it. */
    void caption(String language, String text, double seconds) {
        if (text.isEmpty() && !tracks.containsKey(language)) return;
        tracks.computeIfAbsent(language, l -> new ArrayList<>()).add(new Mark(seconds, text));
    }

    /** The WebVTT text of each language that got captions; a cue still running ends at {@code endSeconds}. */
    Map<String, String> toVtt(double endSeconds) {
        var out = new LinkedHashMap<String, String>();
        tracks.forEach((language, marks) -> {
            var vtt = new StringBuilder("WEBVTT\n");
            for (int i = 0; i < marks.size(); i++) {
                var mark = marks.get(i);
                double end = i + 1 < marks.size() ? marks.get(i + 1).at : endSeconds;
                if (mark.text.isEmpty() || end <= mark.at) continue;
                vtt.append('\n').append(time(mark.at)).append(" --> ").append(time(end)).append('\n').append(mark.text).append('\n');
            }
            out.put(language, vtt.toString());
        });
        return out;
    }

    private static String time(double seconds) {
        long ms = Math.round(seconds * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
    }
}
