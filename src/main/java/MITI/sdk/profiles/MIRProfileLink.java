package MITI.sdk.profiles;

import MITI.server.services.common.mir.LinkIdentifier;

import java.util.Arrays;

/**
 * A link of a profile entity: a metamodel path to child or referenced objects of the target entities.
 */
public class MIRProfileLink {

	private String path;
	private LinkIdentifier linkId;
	private boolean childLinkType;
	private MIRProfileEntity[] children;

	/**
	 * Constructs a profile link
	 * @param path the metamodel path
	 * @param linkId the identifier of the path from the source entity type
	 * @param childLinkType true for an aggregation, false for a reference
	 * @param children the target entities
	 */
	public MIRProfileLink(String path, LinkIdentifier linkId, boolean childLinkType, MIRProfileEntity[] children) {
		this.path = path;
		this.linkId = linkId;
		this.childLinkType = childLinkType;
		this.children = children;
	}

	public String getPath() {
		return path;
	}

	public LinkIdentifier getLinkId() {
		return linkId;
	}

	public boolean isChildLinkType() {
		return childLinkType;
	}

	public MIRProfileEntity[] getChildren() {
		return children;
	}

	static MIRProfileLink find(MIRProfileLink[] links, LinkIdentifier linkId, MIRProfileEntity destination) {
		for (MIRProfileLink link : links) {
			if (link.linkId.equals(linkId) && (destination == null || Arrays.asList(link.children).contains(destination))) {
				return link;
			}
		}
		return null;
	}
}
