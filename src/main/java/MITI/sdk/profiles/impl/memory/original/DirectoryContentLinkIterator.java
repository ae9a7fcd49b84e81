package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.sdk.profiles.impl.memory.Util;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Gives the lineage links of the model of a content. An end under a store connection resolves through
 * the stitching of the connection to the supplier's discovered objects, unless the connection is external.
 * It gives nothing until its stitching results are set, and may be run again then.
 */
public class DirectoryContentLinkIterator extends SimpleLinkIterator
{
	private TreeSet<String> externalConnections;

	/**
	 * The summary of the model when it is skipped over, else null
	 */
	private ModelSummary modelSummary;

	private HashMap<String, StitchingResultsIterator> stitchingResults = null;

	public DirectoryContentLinkIterator(ProfilerImpl profiler, ProfiledObject model, TreeSet<ObjectIdentifier> objectIds,
			TreeSet<String> externalConnections, ModelSummary modelSummary)
	{
		super(profiler, model, objectIds);
		this.externalConnections = externalConnections;
		this.modelSummary = modelSummary;
	}

	public void setStitchingResults(HashMap<String, StitchingResultsIterator> stitchingResults) throws MIRException
	{
		this.stitchingResults = stitchingResults;
		reset();
		if (modelSummary != null)
		{
			modelSummary.resolve(this);
		}
	}

	public void resetStitchingResults()
	{
		stitchingResults = null;
	}

	@Override
	public boolean hasNext()
	{
		return stitchingResults != null && super.hasNext();
	}

	@Override
	protected List<ProfileLink> createLinks() throws MIRException
	{
		// a model that is skipped over gives no links of its own
		return modelSummary != null ? new ArrayList<ProfileLink>() : super.createLinks();
	}

	@Override
	protected List<ProfiledObject> resolve(MIRObject end) throws MIRException
	{
		MIRStoreConnection storeConnection = Util.getStoreConnection(end);
		if (storeConnection != null)
		{
			String connectionName = Util.getStoreConnectionName(storeConnection);
			if (!externalConnections.contains(connectionName))
			{
				StitchingResultsIterator results = stitchingResults != null ? stitchingResults.get(connectionName) : null;
				return results != null ? results.getSuppliers(end) : Collections.<ProfiledObject>emptyList();
			}
		}
		return super.resolve(end);
	}

	/**
	 * Returns the profiled objects that stand for an object of this model when another content's lineage reaches it:
	 * the object itself when it was discovered, or the sources of the model summary.
	 * @param object an object of this model
	 * @return the profiled objects, empty if none
	 * @throws MIRException if an error occurs
	 */
	public List<ProfiledObject> resolveSupplier(MIRObject object) throws MIRException
	{
		return modelSummary != null ? modelSummary.getSources(object) : super.resolve(object);
	}
}
