/* Stand-in for the SDK's metamodel: an operation. */
package MITI.sdk;

public class MIROperation extends MIRNamespaceElement {

	private static final long serialVersionUID = 1L;

	public MIRNamespace getNamespace() {
		return getParentOfType(MIRNamespace.class);
	}
}
