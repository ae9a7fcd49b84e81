/* Stand-in for the SDK's metamodel: a data package (a schema): its namespace elements are its children, its imported
 * elements the objects linked under ImportedElement. */
package MITI.sdk;

public class MIRDataPackage extends MIRPackage {

	private static final long serialVersionUID = 1L;

	public MIRNamespaceElement getNamespaceElement(String name) {
		return getChild(MIRNamespaceElement.class, name);
	}

	public MIRNamespaceElement getImportedNamespaceElement(String name) {
		for (MIRObject object : getObjects("ImportedElement")) {
			if (object instanceof MIRNamespaceElement && object.getName().equals(name)) {
				return (MIRNamespaceElement) object;
			}
		}
		return null;
	}
}
