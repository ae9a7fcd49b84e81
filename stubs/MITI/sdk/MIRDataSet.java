/* Stand-in for the SDK's metamodel: a data set, possibly the parameters or the result of a stored procedure. */
package MITI.sdk;

public class MIRDataSet extends MIRClassifier {

	private static final long serialVersionUID = 1L;

	public MIRStoredProcedure getParametersOfStoredProcedure() {
		return getLinked("ParametersOfStoredProcedure");
	}

	public MIRStoredProcedure getResultOfStoredProcedure() {
		return getLinked("ResultOfStoredProcedure");
	}
}
