/* Stand-in for the SDK's metamodel: an argument of a stored procedure. */
package MITI.sdk;

public class MIRArgument extends MIRFeature {

	private static final long serialVersionUID = 1L;
}
