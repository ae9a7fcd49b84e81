/* Stand-in for the SDK's link identifier: a link path as seen from an element type. */
package MITI.server.services.common.mir;

import java.util.Objects;

public class LinkIdentifier {

	private final short elementType;
	private final String path;

	public LinkIdentifier(short elementType, String path) {
		this.elementType = elementType;
		this.path = path;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof LinkIdentifier && ((LinkIdentifier) other).elementType == elementType
				&& Objects.equals(((LinkIdentifier) other).path, path);
	}

	@Override
	public int hashCode() {
		return Objects.hash(elementType, path);
	}

	@Override
	public String toString() {
		return elementType + "/" + path;
	}
}
