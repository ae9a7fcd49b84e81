/*
 * Profiles one model content within a multi-model run, producing aggregation, reference and
 * lineage links and handing each to a ProfileLinkProcessor. The calls follow an order. load reads
 * the content into the shared profiler and indexes stored procedures by operation id.
 * processAggregationLinks then fixes the set of valid object ids that every later pass filters
 * against, and the reference and lineage passes emit links. Lineage whose endpoint sits behind a
 * store connection naming a registered supplier is not emitted at once; it is queued as a deferred
 * link holding object identifiers. processDeferredLineageLinks later resolves those endpoints
 * through stitching results for one supplier connection and requeues whatever stays unresolved,
 * and unload frees the content.
 */
package MITI.sdk.profiles.impl.memory.simple;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRUdpLib;
import MITI.messages.MIRProfiler.PRFLR;
import MITI.messages.MIRProfilerPartnerSDK.PPSDK;
import MITI.sdk.MIRArgument;
import MITI.sdk.MIRClassifier;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRCondition;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDataAttribute;
import MITI.sdk.MIRDataSet;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementMap;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRNamespaceElement;
import MITI.sdk.MIRObject;
import MITI.sdk.MIROperation;
import MITI.sdk.MIRPropertyType;
import MITI.sdk.MIRPropertyValue;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.MIRStoredProcedure;
import MITI.sdk.MIRSummaryMap;
import MITI.sdk.MIRTransformation;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.ProfileLink.LINK_TYPE;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.ReferenceProfileLink;
import MITI.sdk.profiles.SummaryLineageProfileLink;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.sdk.profiles.impl.memory.StitchingResults;
import MITI.sdk.profiles.impl.memory.SynonymChain;
import MITI.sdk.profiles.impl.memory.SynonymIdentifier;
import MITI.sdk.profiles.impl.memory.TraverseModel;
import MITI.sdk.profiles.impl.memory.Util;
import MITI.sdk.profiles.impl.memory.simple.DeferredLineageProfileLink.PartialNode;
import MITI.server.services.common.mir.ObjectIdentifier;
import MITI.stitching.Stitching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.Stack;

/**
 * One instance per model content; its fields carry results from one pass to the next, so the pass
 * methods share state and must run in order.
 */
public class SubModelProfiler {

	/**
	 * Owner of the run; supplies the profiler, the options and the stitcher.
	 */
	private MultiModelProfiler multiModelProfiler;

	/**
	 * Shared profiler taken from the owner at construction; maps MIR objects to profiled objects
	 * and back through object identifiers.
	 */
	private ProfilerImpl profiler;

	private MIRContent content;

	/**
	 * Profiled object whose MIR object is traversed for lineage and which is named in the
	 * not-in-profile error.
	 */
	private ProfiledObject root;

	/**
	 * Profiled form of the content's model, set by load and null until then; used as the
	 * transformation model of lineage links.
	 */
	private ProfiledObject profiledModel;

	private AggregationLinkProfiler aggProfiler;

	/**
	 * Guards the profiler load so repeated load calls read the content only once; reset by unload.
	 */
	private boolean isLoaded;

	/**
	 * Connections registered through addSupplier; lineage toward a store connection is deferred
	 * only when its name matches one of these.
	 */
	private List<MIRConnection> suppliers;

	/**
	 * Object definition ids accepted by the aggregation pass; while null, before
	 * processAggregationLinks, getValidProfiledObject returns null for every object.
	 */
	private Set<ObjectIdentifier> validObjectIds;

	/**
	 * Objects whose reference links processReferenceLinks emits; set by the aggregation pass.
	 */
	private Set<ProfiledObject> objectsWithReferenceLinks;

	/**
	 * Lineage links with an endpoint still to be resolved across a supplier connection; filled by
	 * the lineage pass and drained by processDeferredLineageLinks.
	 */
	private Queue<DeferredLineageProfileLink> deferredLinks;

	/**
	 * Stored procedures keyed by their Operation Id property value; filled by load, cleared by
	 * unload, and read from another instance through getOperationById.
	 */
	private Map<String, MIRStoredProcedure> operationsById;

	public SubModelProfiler(MultiModelProfiler multiModelProfiler, MIRContent content, ProfiledObject object,
			ProfiledObject root) {

		// Collections start empty; everything that depends on the loaded model or on the
		// aggregation pass stays null until load and processAggregationLinks run.
		this.suppliers = new ArrayList <> ();
		this.deferredLinks = new LinkedList <> ();
		this.operationsById = new HashMap <> ();

		this.multiModelProfiler = multiModelProfiler;
		this.profiler = multiModelProfiler.getProfiler();

		this.content = content;
		this.root = root;

		this.aggProfiler = null;

		this.isLoaded = false;
		this.validObjectIds = null;
	}

	public MIRContent getContent() {
		return content;
	}

