// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.MutableComponent: only what NoMoreBook calls (see README, stubs/).
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/** Literal text or a translation key with arguments, followed by appended siblings. */
public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(Objects.requireNonNull(text, "text"), null, null, null);
    }

    static MutableComponent translatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, Objects.requireNonNull(key, "key"), fallback, args);
    }

    /** append: adds a sibling and returns this. */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(Objects.requireNonNull(sibling, "sibling"));
        return this;
    }

    boolean isPlainLiteral() {
        return text != null && siblings.isEmpty();
    }

    @Override
    public String getString() {
        StringBuilder builder = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) {
            builder.append(sibling.getString());
        }
        return builder.toString();
    }

    private String translate() {
        Language language = Language.getInstance();
        String template = fallback != null && !language.has(key) ? fallback : language.getOrDefault(key);
        try {
            return format(template);
        } catch (IllegalArgumentException e) {
            return template;
        }
    }

    /** Fills %s and %n$s with the arguments and turns %% into %, as the translation table does. */
    private String format(String template) {
        StringBuilder builder = new StringBuilder();
        Matcher matcher = FORMAT.matcher(template);
        int next = 0;
        int end = 0;
        while (matcher.find(end)) {
            builder.append(template, end, matcher.start());
            end = matcher.end();
            String type = matcher.group(2);
            if ("%".equals(type) && matcher.group(1) == null) {
                builder.append('%');
                continue;
            }
            if (!"s".equals(type)) {
                throw new IllegalArgumentException("Unsupported format: '" + matcher.group() + "'");
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                throw new IllegalArgumentException("Invalid index " + index + " in '" + template + "'");
            }
            Object arg = args[index];
            builder.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
        }
        // A % that the pattern does not match, as in "50% of %s", is copied as it stands here,
        // whereas Minecraft's TranslatableContents rejects it and shows the raw template unfilled.
        builder.append(template.substring(end));
        return builder.toString();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MutableComponent that
                && Objects.equals(text, that.text) && Objects.equals(key, that.key)
                && Objects.equals(fallback, that.fallback) && Arrays.equals(args, that.args)
                && siblings.equals(that.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, fallback, Arrays.hashCode(args), siblings);
    }
}
