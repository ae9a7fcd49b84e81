/* Stand-in for the SDK's metamodel: an element that a namespace holds. */
package MITI.sdk;

public class MIRNamespaceElement extends MIRElement {

	private static final long serialVersionUID = 1L;
}
