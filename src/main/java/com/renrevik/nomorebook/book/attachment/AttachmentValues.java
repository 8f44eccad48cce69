package com.renrevik.nomorebook.book.attachment;

import com.renrevik.nomorebook.book.domain.BookSource;
import com.renrevik.nomorebook.book.domain.DomainValues;
import com.renrevik.nomorebook.book.sync.BookLibrarySyncPayloadCodec;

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
     * Reads the serializedName written by BookLibraryAttachmentTypes as the sync codec does: blank
     * or unknown names give the default source.
     */
    static BookSource parseSource(String serializedName) {
        return BookLibrarySyncPayloadCodec.parseSource(serializedName);
    }

    /**
     * Reads the ISO-8601 text of Instant.toString as the sync codec does: blank or unparsable text
     * gives EPOCH.
     */
    static Instant parseInstant(String serializedValue) {
        return BookLibrarySyncPayloadCodec.parseInstant(serializedValue);
    }

    static Map<String, Object> immutableLinkedMap(Object... keysAndValues) {
        return DomainValues.immutableLinkedMap(keysAndValues);
    }
}
