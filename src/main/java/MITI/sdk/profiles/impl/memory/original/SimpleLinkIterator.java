/*
 * Builds the model's link list once, on the first hasNext, from a depth-first traversal. It
 * collects feature maps, summary maps and element maps into links whose two ends are resolved to
 * profiled objects. Subclasses change the result by overriding createLinks, or resolve for the
 * ends. reset drops the list so that the next hasNext builds it again. A MIRException raised while
 * building is logged and rethrown as NoSuchElementException.
 */
package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.messages.MIR.MIRSDK;
import MITI.sdk.MIRClassifierMap;
import MITI.sdk.MIRElement;
import MITI.sdk.MIRElementMap;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRSummaryMap;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLink.LINK_TYPE;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.SummaryLineageProfileLink;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.sdk.profiles.impl.memory.TraverseModel;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * Gives the lineage links inside one model between discovered objects: data and control lineage of the
 * feature maps, summary lineage of the summary maps, semantic links of the element maps.
 */
public class SimpleLinkIterator implements Iterator<ProfileLink>
{
	protected ProfilerImpl profiler;

	private ProfiledObject model;

	/**
	 * The objects discovered in the model, filled while the tree is iterated
	 */
	protected TreeSet<ObjectIdentifier> objectIds;

	/**
	 * Stays null until the first hasNext; reset sets it back to null.
	 */
	private Iterator<ProfileLink> links = null;

	public SimpleLinkIterator(ProfilerImpl profiler, ProfiledObject model, TreeSet<ObjectIdentifier> objectIds)
	{
		this.profiler = profiler;
		this.model = model;
		this.objectIds = objectIds;
	}

	public boolean hasNext()
	{
		// Building waits for the first call, so that the tree iteration has already filled
		// objectIds.
		if (links == null)
		{
			try
			{
				links = createLinks().iterator();
			}
			catch (MIRException mirex)
			{
				// Iterator methods cannot throw the checked MIRException. Because links stays
				// null, a later hasNext tries to build the list again.
				MIRSDK.EXCEPTION.log(mirex, mirex.getMessage());
				throw new NoSuchElementException(mirex.getMessage());
			}
		}
		return links.hasNext();
	}

