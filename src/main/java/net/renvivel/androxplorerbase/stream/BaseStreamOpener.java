package net.renvivel.androxplorerbase.stream;

import net.renvivel.androxplorerbase.d.DataSource;
import net.renvivel.androxplorerbase.security.AXCredentials;

/**
 * Base of the stream sources the local stream service serves: it keeps the login the source
 * opens with. Subclasses open the stream.
 */
public abstract class BaseStreamOpener implements DataSource {

	protected AXCredentials login = null;
	/**
	 * -1 while the length of the source is not known.
	 */
	protected long length = -1L;

	public void setCredentials(AXCredentials login) {
		this.login = login;
	}

	@Override
	public long getLength() {
		return length;
	}
}
