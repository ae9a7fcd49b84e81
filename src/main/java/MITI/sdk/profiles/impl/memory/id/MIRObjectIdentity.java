package MITI.sdk.profiles.impl.memory.id;

import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;

/**
 * The identity of an object in its model: the element type and the name of each object on the path
 * from the model down to the object.
 */
public class MIRObjectIdentity {

	public String getIdentity(MIRObject mirObject) {
		MIRObject parent = mirObject.getParent();
		String identity = mirObject.getElementType() + ":" + getName(mirObject);
		if (parent == null || mirObject instanceof MIRModel) {
			return identity;
		}
		return MIRObjectIdentityFactory.getIdentity(parent).getIdentity(parent) + "/" + identity;
	}

	/**
	 * Tells whether the identity is the same in another copy of the model: every object on the path has a name
	 */
	public boolean isRepeatable(MIRObject mirObject) {
		for (MIRObject object = mirObject; object != null && !(object instanceof MIRModel); object = object.getParent()) {
			if (MIRObjectIdentityFactory.getIdentity(object).getName(object).isEmpty()) {
				return false;
			}
		}
		return true;
	}

	protected String getName(MIRObject mirObject) {
		return mirObject.getName();
	}
}
