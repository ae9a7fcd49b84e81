/* Stand-in for the SDK's metamodel: a feature of a classifier; the feature maps and summary maps it is a source or a control of
 * are the objects linked under SourceOfFeatureMap, ControlOfFeatureMap, SourceOfSummaryMap, ControlOfSummaryMap. */
package MITI.sdk;

import java.util.Iterator;
import java.util.List;

public class MIRFeature extends MIRElement {

	private static final long serialVersionUID = 1L;

	public MIRClassifier getClassifier() {
		return getParentOfType(MIRClassifier.class);
	}

	public Iterator<MIRFeatureMap> getSourceOfFeatureMapIterator() {
		return this.<MIRFeatureMap>linkedIterator("SourceOfFeatureMap");
	}

	public Iterator<MIRFeatureMap> getControlOfFeatureMapIterator() {
		return this.<MIRFeatureMap>linkedIterator("ControlOfFeatureMap");
	}

	public Iterator<MIRSummaryMap> getSourceOfSummaryMapIterator() {
		return this.<MIRSummaryMap>linkedIterator("SourceOfSummaryMap");
	}

	public Iterator<MIRSummaryMap> getControlOfSummaryMapIterator() {
		return this.<MIRSummaryMap>linkedIterator("ControlOfSummaryMap");
	}

	@SuppressWarnings("unchecked")
	private <T> Iterator<T> linkedIterator(String role) {
		return ((List<T>) getObjects(role)).iterator();
	}
}
