package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookSource;

import java.time.DateTimeException;
import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Normalization shared by the attachment records. requireText trims the same way as
 * DomainValues.requireText, so source|bookId keys built on both sides match.
 */
final class AttachmentValues {
    private AttachmentValues() {
    }

    static String requireText(String value, String name) {
        String trimmed = Objects.requireNonNull(value, name).trim();
        if (trimmed.isEmpty()) {
            throw new IllegalArgumentException(name + " must not be blank");
        }
        return trimmed;
    }

    static String defaultText(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    static BookSource defaultSource(BookSource source) {
        return source == null ? BookSource.defaultSource() : source;
    }

    static Instant defaultInstant(Instant instant) {
        return instant == null ? Instant.EPOCH : instant;
    }

    /**
     * Reads the serializedName written by BookLibraryAttachmentTypes; blank or unknown names give
     * the default source, as the sync codec does.
     */
    static BookSource parseSource(String serializedName) {
        if (serializedName != null) {
            for (BookSource candidate : BookSource.values()) {
                if (candidate.serializedName().equals(serializedName)) {
                    return candidate;
                }
            }
        }
        return BookSource.defaultSource();
    }

    /**
     * Reads the ISO-8601 text of Instant.toString; blank or unparsable text gives EPOCH.
     */
    static Instant parseInstant(String serializedValue) {
        if (serializedValue == null || serializedValue.isBlank()) {
            return Instant.EPOCH;
        }
        try {
            return Instant.parse(serializedValue.trim());
        } catch (DateTimeException ignored) {
            return Instant.EPOCH;
        }
    }

    /**
     * Takes alternating keys and values and keeps them in the order given.
     */
    static Map<String, Object> immutableLinkedMap(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int index = 0; index + 1 < keysAndValues.length; index += 2) {
            map.put((String) keysAndValues[index], keysAndValues[index + 1]);
        }
        return Collections.unmodifiableMap(map);
    }
}
