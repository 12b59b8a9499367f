package com.velvitra.stash;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

public class ResourceIdsTest {

    /**
     * Every resource id the code writes as a number (0x7f…… or 21……) is pinned in res/values/public*.xml:
     * an id aapt hands out by itself may fall on any other resource.
     */
    @Test
    public void everyNumericResourceIdInTheCodeIsPinned() throws Exception {
        Set<Long> pinned = new TreeSet<>();
        // Only ids written as 0x7f plus six hex digits, in files whose names start with public,
        // count as pinned.
        Matcher pin = Pattern.compile("id=\"0x(7f[0-9a-fA-F]{6})\"").matcher(read(files("src/main/res/values", "public")));
        while (pin.find()) pinned.add(Long.parseLong(pin.group(1), 16));
        Set<String> missing = new TreeSet<>();
        // Decimal ids of the 0x7f package run from 2130706432 to 2147483647, so they are all ten
        // digits and start with 21.
        Pattern literal = Pattern.compile("\\b(0x7f[0-9a-fA-F]{6}|21[0-9]{8})\\b");
        for (Path file : files("src/main/java", "")) {
            Matcher m = literal.matcher(read(List.of(file)));
            while (m.find()) {
                String s = m.group(1);
                long id = s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
                // Drops decimal matches outside the package: for example, 2100000000 >> 24 is
                // 0x7d.
                if (id >> 24 == 0x7f && !pinned.contains(id)) missing.add(s + " in " + file.getFileName());
            }
        }
        assertEquals(new TreeSet<String>(), missing);
    }

    private static List<Path> files(String dir, String prefix) throws IOException {
        try (Stream<Path> all = Files.walk(Paths.get(dir))) {
            // An empty prefix takes every regular file under the directory.
            return all.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().startsWith(prefix))
                    .collect(Collectors.toList());
        }
    }

    private static String read(List<Path> files) throws IOException {
        StringBuilder text = new StringBuilder();
        for (Path file : files) text.append(new String(Files.readAllBytes(file), "UTF-8"));
        return text.toString();
    }
}
