package com.dramelio.utils.observing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;

/**
 * Named notifications: observers register under a name, and postNotification calls
 * update(null, data) on every observer of that name, in registration order.
 */
public class ObservingService {

	private static final ObservingService instance = new ObservingService();

	private final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

	private ObservingService() {
	}

	public static ObservingService getInstance() {
		return instance;
	}

	/**
	 * Registering the same observer twice under a name has no further effect.
	 */
	public synchronized void addObserver(String notification, Observer observer) {
		List<Observer> list = observers.get(notification);
		if (list == null) {
			list = new ArrayList<Observer>();
			observers.put(notification, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void removeObserver(String notification, Observer observer) {
		List<Observer> list = observers.get(notification);
		if (list != null) list.remove(observer);
	}

	/**
	 * Runs on the caller's thread.
	 */
	public void postNotification(String notification, Object data) {
		List<Observer> copy;
		synchronized (this) {
			List<Observer> list = observers.get(notification);
			if (list == null) return;
			copy = new ArrayList<Observer>(list);
		}
		for (Observer observer : copy) {
			observer.update(null, data);
		}
	}
}