	/**
	 * The profiler load happens once, but each call re-reads the model, re-fetches its profiled
	 * form and re-scans the Operation Id values into operationsById.
	 */
	public void load() throws MIRException {
		if (!isLoaded) {
			multiModelProfiler.getProfiler().load(content);
			isLoaded = true;
		}

		MIRModel model = content.getModel();

		profiledModel = multiModelProfiler.getProfiler().getObject(model);
		// A model the profiler does not know has no profiled form, so the run stops with an error
		// naming root.
		if (profiledModel == null) {
			throw new MIRException(PRFLR.ERR_MODEL_NOT_IN_PROFILE.getMessage(new Object[] { root.toString() }));
		}

		// Load operation id to stored procedures
		MIRPropertyType pt = MIRUdpLib.fetchPropertyType(model, (short) 67, "Operation Id",
				(byte) 0, "ALL", "", "SQL_VARCHAR", false);

		// Without the property type no stored procedure is indexed; values on other element kinds
		// are ignored, and a repeated id keeps the last procedure seen.
		if (pt != null) {
			SortedSet<MIRPropertyValue> propertyValues = pt.getInstanciatedPropertyValues();
			for (MIRPropertyValue value : propertyValues) {
				String id = value.getValue();
				MIRElement element = value.getElement();

				if (element instanceof MIRStoredProcedure) {
					operationsById.put(id, (MIRStoredProcedure) element);
				}
			}
		}
	}

	/**
	 * Does nothing unless loaded; frees the content from both the stitcher and the profiler and
	 * clears the id index, so a later load starts over.
	 */
	public void unload() throws MIRException {
		if (isLoaded) {
			PPSDK.DBG_FREEING_MODEL.log(new Object[] { content.getName() });

			multiModelProfiler.getStitcher().unload(content);

			multiModelProfiler.getProfiler().unload(content);

			operationsById.clear();

			isLoaded = false;
		}
	}

	/**
	 * Register suppliers before processAggregationLinks, which hands this list to the aggregation
	 * profiler, and before the lineage pass, which matches store connection names against it.
	 */
	public void addSupplier(MIRConnection connection) {
		suppliers.add(connection);
	}

	public List<MIRConnection> getSuppliers() {
		return suppliers;
	}

	/**
	 * Linear search by exact name; returns the first match, or null when no registered supplier
	 * has that name.
	 */
	private MIRConnection getSupplierConnection(String connectionName) {
		for (MIRConnection connection : suppliers) {
			String name = connection.getName();
			if (connectionName.equals(name)) {
				return connection;
			}
		}

		return null;
	}

	/**
	 * Must run after load, because it passes profiledModel on, and before the reference and
	 * lineage passes, which filter against the ids cached here.
	 */
	public void processAggregationLinks(ProfileLinkProcessor processor) throws MIRException {
		PPSDK.INF_PROCESSING_AGGREGATION_LINKS.log(new Object[] {});

		aggProfiler = new AggregationLinkProfiler(multiModelProfiler, this.root, this.profiledModel, this.suppliers);

		aggProfiler.iterate(processor);

		// Cached so later passes can filter without going back to the aggregation profiler.
		validObjectIds = aggProfiler.getObjectIds();
		objectsWithReferenceLinks = aggProfiler.getObjectsWithReferenceLinks();
	}

	/**
	 * Depends on processAggregationLinks having set objectsWithReferenceLinks; the reference links
	 * of each such object are emitted in turn.
	 */
	public void processReferenceLinks(ProfileLinkProcessor processor) throws MIRException {
		PPSDK.INF_PROCESSING_REFERENCE_LINKS.log(new Object[] {});

		for (ProfiledObject obj : objectsWithReferenceLinks) {
			processReferenceLinks(obj, processor);
		}
	}

	/**
	 * Takes the profile link definition from the object's entity, or failing that from its group;
	 * with neither, the link carries a null definition.
	 */
	private void processReferenceLinks(ProfiledObject obj, ProfileLinkProcessor processor) throws MIRException {
		MIRProfileEntity entity = profiler.getProfileEntity(obj);
		MIRProfileGroup group = profiler.getProfileGroup(obj);

		ProfiledObject[] links = profiler.getLinks(obj);
		if (links != null) {
			for (int i = 0; i < links.length; i++) {
				ProfiledObject tgt = links[i];

				// Only link types 0 and 1 are reference links
				if (tgt.getLinkType() != 0 && tgt.getLinkType() != 1)
					continue;

				MIRProfileLink profileLink = null;
				if (entity != null) {
					profileLink = entity.getProfileLink(tgt.getLinkId(), profiler.getProfileEntity(tgt));
				} else if (group != null) {
					profileLink = group.getProfileLink(tgt.getLinkId(), profiler.getProfileEntity(tgt));
				}

				// Targets outside the aggregation pass's valid ids are dropped even when a profile
				// link definition was found.
				if (validObjectIds.contains(tgt.getObjectDefinition())) {
					ReferenceProfileLink link = new ReferenceProfileLink(obj, tgt, profileLink);
					processor.process(link);
				}
			}
		}
	}

	/**
	 * Keeps only the identifiers of both ends, so the link can be resolved later by looking the
	 * objects up again through the profiler.
	 */
	private DeferredLineageProfileLink createDeferredLineageLink(MIRObject source, MIRObject destination,
			LineageProfileLink link) {
		ObjectIdentifier srcId = profiler.getObjectIdentifier(source);
		ObjectIdentifier dstId = profiler.getObjectIdentifier(destination);
		return new DeferredLineageProfileLink(srcId, dstId, link);
	}

