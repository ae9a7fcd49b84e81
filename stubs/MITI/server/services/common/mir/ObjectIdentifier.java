/* Stand-in for the SDK's object identifier: an object id within a model id. */
package MITI.server.services.common.mir;

public class ObjectIdentifier implements Comparable<ObjectIdentifier> {

	private final int modelId;
	private final int objectId;

	public ObjectIdentifier(int modelId, int objectId) {
		this.modelId = modelId;
		this.objectId = objectId;
	}

	public int getModelId() {
		return modelId;
	}

	public int getObjectId() {
		return objectId;
	}

	@Override
	public int compareTo(ObjectIdentifier other) {
		int result = Integer.compare(modelId, other.modelId);
		return result != 0 ? result : Integer.compare(objectId, other.objectId);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ObjectIdentifier && compareTo((ObjectIdentifier) other) == 0;
	}

	@Override
	public int hashCode() {
		return modelId * 31 + objectId;
	}

	@Override
	public String toString() {
		return modelId + ":" + objectId;
	}
}
