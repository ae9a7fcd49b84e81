/* Stand-in for the SDK's metamodel: a summary map from the features linked under SourceFeature (or ControlFeature) to the
 * feature linked under DestinationFeature. */
package MITI.sdk;

public class MIRSummaryMap extends MIRElement {

	private static final long serialVersionUID = 1L;

	public String getOperation() {
		return getAttribute("Operation");
	}

	public String getDescription() {
		return getAttribute("Description");
	}

	public String getExternalContentId() {
		return getAttribute("ExternalContentId");
	}

	public String getDecorations() {
		return getAttribute("Decorations");
	}

	public MIRFeature getDestinationFeature() {
		return getLinked("DestinationFeature");
	}
}
