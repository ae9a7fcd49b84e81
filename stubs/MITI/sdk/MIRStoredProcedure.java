/* Stand-in for the SDK's metamodel: a stored procedure (67): its arguments are its children under Argument. */
package MITI.sdk;

public class MIRStoredProcedure extends MIROperation {

	private static final long serialVersionUID = 1L;

	public MIRArgument getArgument(String name) {
		return getChild(MIRArgument.class, name);
	}
}
