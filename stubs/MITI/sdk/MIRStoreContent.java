/* Stand-in for the SDK's metamodel: a content holding a store model, the supplier of connections. */
package MITI.sdk;

public class MIRStoreContent extends MIRContent {

	private static final long serialVersionUID = 1L;

	/** The connection of another directory structure model that this content stands for, if any. */
	public MIRConnection getConnectionOfDirectoryStructureModel() {
		return getLinked("ConnectionOfDirectoryStructureModel");
	}

	/** Number of connections whose supplier is this content (links SupplierStoreContent / SupplierOfConnection). */
	public int getSupplierOfConnectionCount() {
		return getObjects("SupplierOfConnection").size();
	}
}
