package com.velvitra.stash;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

public class ResourceIdsTest {

    /** Every resource id the code writes as a number (0x7f…… or 21……) is one that aapt's R holds. */
    @Test
    public void everyNumericResourceIdInTheCodeResolves() throws Exception {
        Set<Integer> ids = new TreeSet<>();
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                if (field.getType() == int.class) ids.add(field.getInt(null));
            }
        }
        Pattern literal = Pattern.compile("\\b(0x7f[0-9a-fA-F]{6}|21[0-9]{8})\\b");
        Set<String> missing = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher m = literal.matcher(read(file));
                while (m.find()) {
                    String s = m.group(1);
                    long id = s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
                    if (id >> 24 == 0x7f && !ids.contains((int) id)) missing.add(s + " in " + file.getFileName());
                }
            }
        }
        assertEquals(new TreeSet<String>(), missing);
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), "UTF-8");
    }
}