	/**
	 * Must run after processAggregationLinks, since every endpoint is checked against
	 * validObjectIds. The root object is traversed once; element maps are handled first as
	 * semantic links, then each collected feature goes through the detailed and summary walks as
	 * the options allow, and with no options both run.
	 */
	public void processLineageLinks(ProfileLinkProcessor processor) throws MIRException {
		PPSDK.INF_PROCESSING_LINEAGE_LINKS.log(new Object[] {});

		MIRObject rootObject = profiler.getMIRObject(root.getObjectDefinition());

		TraverseModel traversal = new TraverseModel();
		rootObject.depthTraversal(traversal);

		ProfilerOptions options = multiModelProfiler.getOptions();
		boolean skipSummaryLineage = false;
		boolean skipDetailedLineage = false;

		if (options != null) {
			skipSummaryLineage = options.isSkipSummaryLineage();
			skipDetailedLineage = options.isSkipDetailedLineage();
		}

		Queue<MIRFeature> features = traversal.getFeatures();

		// Element maps become semantic links from each supplier element to the client element, and
		// only when the client is valid.
		if (!skipDetailedLineage) {
			Queue<MIRElementMap> elementMaps = traversal.getElementMaps();
			while (!elementMaps.isEmpty()) {
				MIRElementMap map = elementMaps.remove();

				MIRElement target = map.getClientElement();

				ProfiledObject tgt = this.getValidProfiledObject(target);

				if (tgt != null) {
					SortedSet<MIRElement> suppliers = map.getSupplierElements();
					for (MIRElement source : suppliers) {
						ProfiledObject src = this.getValidProfiledObject(source);

						// A source inside a registered supplier connection is deferred with a null
						// source node, and its real source is found later through stitching; a
						// source behind an unregistered connection produces nothing.
						MIRStoreConnection con = Util.getStoreConnection(source);
						if (con != null) {
							MIRConnection supplier = getSupplierConnection(Util.getStoreConnectionName(con));
							if (supplier != null) {
								LineageProfileLink link = new LineageProfileLink(null, tgt, LINK_TYPE.SEMANTIC_LINK);

								setLineageContext(link, map);

								DeferredLineageProfileLink dfl = createDeferredLineageLink(source, target, link);
								deferredLinks.add(dfl);
							}
						} else {
							// A source in this content yields a link at once, but only when it is
							// valid.
							if (src != null) {
								LineageProfileLink link = new LineageProfileLink(src, tgt, LINK_TYPE.SEMANTIC_LINK);

								setLineageContext(link, map);

								processor.process(link);
							}
						}
					}
				}
			}
		}

		while (!features.isEmpty()) {
			MIRFeature headFeature = features.remove();

			// Fresh stacks per head feature; both walks push and pop in pairs, so the stacks are
			// empty again when the summary walk starts.
			Stack<String> operations = new Stack <String> ();
			Stack<String> descriptions = new Stack <String> ();
			Stack<String> clsOperations = new Stack <String> ();
			Stack<String> clsDescriptions = new Stack <String> ();
			Stack<List<SynonymChain>> synonyms = new Stack <> ();

			// The head feature is both the root and the first current feature, so every link found
			// starts at it.
			if (!skipDetailedLineage) {
				this.processLineageLinkDestinationFeatures(processor,
					headFeature,
					headFeature,
					operations,
					descriptions,
					clsOperations,
					clsDescriptions,
					synonyms,
					null);
			}

			if (!skipSummaryLineage) {
				this.processLineageLinkSummaryFeatures(processor,
					headFeature,
					headFeature,
					operations,
					descriptions,
					null);
			}
		}
	}

	/**
	 * Returns the valid profiled object of the given object or, for a feature
	 * without one, a representative: the matching stored procedure argument for a
	 * parameter data attribute, otherwise the owning classifier when it has a
	 * single feature.
	 * 
	 * @param obj
	 * @return ProfiledObject
	 * @throws MIRException
	 */
	protected ProfiledObject getValidProfileObjectWithRedirection(MIRObject obj) throws MIRException {

		ProfiledObject po = getValidProfiledObject(obj);
		if (po != null) {
			return po;
		}

		// A non-feature object without a valid profiled object gives null.
		if (obj instanceof MIRFeature) {
			MIRClassifier classifier = ((MIRFeature) obj).getClassifier();

			MIRStoredProcedure proc = null;
			// When the data set returns a stored procedure from getParametersOfStoredProcedure,
			// the attribute is matched to that procedure's argument instead of to its classifier.
			if (obj instanceof MIRDataAttribute && classifier instanceof MIRDataSet
					&& (proc = ((MIRDataSet) classifier).getParametersOfStoredProcedure()) != null) {
				po = getRepresentativeProcedureParameter(proc, (MIRDataAttribute) obj);
			} else {
				po = getRepresentativeClassifier((MIRFeature) obj);
			}
		}

		return po;
	}

	/**
	 * Matches the data attribute to the procedure argument with the same name; null when no
	 * argument has that name or the argument is not valid.
	 */
	private ProfiledObject getRepresentativeProcedureParameter(MIRStoredProcedure proc, MIRDataAttribute da)
			throws MIRException {
		MIRArgument parameter = proc.getArgument(da.getName());
		if (parameter != null) {
			return getValidProfiledObject(parameter);
		}

		return null;
	}

	/**
	 * The classifier stands in for the feature only when it has at most one feature; a classifier
	 * with three features gives null even if it is valid itself.
	 */
	private ProfiledObject getRepresentativeClassifier(MIRFeature ft) throws MIRException {
		MIRClassifier classifier = ft.getClassifier();
		ProfiledObject po = getValidProfiledObject(classifier);

		if (classifier.getFeatureCount() > 1) {
			po = null;
		}

		return po;
	}

	/**
	 * An object counts as valid only when the profiler knows it and its definition id was accepted
	 * by the aggregation pass.
	 */
	protected ProfiledObject getValidProfiledObject(MIRObject obj) throws MIRException {
		ProfiledObject po = profiler.getObject(obj);
		if (po != null && validObjectIds != null && validObjectIds.contains(po.getObjectDefinition())) {
			return po;
		}
		return null;
	}

