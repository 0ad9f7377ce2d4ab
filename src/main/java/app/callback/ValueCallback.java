package app.callback;

/**
 * Receives a stream of values, then completion or an error.
 */
public interface ValueCallback<T> {
    void onComplete();
    void onError(Throwable t);
    void onStart(Subscription subscription);
    void onValue(T t);
}
