/* Stand-in for the SDK's metamodel: a content (283) holding a transformation model (258); its native id is the
 * Operation Id of the stored procedure that runs it. */
package MITI.sdk;

public class MIRTransformationContent extends MIRContent {

	private static final long serialVersionUID = 1L;
}
