package MITI.sdk.profiles;

import MITI.server.services.common.mir.AttributeIdentifier;
import MITI.server.services.common.mir.LinkIdentifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An entity of a profile: a metamodel element type with the attributes and the links the profile shows.
 */
public class MIRProfileEntity {

	private MIRProfile profile;
	private String name;
	private short elementType;
	private Map<AttributeIdentifier, MIRProfileProperty> attributes = new LinkedHashMap<AttributeIdentifier, MIRProfileProperty>();
	private Map<String, MIRProfileGroup> groups = new LinkedHashMap<String, MIRProfileGroup>();
	private List<MIRProfileLink> links = new ArrayList<MIRProfileLink>();

	public MIRProfileEntity(MIRProfile profile, String name, short elementType) {
		this.profile = profile;
		this.name = name;
		this.elementType = elementType;
	}

	public MIRProfile getProfile() {
		return profile;
	}

	public String getName() {
		return name;
	}

	public short getElementType() {
		return elementType;
	}

	public void addProfileAttribute(AttributeIdentifier id, MIRProfileProperty attribute) {
		attributes.put(id, attribute);
	}

	public MIRProfileProperty getProfileAttribute(AttributeIdentifier id) {
		return attributes.get(id);
	}

	public MIRProfileProperty[] getProfileAttributes() {
		return attributes.values().toArray(new MIRProfileProperty[attributes.size()]);
	}

	/**
	 * Adds a link, to the group of this name when there is one
	 * @param link the link
	 * @param groupName name of the group, null or empty for none
	 */
	public void addProfileLink(MIRProfileLink link, String groupName) {
		if (groupName == null || groupName.isEmpty()) {
			links.add(link);
		} else {
			groups.computeIfAbsent(groupName, name -> new MIRProfileGroup()).addProfileLink(link);
		}
	}

	/**
	 * Finds the link with this identifier that reaches the destination entity
	 * @param linkId identifier of the link
	 * @param destination destination entity, null for any
	 * @return the link, null if none
	 */
	public MIRProfileLink getProfileLink(LinkIdentifier linkId, MIRProfileEntity destination) {
		return MIRProfileLink.find(getProfileLinks(), linkId, destination);
	}

	public Map<String, MIRProfileGroup> getGroups() {
		return groups;
	}

	public MIRProfileGroup[] getProfileGroups() {
		return groups.values().toArray(new MIRProfileGroup[groups.size()]);
	}

	public MIRProfileLink[] getProfileLinks() {
		return links.toArray(new MIRProfileLink[links.size()]);
	}

	@Override
	public String toString() {
		return name;
	}
}
