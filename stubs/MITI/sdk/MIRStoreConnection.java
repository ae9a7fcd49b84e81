/* Stand-in for the SDK's metamodel: a store connection in a model, named like the directory connection it stands for. */
package MITI.sdk;

public class MIRStoreConnection extends MIRElement {

	private static final long serialVersionUID = 1L;

	public String getPhysicalName() {
		return getAttribute("PhysicalName");
	}
}
