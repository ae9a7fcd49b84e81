/* Stand-in for the SDK's object definition: an identifier with the element type and name. */
package MITI.server.services.common.mir;

public class ObjectDefinition extends ObjectIdentifier {

	private final short objectType;
	private final String name;

	public ObjectDefinition(int modelId, int objectId, short objectType, String name) {
		super(modelId, objectId);
		this.objectType = objectType;
		this.name = name;
	}

	public short getObjectType() {
		return objectType;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + " (" + super.toString() + ")";
	}
}