	/**
	 * 
	 * @param root           The feature that is on the source side of the link.
	 * @param current        The feature that is currently being processed.
	 * @param operations     The stack of operations that define the link.
	 * @param descriptions   The stack of descriptions that define the link.
	 * @param previousIdLink How this entity was previously linked (defined
	 *                       recursively thru processLineageLinkSummaryFeatures)
	 * @throws MIRException
	 */
	private void processLineageLinkSummaryFeatures(ProfileLinkProcessor processor, MIRFeature root, MIRFeature current,
			Stack<String> operations, Stack<String> descriptions, LINK_TYPE previousIdLink) throws MIRException {
		this.processLineageLinkSummaryFeatures(processor, root, current, operations, descriptions, new HashSet <MIRFeature> (),
				previousIdLink);
	}

	/**
	 * Depth-first walk over summary maps from current, with root fixed as the source. An invalid
	 * destination is walked through, so a chain A to B to C in which only A and C are valid yields
	 * one link A to C whose operations stack holds both maps' operations in order. processedSet
	 * stops cycles, and a feature reached twice from the same root is walked only once.
	 */
	private void processLineageLinkSummaryFeatures(ProfileLinkProcessor processor, MIRFeature root, MIRFeature current,
			Stack<String> operations, Stack<String> descriptions, Set<MIRFeature> processedSet, LINK_TYPE previousIdLink)
			throws MIRException {

		if (processedSet.contains(current)) {
			return;
		}
		processedSet.add(current);

		LINK_TYPE idLink = previousIdLink == null ? LINK_TYPE.SUMMARY_LINEAGE : previousIdLink;

		Iterator<MIRSummaryMap> it = current.getSourceOfSummaryMapIterator();
		while (it.hasNext()) {
			MIRSummaryMap map = it.next();

			// Exactly one entry per stack per map, even for a null value, so the pops at the end
			// of this iteration always match.
			pushNonEmptyString(map.getOperation(), operations);
			pushNonEmptyString(map.getDescription(), descriptions);

			// When the map names an external content id, the link records the runtime task content
			// path found for it; otherwise the path stays empty.
			String contentPath = "";
			String externalTaskId = map.getExternalContentId();
			if (!externalTaskId.isEmpty()) {
				contentPath = profiler.getRuntimeTaskContentPath(externalTaskId);
			}

			MIRFeature dstFeature = map.getDestinationFeature();

			if (dstFeature != null) {
				MIRStoreConnection con = Util.getStoreConnection(dstFeature);
				// A destination behind a registered supplier connection leaves both nodes null;
				// they are resolved later from the identifiers of root and the destination.
				if (con != null) {
					MIRConnection supplier = getSupplierConnection(Util.getStoreConnectionName(con));
					if (supplier != null) {
						SummaryLineageProfileLink link = new SummaryLineageProfileLink(null, null, operations,
								descriptions, LINK_TYPE.SUMMARY_LINEAGE);

						setLineageContext(link, map);

						link.setRuntimePath(contentPath);
						link.setDecorations(map.getDecorations());

						DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
						deferredLinks.add(dfl);
					}
				} else {
					ProfiledObject dst = this.getValidProfiledObject(dstFeature);
					if (dst != null) {
						// For a valid destination in this content, the source is linked directly
						// only when root is not behind a store connection; otherwise the link is
						// deferred with the destination set and the source resolved later.
						MIRStoreConnection dfcon = Util.getStoreConnection(root);
						if (dfcon == null) {
							ProfiledObject src = this.getValidProfiledObject(root);
							if (src != null) {
								SummaryLineageProfileLink link = new SummaryLineageProfileLink(src, dst, operations,
										descriptions, LINK_TYPE.SUMMARY_LINEAGE);

								setLineageContext(link, map);

								link.setRuntimePath(contentPath);
								link.setDecorations(map.getDecorations());

								processor.process(link);
							}
						} else {
							SummaryLineageProfileLink link = new SummaryLineageProfileLink(null, dst, operations,
									descriptions, LINK_TYPE.SUMMARY_LINEAGE);

							setLineageContext(link, map);

							link.setRuntimePath(contentPath);
							link.setDecorations(map.getDecorations());

							DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
							deferredLinks.add(dfl);
						}
					} else {
						// An invalid destination is walked from, keeping root as the source and
						// the operations gathered so far.
						this.processLineageLinkSummaryFeatures(processor, root, dstFeature, operations, descriptions,
								processedSet, idLink);
					}
				}
			}

			// Undoes this map's pushes before the next sibling map.
			operations.pop();
			descriptions.pop();
		}

		// Control maps go through the same steps as the data maps above, except that their links
		// are typed as summary control lineage.
		it = current.getControlOfSummaryMapIterator();
		while (it.hasNext()) {
			MIRSummaryMap map = it.next();

			pushNonEmptyString(map.getOperation(), operations);
			pushNonEmptyString(map.getDescription(), descriptions);

			String contentPath = "";
			String externalTaskId = map.getExternalContentId();
			if (!externalTaskId.isEmpty()) {
				contentPath = profiler.getRuntimeTaskContentPath(externalTaskId);
			}

			MIRFeature dstFeature = map.getDestinationFeature();

			if (dstFeature != null) {
				MIRStoreConnection con = Util.getStoreConnection(dstFeature);
				if (con != null) {
					MIRConnection supplier = getSupplierConnection(Util.getStoreConnectionName(con));
					if (supplier != null) {
						SummaryLineageProfileLink link = new SummaryLineageProfileLink(null, null, operations,
								descriptions, LINK_TYPE.SUMMARY_CONTROL_LINEAGE);

						setLineageContext(link, map);

						link.setRuntimePath(contentPath);
						link.setDecorations(map.getDecorations());

						DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
						deferredLinks.add(dfl);
					}
				} else {
					ProfiledObject dst = this.getValidProfiledObject(dstFeature);
					if (dst != null) {
						MIRStoreConnection dfcon = Util.getStoreConnection(root);
						if (dfcon == null) {
							ProfiledObject src = this.getValidProfiledObject(root);
							if (src != null) {
								SummaryLineageProfileLink link = new SummaryLineageProfileLink(src, dst, operations,
										descriptions, LINK_TYPE.SUMMARY_CONTROL_LINEAGE);

								setLineageContext(link, map);

								link.setRuntimePath(contentPath);
								link.setDecorations(map.getDecorations());

								processor.process(link);
							}
						} else {
							SummaryLineageProfileLink link = new SummaryLineageProfileLink(null, dst, operations,
									descriptions, LINK_TYPE.SUMMARY_CONTROL_LINEAGE);

							setLineageContext(link, map);

							link.setRuntimePath(contentPath);
							link.setDecorations(map.getDecorations());

							DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
							deferredLinks.add(dfl);
						}
					} else {
						this.processLineageLinkSummaryFeatures(processor, root, dstFeature, operations, descriptions,
								processedSet, idLink);
					}
				}
			}

			operations.pop();
			descriptions.pop();
		}
	}

