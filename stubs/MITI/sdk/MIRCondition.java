/* Stand-in for the SDK's metamodel: a condition. */
package MITI.sdk;

public class MIRCondition extends MIRFeature {

	private static final long serialVersionUID = 1L;
}
