/* Stand-in for the SDK's metamodel: a namespace. */
package MITI.sdk;

public class MIRNamespace extends MIRNamespaceElement {

	private static final long serialVersionUID = 1L;
}
