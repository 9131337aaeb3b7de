package com.im.kernel.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the welcome-text and assistant-question requests off the main thread, one at a time.
 */
public class ChatWelcomeViewTheadUtils {
    private static ChatWelcomeViewTheadUtils instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized ChatWelcomeViewTheadUtils getInstance() {
        if (instance == null) {
            instance = new ChatWelcomeViewTheadUtils();
        }
        return instance;
    }

    public void startThead(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }
}
