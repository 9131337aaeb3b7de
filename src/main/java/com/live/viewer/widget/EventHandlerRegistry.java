/*
 * Keeps one lazily created registry holding a list of EventHandler objects: register rejects null
 * and duplicate entries, and unregister removes an entry if it is present.
 */
package com.live.viewer.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * Event registry
 */
public class EventHandlerRegistry {

	static volatile EventHandlerRegistry instance = null;

	/**
	 * The volatile field lets the unlocked first check see a fully built instance, and the locked
	 * second check stops two threads from both creating one.
	 */
	public static EventHandlerRegistry getInstance() {
		if (instance == null) {
			synchronized (EventHandlerRegistry.class) {
				if (instance == null) {
					instance = new EventHandlerRegistry();
				}
			}
		}
		return instance;
	}

	public interface EventHandler<T> {
	}

	private List<EventHandler> handlers = new ArrayList<EventHandler>();

	EventHandlerRegistry() {
	}

	/**
	 * Registers a handler; a handler already registered is rejected
	 * 
	 * @param eventHandler
	 */
	public void register(EventHandler eventHandler) {
		if (eventHandler == null) {
			throw new NullPointerException("null eventHandler");
		}
		if (handlers == null) {
			handlers = new ArrayList<EventHandler>();
			handlers.add(eventHandler);
		} else {
			// contains compares with equals, so an equal but distinct handler counts as a
			// duplicate.
			if (handlers.contains(eventHandler)) {
				throw new IllegalArgumentException("eventHandler has exists");
			}
			handlers.add(eventHandler);
		}
	}

	/**
	 * Removes a registered handler
	 * 
	 * @param eventHandler
	 */
	public void unregister(EventHandler eventHandler) {
		// Null, an empty list and an absent handler all return quietly, unlike in register.
		if (eventHandler == null) {
			return;
		}
		if (handlers == null || handlers.size() == 0) {
			return;
		}
		if (handlers != null && handlers.contains(eventHandler)) {
			handlers.remove(eventHandler);
		}
	}

}
