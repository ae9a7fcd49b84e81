/* Stand-in for the SDK's metamodel: a classifier (a table, a view, a cube...): its features are its children under Feature. */
package MITI.sdk;

import java.util.Iterator;

public class MIRClassifier extends MIRNamespaceElement {

	private static final long serialVersionUID = 1L;

	public int getFeatureCount() {
		return getObjects("Feature").size();
	}

	public MIRConnectionDataPackage getConnectionDataPackage() {
		return getLinked("ConnectionDataPackage");
	}

	public MIRNamespace getNamespace() {
		return getParentOfType(MIRNamespace.class);
	}

	public Iterator<MIRObject> getImportedByPackageIterator() {
		return getObjects("ImportedByPackage").iterator();
	}
}
