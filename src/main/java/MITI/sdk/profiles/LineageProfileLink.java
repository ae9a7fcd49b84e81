package MITI.sdk.profiles;

import MITI.server.services.common.mir.ProfiledObjectDefinition;

import java.util.List;

/**
 * Lineage profile link
 */
public class LineageProfileLink extends ProfileLink {

	/**
	 * Each of these four arrays is null when the matching list given to the constructor was null,
	 * and empty when that list was empty. The arrays are filled from the lists at construction, so
	 * later changes to the caller's lists do not show here.
	 */
	private String[] parentOperations;
	private String[] parentOperationDescriptions;
	private String[] operations;
	private String[] operationDescriptions;
	/**
	 * Stays null unless set through setSynonymChains or taken over by the copy constructor.
	 */
	private List<List<ProfiledObject>> synonymChains;
	private ProfiledObject databaseOperation;
	private ProfiledObject transformation;
	private ProfiledObject transformationModel;
	private ProfiledObjectDefinition sourceParent;
	private ProfiledObjectDefinition destinationParent;
	
	/**
	 * Constructs a lineage profile link
	 * @param sourceNode node the lineage link starts at
	 * @param destinationNode node the lineage link goes to
	 * @param linkType type of the link
	 */
	public LineageProfileLink(ProfiledObject sourceNode,
			ProfiledObject destinationNode, LINK_TYPE linkType) {
		// Leaves all lineage-specific fields null; callers fill them through the setters.
		super(sourceNode, destinationNode, linkType);
	}
	
	/**
	 * Creates a lineage link with its expressions
	 * @param sourceNode node the lineage link starts at
	 * @param destinationNode node the lineage link goes to
	 * @param expressions list of expressions for the lineage link
	 * @param expressionDescriptions list of expression descriptions for the lineage link
	 * @param parentExpressions list of parent expressions for the lineage link
	 * @param parentExpressionDescriptions list of parent expression descriptions for the lineage link
	 * @param linkType type of the link
	 */
	public LineageProfileLink(ProfiledObject sourceNode,
			ProfiledObject destinationNode, List<String> expressions, List<String> expressionDescriptions, List<String> parentExpressions, List<String> parentExpressionDescriptions,
			LINK_TYPE linkType) {
		// Unlike the copy constructor, this one never sets synonym chains or the source and
		// destination parents.
		super(sourceNode, destinationNode, linkType);
		this.operations = expressions != null ? expressions.toArray(new String[expressions.size()]) : null;
		this.operationDescriptions = expressionDescriptions != null ? expressionDescriptions.toArray(new String[expressionDescriptions.size()]) : null;
		this.parentOperations = parentExpressions != null ? parentExpressions.toArray(new String[parentExpressions.size()]) : null;
		this.parentOperationDescriptions = parentExpressionDescriptions != null ? parentExpressionDescriptions.toArray(new String[parentExpressionDescriptions.size()]) : null;
		databaseOperation = null;
		transformation = null;
		transformationModel = null;
	}

	/**
	 * Shallow copy: the new link shares the arrays, the synonym chain list and every referenced
	 * object with the given link. Changing an element in one link's arrays changes it in the
	 * other.
	 */
	public LineageProfileLink(LineageProfileLink link) {
		super(link.getSourceNode(), link.getDestinationNode(), link.getLinkType());
		this.operations = link.getLinkExpressions();
		this.operationDescriptions = link.getLinkExpressionDescriptions();
		this.parentOperations = link.getParentLinkExpressions();
		this.parentOperationDescriptions = link.getParentLinkExpressionDescriptions();
		this.databaseOperation = link.getDatabaseOperation();
		this.transformation = link.getTransformation();
		this.transformationModel = link.getTransformationModel();
		this.synonymChains = link.getSynonymChains();
		this.sourceParent = link.getSourceParent();
		this.destinationParent = link.getDestinationParent();
	}

	/**
	 * Return the expressions for a lineage link.
	 * @return all expressions
	 */
	public String[] getLinkExpressions() {
		// Returns the internal array itself, not a copy, so writes to its elements change this
		// link. May be null.
		return operations;
	}
	
	/**
	 * Return the parent expression descriptions for a lineage link.
	 * @return all parent expression descriptions
	 */
	public String[] getParentLinkExpressionDescriptions() {
		return parentOperationDescriptions;
	}

	/**
	 * Return the parent expressions for a lineage link.
	 * @return all parent expressions
	 */
	public String[] getParentLinkExpressions() {
		return parentOperations;
	}
	
	/**
	 * Return the expression descriptions for a lineage link.
	 * @return all expression descriptions
	 */
	public String[] getLinkExpressionDescriptions() {
		return operationDescriptions;
	}

	/**
	 * Returns the ProfiledObject for the database operation of this link.
	 * @return database operation, can be null
	 */
	public ProfiledObject getDatabaseOperation() {
		return databaseOperation;
	}

	/**
	 * Returns the synonym chains if there are any
	 * @return lists of ProfiledObjects required to resolve the object
	 */
	public List<List<ProfiledObject>> getSynonymChains() {
		// May be null. The list is returned as stored, so changes to it affect this link.
		return synonymChains;
	}

	public void setDatabaseOperation(ProfiledObject databaseOperation) {
		this.databaseOperation = databaseOperation;
	}

	/** 
	 * Sets the source parent as seen in the model
	 * @param sourceParent the source parent
	 */
	public void setSourceParent(ProfiledObjectDefinition sourceParent) {
		this.sourceParent = sourceParent;
	}
	public ProfiledObjectDefinition getSourceParent() {
		return sourceParent;
	}
	
	/** 
	 * Sets the destination parent as seen in the model
	 * @param destinationParent the destination parent
	 */
	public void setDestinationParent(ProfiledObjectDefinition destinationParent) {
		this.destinationParent = destinationParent;
	}	
	public ProfiledObjectDefinition getDestinationParent() {
		return destinationParent;
	}

	public void setSynonymChains(List<List<ProfiledObject>> synonymChains) {
		this.synonymChains = synonymChains;
	}

	/**
	 * Returns the ProfiledObject in the transformation model that implements this lineage link.
	 * @return transformation ProfiledObject
	 */
	public ProfiledObject getTransformation() {
		return transformation;
	}
	public void setTransformation(ProfiledObject transformation) {
		this.transformation = transformation;
	}
	/**
	 * Null unless set here or taken over by the copy constructor.
	 */
	public ProfiledObject getTransformationModel() {
		return transformationModel;
	}
	public void setTransformationModel(ProfiledObject transformationModel) {
		this.transformationModel = transformationModel;
	}

}
