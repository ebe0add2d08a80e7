package net.renvivel.androxplorerbase.notification;

/**
 * One entry of a task's report: an icon, a title, a message and the time it was made.
 */
public class NotificationItem {
	private final int imageResource;
	private final String title;
	private final String message;
	private final long timestamp;

	public NotificationItem(int imageResource, String title, String message, long timestamp) {
		this.imageResource = imageResource;
		this.title = title;
		this.message = message;
		this.timestamp = timestamp;
	}

	public NotificationItem(NotificationItem other) {
		this(other.imageResource, other.title, other.message, other.timestamp);
	}

	public int getImageResource() {
		return imageResource;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