	/**
	 * 
	 * @param root              The feature that is on the source side of the link.
	 * @param current           The feature that is currently being processed.
	 * @param operations        The stack of operations that define the link.
	 * @param descriptions      The stack of descriptions that define the link.
	 * @param clsOperations     The stack of classifier operations that define the
	 *                          link.
	 * @param clsDescriptions   The stack of classifier descriptions that define the
	 *                          link.
	 * @param previousDataLinks How this entity was previously linked (defined
	 *                          recursively thru processLineageLinkDestinationFeatures)
	 * @throws MIRException
	 */
	private void processLineageLinkDestinationFeatures(ProfileLinkProcessor processor, MIRFeature root,
			MIRFeature current, Stack<String> operations, Stack<String> descriptions, Stack<String> clsOperations,
			Stack<String> clsDescriptions, Stack<List<SynonymChain>> synonyms, LINK_TYPE previousDataLinks)
			throws MIRException {
		processLineageLinkDestinationFeatures(processor, root, current, new HashSet <MIRFeature> (), operations,
				descriptions, clsOperations, clsDescriptions, synonyms, previousDataLinks);
	}

	/**
	 * Same depth-first scheme as the summary walk, over feature maps, with redirection applied to
	 * endpoints. Besides feature operations it stacks classifier operations and two synonym lists
	 * per map, source synonyms then destination synonyms. Data maps keep the inherited link type,
	 * data lineage at the top; once a control map is crossed the recursion passes control lineage
	 * down, so every data link found beyond it is typed as control.
	 */
	private void processLineageLinkDestinationFeatures(ProfileLinkProcessor processor, MIRFeature root,
			MIRFeature current, Set<MIRFeature> processedSet, Stack<String> operations, Stack<String> descriptions,
			Stack<String> clsOperations, Stack<String> clsDescriptions, Stack<List<SynonymChain>> synonyms,
			LINK_TYPE previousDataLinks) throws MIRException {

		if (processedSet.contains(current)) {
			return;
		}
		processedSet.add(current);

		LINK_TYPE dataLinkType = previousDataLinks == null ? LINK_TYPE.DATA_LINEAGE : previousDataLinks;

		Iterator<MIRFeatureMap> it = current.getSourceOfFeatureMapIterator();
		while (it.hasNext()) {
			MIRFeatureMap map = it.next();

			MIRFeature dstFeature = map.getDestinationFeature();

			// Each data map pushes one feature operation, one classifier operation and two synonym
			// lists, matched by the pops at the end of this iteration.
			this.addFeatureOperations(map, operations, descriptions);

			this.addClassifierOperations(map.getClassifierMap(), clsOperations, clsDescriptions);

			addClassifierSynonyms(map.getClassifierMap(), synonyms, true);
			addClassifierSynonyms(map.getClassifierMap(), synonyms, false);

			if (dstFeature != null) {
				MIRStoreConnection con = Util.getStoreConnection(dstFeature);
				if (con != null) {
					MIRConnection supplier = getSupplierConnection(Util.getStoreConnectionName(con));
					if (supplier != null) {
						LineageProfileLink link = new LineageProfileLink(null, null, operations, descriptions,
								clsOperations, clsDescriptions, dataLinkType);

						setLineageContext(link, map);
						// Synonym chains are flattened from the whole stack, so the link carries
						// the chains of every map crossed from root, earliest first.
						link.setSynonymChains(flattenSynonymChains(synonyms));

						DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
						deferredLinks.add(dfl);
					}
				} else {
					// Redirection lets a parameter argument or a single-feature classifier stand
					// in for an invalid feature before the walk would go on through it.
					ProfiledObject dst = this.getValidProfileObjectWithRedirection(dstFeature);
					if (dst != null) {
						MIRStoreConnection dfcon = Util.getStoreConnection(root);
						if (dfcon == null) {
							ProfiledObject src = this.getValidProfileObjectWithRedirection(root);
							if (src != null) {
								LineageProfileLink link = new LineageProfileLink(src, dst, operations, descriptions,
										clsOperations, clsDescriptions, dataLinkType);

								setLineageContext(link, map);
								link.setSynonymChains(flattenSynonymChains(synonyms));

								processor.process(link);
							}
						} else {
							LineageProfileLink link = new LineageProfileLink(null, dst, operations, descriptions,
									clsOperations, clsDescriptions, dataLinkType);

							setLineageContext(link, map);
							link.setSynonymChains(flattenSynonymChains(synonyms));

							DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
							deferredLinks.add(dfl);
						}
					} else {
						this.processLineageLinkDestinationFeatures(processor,
							root,
							dstFeature,
							processedSet,
							operations,
							descriptions,
							clsOperations,
							clsDescriptions,
							synonyms,
							dataLinkType);
					}
				}
			}

			operations.pop();
			descriptions.pop();
			clsOperations.pop();
			clsDescriptions.pop();

			synonyms.pop();
			synonyms.pop();
		}

		it = current.getControlOfFeatureMapIterator();
		while (it.hasNext()) {
			MIRFeatureMap map = it.next();

			MIRFeature dstFeature = map.getDestinationFeature();

			// A condition whose destination shares its classifier counts as an alias of its
			// parent.
			boolean isAliasOfParent = current instanceof MIRCondition && dstFeature != null
					&& dstFeature.getClassifier() == current.getClassifier();

			this.addFeatureOperations(map, operations, descriptions);

			// A condition mapped within its own classifier is tied to its operator,
			// so its classifier mapping is not recorded.
			if (!isAliasOfParent) {
				this.addClassifierOperations(map.getClassifierMap(), clsOperations, clsDescriptions);

				addClassifierSynonyms(map.getClassifierMap(), synonyms, true);
				addClassifierSynonyms(map.getClassifierMap(), synonyms, false);
			}

			if (dstFeature != null) {
				MIRStoreConnection con = Util.getStoreConnection(dstFeature);
				if (con != null) {
					MIRConnection supplier = getSupplierConnection(Util.getStoreConnectionName(con));
					if (supplier != null) {
						LineageProfileLink link = new LineageProfileLink(null, null, operations, descriptions,
								clsOperations, clsDescriptions, LINK_TYPE.CONTROL_LINEAGE);

						setLineageContext(link, map);

						link.setSynonymChains(flattenSynonymChains(synonyms));

						DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
						deferredLinks.add(dfl);
					}
				} else {
					// A valid control destination is always deferred with a null source, even when
					// root is in this content; the source is filled in when the deferred link is
					// resolved.
					ProfiledObject dst = this.getValidProfileObjectWithRedirection(dstFeature);
					if (dst != null) {
						LineageProfileLink link = new LineageProfileLink(null, dst, operations, descriptions,
								clsOperations, clsDescriptions, LINK_TYPE.CONTROL_LINEAGE);

						setLineageContext(link, map);

						link.setSynonymChains(flattenSynonymChains(synonyms));

						DeferredLineageProfileLink dfl = createDeferredLineageLink(root, dstFeature, link);
						deferredLinks.add(dfl);
					} else {
						// Past a control map every further link is control lineage.
						this.processLineageLinkDestinationFeatures(processor,
							root,
							dstFeature,
							processedSet,
							operations,
							descriptions,
							clsOperations,
							clsDescriptions,
							synonyms,
							LINK_TYPE.CONTROL_LINEAGE);
					}
				}
			}

			operations.pop();
			descriptions.pop();

			// These pops mirror the conditional pushes above and keep the stacks balanced.
			if (!isAliasOfParent) {
				clsOperations.pop();
				clsDescriptions.pop();
				synonyms.pop();
				synonyms.pop();
			}
		}
	}

