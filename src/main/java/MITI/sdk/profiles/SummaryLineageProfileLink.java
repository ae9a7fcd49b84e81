package MITI.sdk.profiles;

import java.util.List;

/**
 * Summary lineage profile link
 */
public class SummaryLineageProfileLink extends LineageProfileLink {

	private String runtimePath;
	private String decorations;

	/**
	 * Creates a summary lineage link with its operations
	 * @param sourceNode node the lineage link starts at
	 * @param destinationNode node the lineage link goes to
	 * @param operations list of operations for the lineage link
	 * @param descriptions list of operation descriptions for the lineage link
	 * @param linkType type of the link
	 */
	public SummaryLineageProfileLink(ProfiledObject sourceNode, ProfiledObject destinationNode,
			List<String> operations, List<String> descriptions, LINK_TYPE linkType) {
		super(sourceNode, destinationNode, operations, descriptions, null, null, linkType);
	}

	public SummaryLineageProfileLink(SummaryLineageProfileLink link) {
		super(link);
		this.runtimePath = link.getRuntimePath();
		this.decorations = link.getDecorations();
	}

	/**
	 * Returns the path of the content that runs the operations, if any
	 * @return the runtime path
	 */
	public String getRuntimePath() {
		return runtimePath;
	}
	public void setRuntimePath(String runtimePath) {
		this.runtimePath = runtimePath;
	}

	public String getDecorations() {
		return decorations;
	}
	public void setDecorations(String decorations) {
		this.decorations = decorations;
	}
}
