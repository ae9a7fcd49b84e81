/* Stand-in for the SDK's metamodel: a data package under a store connection. */
package MITI.sdk;

public class MIRConnectionDataPackage extends MIRDataPackage implements MIRConnectionNamespace, MIRConnectionPackage {

	private static final long serialVersionUID = 1L;

	@Override
	public MIRStoreConnection getStoreConnection() {
		MIRObject parent = getParent();
		while (parent != null && !(parent instanceof MIRStoreConnection)) {
			parent = parent.getParent();
		}
		return (MIRStoreConnection) parent;
	}
}
