package MITI.sdk.profiles;

import MITI.server.services.common.mir.LinkIdentifier;
import MITI.server.services.common.mir.ProfiledObjectDefinition;

/**
 * An object as a profiler hands it out: its definition, its profile entity, and the link it was reached by.
 */
public class ProfiledObject {

	private ProfiledObjectDefinition objectDefinition;
	private String entityName;
	private String associationDisplayName;
	private String associationGroupName;
	private int linkType;
	private LinkIdentifier linkId;

	public ProfiledObjectDefinition getObjectDefinition() {
		return objectDefinition;
	}
	public void setObjectDefinition(ProfiledObjectDefinition objectDefinition) {
		this.objectDefinition = objectDefinition;
	}

	public String getEntityName() {
		return entityName;
	}
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getAssociationDisplayName() {
		return associationDisplayName;
	}
	public void setAssociationDisplayName(String associationDisplayName) {
		this.associationDisplayName = associationDisplayName;
	}

	public String getAssociationGroupName() {
		return associationGroupName;
	}
	public void setAssociationGroupName(String associationGroupName) {
		this.associationGroupName = associationGroupName;
	}

	/**
	 * Returns the type of the link this object was reached by: 0 and 1 are reference links, every other value an aggregation
	 * @return the link type
	 */
	public int getLinkType() {
		return linkType;
	}
	public void setLinkType(int linkType) {
		this.linkType = linkType;
	}

	/**
	 * Returns the identifier of the profile link this object was reached by
	 * @return the link identifier, can be null
	 */
	public LinkIdentifier getLinkId() {
		return linkId;
	}
	public void setLinkId(LinkIdentifier linkId) {
		this.linkId = linkId;
	}

	@Override
	public String toString() {
		return entityName + " " + objectDefinition;
	}
}