	private void addFeatureOperations(MIRFeatureMap map, Stack<String> operations, Stack<String> descriptions) {
		pushNonEmptyString(map.getOperation(), operations);
		pushNonEmptyString(map.getDescription(), descriptions);
	}

	private void addClassifierOperations(MIRClassifierMap map, Stack<String> operations, Stack<String> descriptions) {
		pushNonEmptyString(map.getOperation(), operations);
		pushNonEmptyString(map.getDescription(), descriptions);
	}

	/**
	 * A null value is pushed as an empty string, so every call pushes exactly one entry; callers
	 * rely on this to pop a fixed number per map.
	 */
	protected void pushNonEmptyString(String text, Stack<String> stack) {
		if (text == null) {
			text = "";
		}
		stack.push(text);
	}

	/**
	 * Pushes exactly one list, possibly empty, read from the SourceSynonyms or DestinationSynonym
	 * property of the classifier map.
	 */
	private void addClassifierSynonyms(MIRClassifierMap map, Stack<List<SynonymChain>> synonyms, boolean source)
			throws MIRException {
		synonyms.push(getSynonymChains(map.getRootModel(), map, source ? "SourceSynonyms" : "DestinationSynonym"));
	}

	/**
	 * Parses the named property. Lines separated by CR LF are chains, and within a line the U+2028
	 * separator splits synonym identifiers, so a, separator, b, CR LF, c gives two chains: one for
	 * a and b, one for c. Identifiers that do not parse, are not found in a store model or have no
	 * profiled object are skipped, but their chain is still added, possibly empty; outside a store
	 * model every chain is empty.
	 */
	private List<SynonymChain> getSynonymChains(MIRModel model, MIRElement element, String propertyName)
			throws MIRException {
		List<SynonymChain> chains = new ArrayList <> ();

		MIRPropertyType pt = MIRUdpLib.fetchPropertyType(model, element.getElementType(), propertyName,
				(byte) 0, "Synonym Lineage", "", "SQL_VARCHAR", false, null);

		if (pt != null) {
			String lineageValue = MIRUdpLib.getPropertyValueValue(pt, element);

			if (lineageValue != null && !lineageValue.isEmpty()) {
				String parts[] = lineageValue.split("\r\n");

				if (parts != null) {
					for (String part : parts) {
						String[] synonyms = part.split("\u2028");

						SynonymChain lc = new SynonymChain();

						if (synonyms != null) {
							for (String synonym : synonyms) {
								SynonymIdentifier id = SynonymIdentifier.parse(synonym);
								if (id != null && model instanceof MIRStoreModel) {
									MIRNamespaceElement ele = Util.lookupSynonymObject((MIRStoreModel) model, id);

									if (ele != null) {
										ProfiledObject po = profiler.getObject(ele);
										if (po != null) {
											lc.addElement(po);
										}
									}
								}
							}
						}

						chains.add(lc);
					}
				}
			}
		}

		return chains;
	}

