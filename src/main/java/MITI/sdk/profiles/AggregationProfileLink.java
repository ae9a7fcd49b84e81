package MITI.sdk.profiles;

/**
 * Aggregation profile link: the destination is a child of the source.
 */
public class AggregationProfileLink extends ProfileLink {

	private MIRProfileLink profileLink;
	private String groupName;

	/**
	 * Constructs an aggregation link
	 * @param sourceNode the parent, null for the root
	 * @param destinationNode the child
	 * @param profileLink the profile link followed, can be null
	 * @param groupName the profile group of the link, can be null
	 */
	public AggregationProfileLink(ProfiledObject sourceNode, ProfiledObject destinationNode, MIRProfileLink profileLink, String groupName) {
		super(sourceNode, destinationNode, LINK_TYPE.AGGREGATION);
		this.profileLink = profileLink;
		this.groupName = groupName;
	}

	public MIRProfileLink getProfileLink() {
		return profileLink;
	}

	public String getGroupName() {
		return groupName;
	}
}
