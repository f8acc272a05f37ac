package com.dramelio.utils;

/**
 * Preference keys and intent extra names shared between screens.
 */
public class Constants {

	/** Extra of the intern recall broadcast: the alert id (int). */
	public static final String ALERT_ID_EXTRA_INTENT = "ALERT_ID_EXTRA_INTENT";

	/** Extra of the intern recall broadcast: the text of the recall notification. */
	public static final String ALERT_DESC_EXTRA_INTENT = "ALERT_DESC_EXTRA_INTENT";

	/** Preference: id of the alert whose intern recall notification was opened. */
	public static final String ALERT_ID_INTERN_RECALL = "ALERT_ID_INTERN_RECALL";

	/** Preference (int): whether leaving an alert offers an automatic recall. */
	public static final String AUTOMATIC_RECALL_SETTINGS = "AUTOMATIC_RECALL_SETTINGS";

	/** Preference (int): the kind of recall (in app or agenda). */
	public static final String RECALL_TYPE_SETTINGS = "RECALL_TYPE_SETTINGS";
}
