package MITI.sdk.profiles;

/**
 * Basic lineage profile link.
 */
public abstract class ProfileLink {

	/**
	 * Protected so subclasses can read and replace the nodes directly. The setters below also let
	 * them change after construction.
	 */
	protected ProfiledObject sourceNode;
	protected ProfiledObject destinationNode;
	/**
	 * No setter exists, so the type is fixed once the link is built.
	 */
	private LINK_TYPE linkType;
	
	/**
	 * The different types of profile links
	 */
	public enum LINK_TYPE {
		/**
		 * Denotes an aggregation between two objects
		 */
		AGGREGATION("AGGREGATION"),
		/**
		 * Denotes a reference rather than an aggregation between two objects
		 */
		REFERENCE("REFERENCE"),
		/**
		 * Shows detailed lineage
		 */
		DATA_LINEAGE("DATA"),
		/**
		 * Shows control lineage
		 */
		CONTROL_LINEAGE("CONTROL"),
		/**
		 * Shows summary lineage
		 */
		SUMMARY_LINEAGE("SUMMARY"),
		/**
		 * Shows stitching lineage
		 */
		STITCHING("STITCHING"),
		/**
		 * Shows a semantic link
		 */
		SEMANTIC_LINK("SEMANTIC"),
		
		/**
		 * Shows summary control lineage
		 */
		SUMMARY_CONTROL_LINEAGE("SUMMARY_CONTROL");
		
		/**
		 * fromShortName matches on this value, so it must stay unique across constants because the
		 * first match wins. It can differ from the constant name: "DATA" yields DATA_LINEAGE,
		 * while "DATA_LINEAGE" yields null.
		 */
		private String shortName;
		
		LINK_TYPE(String shortName) {
			this.shortName = shortName;
		}
		
		public String getShortName() {
			return shortName;
		}
		
		/**
		 * Returns null for null, empty or unknown input. Matching is case-sensitive and exact.
		 */
		public static LINK_TYPE fromShortName(String shortName) {
			LINK_TYPE linkType = null;
			if (shortName!=null && !shortName.isEmpty()) {
				for (LINK_TYPE t : values())  {
					if (t.getShortName().equals(shortName)) {
						linkType = t;
						break;
					}
				}
			}
			return linkType;
		}
		
	}
	
	/**
	 * Constructs a profile link
	 * @param sourceNode node the lineage link starts at
	 * @param destinationNode node the lineage link goes to
	 * @param linkType type of the link
	 */
	public ProfileLink(ProfiledObject sourceNode, ProfiledObject destinationNode, LINK_TYPE linkType) {
		// No null checks are made on any argument.
		this.sourceNode = sourceNode;
		this.destinationNode = destinationNode;
		this.linkType = linkType;
	}
	
	/**
	 * Return the node this link starts at
	 * @return source node
	 */
	public ProfiledObject getSourceNode() {
		return sourceNode;
	}
	public void setSourceNode(ProfiledObject sourceNode) {
		this.sourceNode = sourceNode;
	}
	
	/**
	 * Return the node this link points to
	 * @return destination node 
	 */
	public ProfiledObject getDestinationNode() {
		return destinationNode;
	}
	public void setDestinationNode(ProfiledObject destinationNode) {
		this.destinationNode = destinationNode;
	}
	
	/**
	 * Returns the link type for this link
	 * @return a LINK_TYPE object
	 */
	public LINK_TYPE getLinkType() {
		return linkType;
	}
	
	
}
