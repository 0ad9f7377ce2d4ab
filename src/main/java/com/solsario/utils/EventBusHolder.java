/*
 * Lazily caches the default EventBus and returns that same instance on every call.
 */
package com.solsario.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusHolder {
  private static EventBus bus;

  public static EventBus getBus() {
    if (bus == null)
      bus = EventBus.getDefault();
    return bus;
  }
}
