/*
 * Replaces delimited tags in a string, such as %name% with the default % delimiter, with text
 * produced by TagParser subclasses that are looked up by the full tag text. Subclasses implement
 * registerParsers, which the constructor calls once the parser map and delimiter exist, and they
 * may override getTagDelimiter.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TemplateProcessor {
    private static final String TAG = "fpd";
    private Context context;
    private String delimiter;
    private HashMap<String, Class<? extends TagParser>> parsers;

    protected abstract void registerParsers();

    public TemplateProcessor(Context context) {
        this.context = context.getApplicationContext();
        this.parsers = new HashMap();
        // getTagDelimiter runs inside the base constructor, before subclass fields are
        // initialised, so an override cannot rely on them.
        this.delimiter = getTagDelimiter();
        registerParsers();
    }

    public String render(String input, @Nullable Bundle data) {
        return replaceTags(input, data);
    }

    /**
     * The delimiter is compiled as a regex, so regex metacharacters in it are not matched
     * literally. Matching is lazy: in "%a% and %b%" the tags are %a% and %b%. Replacements are
     * collected first and applied afterwards, and each one replaces every occurrence of its tag.
     * Tags without a parser stay unchanged.
     */
    private String replaceTags(String str, @Nullable Bundle args) {
        Matcher matcher = Pattern.compile(this.delimiter + ".*?" + this.delimiter).matcher(str);
        Map<String, String> replacements = new HashMap();
        while (matcher.find()) {
            String tag = str.substring(matcher.start(), matcher.end());
            Log.d(TAG, "Processing tag " + tag + " in in string " + str + ".");
            TagParser parser = findParser(tag);
            if (parser != null) {
                replacements.put(tag, parser.parse(this.context, args));
            } else {
                Log.d(TAG, "WARNING: parser not found for tag " + tag + ".");
            }
        }
        for (String tag : replacements.keySet()) {
            str = str.replace(tag, (CharSequence) replacements.get(tag));
        }
        return str;
    }

    /**
     * Creates a new parser instance per tag through its public no-argument constructor. An
     * unregistered tag, whose class lookup is null, or a failing constructor yields null.
     */
    private TagParser findParser(String tag) {
        Class<? extends TagParser> clazz = (Class) this.parsers.get(tag);
        try {
            return (TagParser) clazz.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    protected String getTagDelimiter() {
        return "%";
    }
}
