/* Stand-in for the SDK's profiled object definition: an object definition with the profile group it was reached by. */
package MITI.server.services.common.mir;

public class ProfiledObjectDefinition extends ObjectDefinition {

	private String groupName;

	public ProfiledObjectDefinition(ObjectDefinition definition) {
		super(definition.getModelId(), definition.getObjectId(), definition.getObjectType(), definition.getName());
	}

	public ProfiledObjectDefinition(ObjectIdentifier identifier, short objectType) {
		super(identifier.getModelId(), identifier.getObjectId(), objectType, null);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
