/* Stand-in for the SDK's metamodel: a semantic map from the elements linked under SupplierElement to the element linked
 * under ClientElement. */
package MITI.sdk;

import java.util.SortedSet;

public class MIRElementMap extends MIRElement {

	private static final long serialVersionUID = 1L;

	public MIRElement getClientElement() {
		return getLinked("ClientElement");
	}

	public SortedSet<MIRElement> getSupplierElements() {
		return getLinkedSet("SupplierElement");
	}
}
