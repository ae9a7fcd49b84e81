package MITI.sdk.profiles;

/**
 * Reference profile link between two objects.
 */
public class ReferenceProfileLink extends ProfileLink {

	private MIRProfileLink profileLink;

	/**
	 * Constructs a reference link
	 * @param sourceNode the object holding the reference
	 * @param destinationNode the referenced object
	 * @param profileLink the profile link followed, can be null
	 */
	public ReferenceProfileLink(ProfiledObject sourceNode, ProfiledObject destinationNode, MIRProfileLink profileLink) {
		super(sourceNode, destinationNode, LINK_TYPE.REFERENCE);
		this.profileLink = profileLink;
	}

	public MIRProfileLink getProfileLink() {
		return profileLink;
	}
}
