/*
 * One no-argument callback, onComplete, used to tell a listener that a step has completed.
 */
package app.core.listeners;

public interface ConsentCallback {
    void onComplete();
}
