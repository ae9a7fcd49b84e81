/* Stand-in for the SDK's metamodel: a store model: relational, OLAP, file, logical or report (MIRStoreType). */
package MITI.sdk;

public class MIRStoreModel extends MIRModel {

	private static final long serialVersionUID = 1L;

	private final byte storeType;

	public MIRStoreModel(byte storeType) {
		this.storeType = storeType;
	}

	public byte getStoreType() {
		return storeType;
	}

	/** Returns the first data package of the model with this name. */
	public MIRDataPackage getDataPackage(String name) {
		return find(this, name);
	}

	private static MIRDataPackage find(MIRObject object, String name) {
		for (MIRObject child : object.getChildren()) {
			if (child instanceof MIRDataPackage && child.getName().equals(name)) {
				return (MIRDataPackage) child;
			}
			MIRDataPackage found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
