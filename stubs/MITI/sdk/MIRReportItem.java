/* Stand-in for the SDK's metamodel: a report item. */
package MITI.sdk;

public class MIRReportItem extends MIRFeature {

	private static final long serialVersionUID = 1L;
}
