package net.renvivel.androxplorerbase.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the report items (NotificationItem) of finished tasks by task id until the report is
 * closed.
 */
public class ReportManager {

	private static final Map<Long, Report> reports = new HashMap<Long, Report>();

	public static class Report {
		private final List items;

		Report(List items) {
			this.items = items;
		}

		public List getItems() {
			return items;
		}
	}

	/**
	 * Stores a copy of the list, so the task may go on changing its own.
	 */
	public static void putItems(long id, List items) {
		synchronized (reports) {
			reports.put(id, new Report(new ArrayList(items)));
		}
	}

	/**
	 * An id with no stored items gives an empty report.
	 */
	public static Report getReport(long id) {
		synchronized (reports) {
			final Report report = reports.get(id);
			return report != null ? report : new Report(new ArrayList());
		}
	}

	public static void remove(long id) {
		synchronized (reports) {
			reports.remove(id);
		}
	}
}