	public ProfileLink next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException("No elements exist");
		}
		return links.next();
	}

	/**
	 * Forgets the links, so that they are made again the next time.
	 */
	protected void reset()
	{
		links = null;
	}

	protected List<ProfileLink> createLinks() throws MIRException
	{
		List<ProfileLink> lineageLinks = new ArrayList<ProfileLink>();
		ProfilerOptions options = profiler.getOptions();
		// With lineage skipped the list is empty, so hasNext is false at once.
		if (options.isSkipLineage())
		{
			return lineageLinks;
		}

		TraverseModel traversal = new TraverseModel();
		profiler.getMIRObject(model.getObjectDefinition()).depthTraversal(traversal);

		for (MIRFeature feature : traversal.getFeatures())
		{
			// The detailed and summary options are checked separately, so a feature can give only
			// data and control links, only summary links, both, or neither.
			if (!options.isSkipDetailedLineage())
			{
				addFeatureMapLinks(lineageLinks, feature, feature.getSourceOfFeatureMapIterator(), LINK_TYPE.DATA_LINEAGE);
				addFeatureMapLinks(lineageLinks, feature, feature.getControlOfFeatureMapIterator(), LINK_TYPE.CONTROL_LINEAGE);
			}
			if (!options.isSkipSummaryLineage())
			{
				addSummaryMapLinks(lineageLinks, feature, feature.getSourceOfSummaryMapIterator(), LINK_TYPE.SUMMARY_LINEAGE);
				addSummaryMapLinks(lineageLinks, feature, feature.getControlOfSummaryMapIterator(), LINK_TYPE.SUMMARY_CONTROL_LINEAGE);
			}
		}

		// Element maps give semantic links only when detailed lineage is kept. These links carry
		// no operation or description.
		if (!options.isSkipDetailedLineage())
		{
			for (MIRElementMap map : traversal.getElementMaps())
			{
				for (MIRElement supplier : map.getSupplierElements())
				{
					// Each supplier element is the source and the client element is the
					// destination.
					addLinks(lineageLinks, supplier, map.getClientElement(), new LineageProfileLink(null, null, LINK_TYPE.SEMANTIC_LINK));
				}
			}
		}
		return lineageLinks;
	}

	private void addFeatureMapLinks(List<ProfileLink> lineageLinks, MIRFeature source, Iterator<MIRFeatureMap> maps, LINK_TYPE linkType) throws MIRException
	{
		while (maps.hasNext())
		{
			MIRFeatureMap map = maps.next();
			MIRClassifierMap classifierMap = map.getClassifierMap();
			// A template link with null ends: each of the operation and description lists has one
			// entry, and the classifier lists are null when the map has no classifier map.
			LineageProfileLink link = new LineageProfileLink(null, null,
					Collections.singletonList(map.getOperation()), Collections.singletonList(map.getDescription()),
					classifierMap != null ? Collections.singletonList(classifierMap.getOperation()) : null,
					classifierMap != null ? Collections.singletonList(classifierMap.getDescription()) : null, linkType);
			if (classifierMap != null)
			{
				link.setDatabaseOperation(profiler.getObject(classifierMap.getDatabaseOperation()));
				link.setTransformation(profiler.getObject(classifierMap.getTransformation()));
			}
			addLinks(lineageLinks, source, map.getDestinationFeature(), link);
		}
	}

	private void addSummaryMapLinks(List<ProfileLink> lineageLinks, MIRFeature source, Iterator<MIRSummaryMap> maps, LINK_TYPE linkType) throws MIRException
	{
		while (maps.hasNext())
		{
			MIRSummaryMap map = maps.next();
			SummaryLineageProfileLink link = new SummaryLineageProfileLink(null, null,
					Collections.singletonList(map.getOperation()), Collections.singletonList(map.getDescription()), linkType);
			link.setDecorations(map.getDecorations());
			// A runtime path is looked up only when the map names an external content.
			if (!map.getExternalContentId().isEmpty())
			{
				link.setRuntimePath(profiler.getRuntimeTaskContentPath(map.getExternalContentId()));
			}
			addLinks(lineageLinks, source, map.getDestinationFeature(), link);
		}
	}

	/**
	 * Adds a copy of the link for each pair of the resolved source and destination.
	 */
	private void addLinks(List<ProfileLink> lineageLinks, MIRObject source, MIRObject destination, LineageProfileLink link) throws MIRException
	{
		// A map with a missing end gives no link.
		if (source == null || destination == null)
		{
			return;
		}
		// Destinations are resolved once, outside the loop. Two resolved sources and three
		// destinations give 6 copies, and an empty resolution on either side gives none.
		List<ProfiledObject> destinations = resolve(destination);
		for (ProfiledObject src : resolve(source))
		{
			for (ProfiledObject dst : destinations)
			{
				// The copy keeps the summary subtype so that its decorations and runtime path
				// carry over. The template itself is never added.
				LineageProfileLink copy = link instanceof SummaryLineageProfileLink
						? new SummaryLineageProfileLink((SummaryLineageProfileLink) link) : new LineageProfileLink(link);
				copy.setSourceNode(src);
				copy.setDestinationNode(dst);
				lineageLinks.add(copy);
			}
		}
	}

	/**
	 * Returns the profiled objects that stand for an end of a link: the object itself when it was discovered.
	 * @param end the end of the link
	 * @return the profiled objects, empty if none
	 * @throws MIRException if an error occurs
	 */
	protected List<ProfiledObject> resolve(MIRObject end) throws MIRException
	{
		ProfiledObject object = profiler.getObject(end);
		// An end resolves only when it was discovered. A null objectIds resolves nothing.
		if (object != null && objectIds != null && objectIds.contains(object.getObjectDefinition()))
		{
			return Collections.singletonList(object);
		}
		return Collections.emptyList();
	}
}
