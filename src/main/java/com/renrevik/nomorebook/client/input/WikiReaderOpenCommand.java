/*
 * Decides what happens when a wiki-reader opening is requested. execute takes a session result
 * from a supplier and sends an empty-library message when there is nothing to show. Otherwise it
 * hands the result to a screen opener and reports which kind of screen opened. createDefault wires
 * these three parts to the global client library cache, the client's screen switching and an
 * in-game message, while the two callback interfaces let other wiring replace them.
 */
package com.renrevik.nomorebook.client.input;

import com.renrevik.nomorebook.client.library.ClientBookLibraryCache;
import com.renrevik.nomorebook.client.library.WikiReaderSessionFactory;
import com.renrevik.nomorebook.client.library.WikiReaderSessionResult;
import com.renrevik.nomorebook.client.library.WikiReaderSessionStatus;
import com.renrevik.nomorebook.client.screen.WikiReaderScreen;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class WikiReaderOpenCommand {
    static final String EMPTY_LIBRARY_MESSAGE_KEY = "message.nomorebook.wiki_reader.empty_library";

    private final Supplier<WikiReaderSessionResult> sessionSource;
    private final ScreenOpener screenOpener;
    private final FeedbackSink feedbackSink;

    public WikiReaderOpenCommand(
        Supplier<WikiReaderSessionResult> sessionSource,
        ScreenOpener screenOpener,
        FeedbackSink feedbackSink
    ) {
        this.sessionSource = Objects.requireNonNull(sessionSource, "sessionSource");
        this.screenOpener = Objects.requireNonNull(screenOpener, "screenOpener");
        this.feedbackSink = Objects.requireNonNull(feedbackSink, "feedbackSink");
    }

    /**
     * The factory is built once, but factory::build runs on every execute, so each opening reads
     * the cache as it is at that moment.
     */
    public static WikiReaderOpenCommand createDefault() {
        WikiReaderSessionFactory factory = new WikiReaderSessionFactory(ClientBookLibraryCache.global());
        return new WikiReaderOpenCommand(
            factory::build,
            sessionResult -> {
                Minecraft minecraft = Minecraft.m_91087_();
                // When the client instance is null, the screen request is dropped without any
                // message.
                if (minecraft != null) {
                    minecraft.m_91152_(new WikiReaderScreen(sessionResult));
                }
            },
            message -> {
                Minecraft minecraft = Minecraft.m_91087_();
                // Feedback needs both the client and f_91074_; when either is null, the message is
                // dropped.
                if (minecraft != null && minecraft.f_91074_ != null) {
                    minecraft.f_91074_.m_5661_(message, true);
                }
            }
        );
    }

    /**
     * Pulls a fresh session result on each call. A null result or an empty library sends a message
     * and opens nothing; any other status opens a screen and is reported as a result.
     */
    public WikiReaderOpenResult execute() {
        WikiReaderSessionResult sessionResult = sessionSource.get();
        // A null result is treated like an empty library: the message is sent and no screen opens.
        if (sessionResult == null || sessionResult.status() == WikiReaderSessionStatus.EMPTY_LIBRARY) {
            feedbackSink.send(Component.m_237115_(EMPTY_LIBRARY_MESSAGE_KEY));
            return WikiReaderOpenResult.EMPTY_LIBRARY_PROMPTED;
        }

        // The screen opens for every remaining status, so missing-resource and content-error
        // states are reported through the screen rather than the feedback message.
        screenOpener.open(sessionResult);
        return switch (sessionResult.status()) {
            case READY -> WikiReaderOpenResult.OPENED_READY_SCREEN;
            case RESOURCE_MISSING -> WikiReaderOpenResult.OPENED_RESOURCE_MISSING_SCREEN;
            case CONTENT_ERRORED -> WikiReaderOpenResult.OPENED_CONTENT_ERROR_SCREEN;
            // This case is needed so the switch expression covers every constant; the earlier
            // return already handles this status.
            case EMPTY_LIBRARY -> WikiReaderOpenResult.EMPTY_LIBRARY_PROMPTED;
        };
    }

    /**
     * Receives every session result whose status is not EMPTY_LIBRARY.
     */
    @FunctionalInterface
    public interface ScreenOpener {
        void open(WikiReaderSessionResult sessionResult);
    }

    @FunctionalInterface
    public interface FeedbackSink {
        void send(Component message);
    }
}
