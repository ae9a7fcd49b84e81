/* Stand-in for the SDK's metamodel: a connection of a directory structure model from a client content to a supplier store content. */
package MITI.sdk;

public class MIRConnection extends MIRElement {

	private static final long serialVersionUID = 1L;

	public MIRStoreContent getSupplierStoreContent() {
		return getLinked("SupplierStoreContent");
	}
}
