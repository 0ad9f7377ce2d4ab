/*
 * Callback interface for a reactive stream's subscription, values, error and completion.
 */
package app.callback;

import org.reactivestreams.Subscription;

public interface ValueCallback<T> {
    void onComplete();
    void onError(Throwable t);
    void onStart(Subscription subscription);
    void onValue(T t);
}
