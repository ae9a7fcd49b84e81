/* Stand-in for the SDK's metamodel: a data attribute (a column). */
package MITI.sdk;

public class MIRDataAttribute extends MIRFeature {

	private static final long serialVersionUID = 1L;
}
