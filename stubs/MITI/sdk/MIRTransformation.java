/* Stand-in for the SDK's metamodel: a transformation: its classifier maps are its children. */
package MITI.sdk;

public class MIRTransformation extends MIRElement {

	private static final long serialVersionUID = 1L;
}
