/* Stand-in for the SDK's metamodel: a model; it has object id 1 and gives the ids of its objects, and keeps its user-defined property types. */
package MITI.sdk;

import java.util.ArrayList;
import java.util.List;

public class MIRModel extends MIRElement {

	private static final long serialVersionUID = 1L;

	int nextObjectId = 2;
	private final List<MIRPropertyType> propertyTypes = new ArrayList<MIRPropertyType>();

	public MIRModel() {
		objectId = 1;
	}

	public List<MIRPropertyType> getPropertyTypes() {
		return propertyTypes;
	}
}
