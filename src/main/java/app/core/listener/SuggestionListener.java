package app.core.listener;

/**
 * SuggestionTask calls onStart, then onResult once, on the UI thread.
 */
public interface SuggestionListener {
    void onStart();

    /** The server's status: "1" when the suggestion was stored. */
    void onResult(String result);
}
