/* Stand-in for the SDK's metamodel: a classifier map of a transformation, mapping into the classifier linked under Classifier;
 * its feature maps are its children. */
package MITI.sdk;

public class MIRClassifierMap extends MIRElement {

	private static final long serialVersionUID = 1L;

	public String getOperation() {
		return getAttribute("Operation");
	}

	public String getDescription() {
		return getAttribute("Description");
	}

	public MIROperation getDatabaseOperation() {
		return getLinked("DatabaseOperation");
	}

	public MIRTransformation getTransformation() {
		return getParentOfType(MIRTransformation.class);
	}

	public MIRClassifier getClassifier() {
		return getLinked("Classifier");
	}
}
