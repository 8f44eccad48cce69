package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.book.domain.DomainValues;

import java.time.DateTimeException;
import java.time.Instant;
import java.util.Map;

/**
 * Normalization shared by the attachment records. Text goes through DomainValues, so source|bookId
 * keys built here and in the domain records match.
 */
final class AttachmentValues {
    private AttachmentValues() {
    }

    static String requireText(String value, String name) {
        return DomainValues.requireText(value, name);
    }

    static String defaultText(String value, String fallback) {
        return DomainValues.defaultText(value, fallback);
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

    static Map<String, Object> immutableLinkedMap(Object... keysAndValues) {
        return DomainValues.immutableLinkedMap(keysAndValues);
    }
}