	/**
	 * Iterates the stack from bottom to top, so chains of earlier maps come first; two maps
	 * crossed means four lists are read.
	 */
	private List<List<ProfiledObject>> flattenSynonymChains(Stack<List<SynonymChain>> synonyms) {
		List<List<ProfiledObject>> result = new ArrayList <> ();

		for (List<SynonymChain> synonym : synonyms) {
			for (SynonymChain chain : synonym) {
				result.add(chain.getElements());
			}
		}

		return result;
	}

	/**
	 * 
	 * @param map
	 * @return The ProfiledObject for an operation associated with a classifier
	 *         mapping, or null if the map does not reference an operation
	 * @throws MIRException
	 */
	private ProfiledObject getProcessNode(MIRFeatureMap map) throws MIRException {
		MIROperation ot = map.getClassifierMap().getDatabaseOperation();
		if (ot != null) {
			return profiler.getObject(ot);
		}

		return null;
	}

	/**
	 * @param map
	 * @return The ProfiledObject for a transformation associated with a classifier
	 *         mapping, or null if the map does not reference a transformation
	 * @throws MIRException
	 */
	private ProfiledObject getTransformationNode(MIRFeatureMap map) throws MIRException {
		MIRTransformation transformation = map.getClassifierMap().getTransformation();
		if (transformation != null) {
			return profiler.getObject(transformation);
		}

		return null;
	}

	/**
	 * Drains the deferred queue once for one supplier connection, with subModelProfiler as the
	 * supplier side whose objects are checked for validity. Each unresolved endpoint is resolved
	 * against the stitching results; a link with both ends resolved is emitted once per
	 * source-destination pair, so one source and two stitched destinations give two links. Links
	 * still unresolved go back into the queue with their resolved ends kept, ready for a call with
	 * another connection.
	 */
	public void processDeferredLineageLinks(MIRConnection connection, Stitching stitching,
			SubModelProfiler subModelProfiler, ProfileLinkProcessor processor) throws MIRException {
		boolean unmergedConnection = connection.getSupplierStoreContent().getConnectionOfDirectoryStructureModel() != null;
		boolean mergeExternalConnections = profiler.getOptions().isMergeExternalConnections();

		// Stitched objects replace local ones unless the supplier store content has a directory
		// structure model connection and merging external connections is off.
		boolean mergeAll = unmergedConnection ? mergeExternalConnections : true;

		StitchingResults results = new StitchingResults(connection.getName(), stitching);

		// Unresolved links are collected apart and requeued only after the loop, so this loop
		// never meets them again and ends.
		Queue<DeferredLineageProfileLink> bDeferredLinks = new LinkedList <DeferredLineageProfileLink> ();
		while (!deferredLinks.isEmpty()) {
			DeferredLineageProfileLink dl = deferredLinks.remove();

			PartialNode src = dl.getSource();
			PartialNode dst = dl.getDestination();

			// The database operation comes from the supplier profiler's operation index when the
			// link has none.
			setDatabaseOperationContext(dl.getLink(), subModelProfiler);

			if (!src.isResolved()) {
				resolveSource(connection, results, subModelProfiler, src, mergeAll);
			}

			if (!dst.isResolved()) {
				resolveDestination(connection, results, subModelProfiler, dst, mergeAll);
			}

			if (src.isResolved() && dst.isResolved()) {
				List<ProfiledObject> objs1 = src.getResolvedObjects();
				List<ProfiledObject> objs2 = dst.getResolvedObjects();

				for (ProfiledObject obj1 : objs1) {
					for (ProfiledObject obj2 : objs2) {
						DeferredLineageProfileLink dfl = new DeferredLineageProfileLink(dl);
						LineageProfileLink pl = dfl.getLink();

						pl.setSourceNode(obj1);
						pl.setDestinationNode(obj2);

						processor.process(pl);
					}
				}
			} else {
				bDeferredLinks.add(dl);
			}
		}

		deferredLinks.addAll(bDeferredLinks);
	}

