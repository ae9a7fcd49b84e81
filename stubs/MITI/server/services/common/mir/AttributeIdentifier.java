/* Stand-in for the SDK's attribute identifier: the id of a metamodel attribute. */
package MITI.server.services.common.mir;

public class AttributeIdentifier {

	private final short id;

	public AttributeIdentifier(short id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof AttributeIdentifier && ((AttributeIdentifier) other).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
