/* Stand-in for the SDK's metamodel: a package. */
package MITI.sdk;

public class MIRPackage extends MIRNamespace {

	private static final long serialVersionUID = 1L;
}