	/**
	 * An invalid local object resolves only when it sits behind this connection; it then takes
	 * every valid stitched supplier object and counts as resolved even when none is found, in
	 * which case the pair loop emits nothing. A valid object behind this connection takes the
	 * stitched objects, or itself in their place when mergeAll is false. A valid object with no
	 * store connection resolves to itself, and one behind another connection stays unresolved.
	 */
	private void resolveSource(MIRConnection supplier, StitchingResults stitchingResults,
			SubModelProfiler subModelProfiler, PartialNode source, boolean mergeAll) throws MIRException {

		ObjectIdentifier oid = source.getIdentifier();
		MIRObject mirObject = profiler.getMIRObject(oid);

		ProfiledObject po1 = getValidProfiledObject(mirObject);
		if (po1 == null) {
			MIRStoreConnection con1 = Util.getStoreConnection(mirObject);
			if (con1 != null && matchesCurrentConnection(con1, supplier)) {
				List<MIRObject> siblingObjects = stitchingResults.getSuppliers(mirObject);
				if (siblingObjects != null) {
					for (MIRObject obj : siblingObjects) {

						ProfiledObject po2 = subModelProfiler.getValidProfiledObject(obj);

						if (po2 != null) {
							source.addResolvedObject(po2);
						}
					}
				}

				source.setResolved();
			}
		} else {
			MIRStoreConnection con1 = Util.getStoreConnection(mirObject);
			if (con1 != null) {
				if (matchesCurrentConnection(con1, supplier)) {
					List<MIRObject> siblingObjects = stitchingResults.getSuppliers(mirObject);
					if (siblingObjects != null) {
						for (MIRObject obj : siblingObjects) {

							ProfiledObject po2 = subModelProfiler.getValidProfiledObject(obj);

							if (po2 != null) {
								if (mergeAll) {
									source.addResolvedObject(po2);
								} else {
									// With merging off the local object is added in place of each
									// valid stitched object.
									source.addResolvedObject(po1);
								}
							}
						}
					}
					source.setResolved();
				}
			} else {
				source.addResolvedObject(po1);
				source.setResolved();
			}
		}
	}

	/**
	 * Same cases as resolveSource, applied to the destination node.
	 */
	private void resolveDestination(MIRConnection supplier, StitchingResults stitchingResults,
			SubModelProfiler subModelProfiler, PartialNode destination, boolean mergeAll) throws MIRException {

		ObjectIdentifier oid = destination.getIdentifier();
		MIRObject mirObject = profiler.getMIRObject(oid);

		ProfiledObject po1 = getValidProfiledObject(mirObject);
		if (po1 == null) {
			MIRStoreConnection con1 = Util.getStoreConnection(mirObject);
			if (con1 != null && matchesCurrentConnection(con1, supplier)) {
				List<MIRObject> siblingObjects = stitchingResults.getSuppliers(mirObject);
				if (siblingObjects != null) {
					for (MIRObject obj : siblingObjects) {

						ProfiledObject po2 = subModelProfiler.getValidProfiledObject(obj);

						if (po2 != null) {
							destination.addResolvedObject(po2);
						}
					}
				}

				destination.setResolved();
			}
		} else {
			MIRStoreConnection con1 = Util.getStoreConnection(mirObject);
			if (con1 != null) {
				if (matchesCurrentConnection(con1, supplier)) {
					List<MIRObject> siblingObjects = stitchingResults.getSuppliers(mirObject);
					if (siblingObjects != null) {
						for (MIRObject obj : siblingObjects) {

							ProfiledObject po2 = subModelProfiler.getValidProfiledObject(obj);

							if (po2 != null) {
								if (mergeAll) {
									destination.addResolvedObject(po2);
								} else {
									destination.addResolvedObject(po1);
								}
							}
						}
					}

					destination.setResolved();
				}
			} else {
				destination.addResolvedObject(po1);
				destination.setResolved();
			}
		}
	}

	/**
	 * Read on the supplier-side instance by setDatabaseOperationContext; returns null after
	 * unload, since the index is cleared.
	 */
	private MIRStoredProcedure getOperationById(String id) {
		return operationsById.get(id);
	}

	/**
	 * Compares the store connection's name with the supplier's name exactly, with case
	 * significant.
	 */
	private boolean matchesCurrentConnection(MIRStoreConnection con, MIRConnection supplier) {
		String name = Util.getStoreConnectionName(con);
		if (name.equals(supplier.getName())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Acts only for content of element type 283 with a non-empty native id; that id is looked up
	 * in the given profiler's operation index, and a found procedure becomes the link's database
	 * operation. An existing database operation is never replaced.
	 */
	private void setDatabaseOperationContext(LineageProfileLink link, SubModelProfiler subModelProfiler)
			throws MIRException {
		// Let's set the process node at the model level if it is not set already
		if (link.getDatabaseOperation() == null) {
			if (content.getElementType() == 283) {
				String opId = content.getNativeId();
				if (!opId.isEmpty()) {
					if (subModelProfiler != null) {
						MIRStoredProcedure proc = subModelProfiler.getOperationById(opId);
						if (proc != null) {
							ProfiledObject profileDbOp = profiler.getObject(proc);
							link.setDatabaseOperation(profileDbOp);
						}
					}
				}
			}
		}
	}

	/**
	 * For a feature map, the operation and the transformation come from its classifier map and
	 * overwrite earlier values, null included. For content of element type 283, a link without a
	 * transformation model gets this content's profiled model.
	 */
	private void setLineageContext(LineageProfileLink link, MIRElement element) throws MIRException {
		if (element instanceof MIRFeatureMap) {
			MIRFeatureMap map = (MIRFeatureMap) element;

			link.setDatabaseOperation(getProcessNode(map));
			link.setTransformation(getTransformationNode(map));
		}

		// Let's set the transformation model to this model if not set already
		if (link.getTransformationModel() == null) {
			if (content.getElementType() == 283) {
				link.setTransformationModel(profiledModel);
			}
		}
	}

	@Override
	public String toString() {
		return "SubModelProfiler [" + content.getName() + "]";
	}
}
