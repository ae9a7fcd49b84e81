/* Stand-in for the SDK's metamodel: a feature map of a classifier map, from the features linked under SourceFeature
 * (or ControlFeature) to the feature linked under DestinationFeature. */
package MITI.sdk;

public class MIRFeatureMap extends MIRElement {

	private static final long serialVersionUID = 1L;

	public MIRFeature getDestinationFeature() {
		return getLinked("DestinationFeature");
	}

	public MIRClassifierMap getClassifierMap() {
		return getParentOfType(MIRClassifierMap.class);
	}

	public String getOperation() {
		return getAttribute("Operation");
	}

	public String getDescription() {
		return getAttribute("Description");
	}
}
