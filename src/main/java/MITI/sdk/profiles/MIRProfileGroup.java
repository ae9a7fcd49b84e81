package MITI.sdk.profiles;

import MITI.server.services.common.mir.LinkIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of the links of a profile entity.
 */
public class MIRProfileGroup {

	private List<MIRProfileLink> links = new ArrayList<MIRProfileLink>();

	public void addProfileLink(MIRProfileLink link) {
		links.add(link);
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

	public MIRProfileLink[] getProfileLinks() {
		return links.toArray(new MIRProfileLink[links.size()]);
	}
}
