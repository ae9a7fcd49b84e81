package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.MIRFeature;
import MITI.sdk.MIRFeatureMap;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreModel;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.TraverseModel;
import MITI.sdk.profiles.impl.memory.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands for a store model that is skipped over: each feature of the model is summed up by the features
 * under its store connections that its data comes from, so that lineage through the model reaches them.
 */
public class ModelSummary
{
	/**
	 * The features under a store connection that each feature's data comes from
	 */
	private Map<MIRObject, Set<MIRFeature>> connectionSources = new HashMap<MIRObject, Set<MIRFeature>>();

	/**
	 * The same sources, resolved through the stitching of the model
	 */
	private Map<MIRObject, List<ProfiledObject>> sources = new HashMap<MIRObject, List<ProfiledObject>>();

	public ModelSummary(MIRStoreModel model)
	{
		TraverseModel traversal = new TraverseModel();
		model.depthTraversal(traversal);
		for (MIRFeature feature : traversal.getFeatures())
		{
			if (Util.getStoreConnection(feature) != null)
			{
				addDestinations(feature, feature, new HashSet<MIRFeature>());
			}
		}
	}

	private void addDestinations(MIRFeature source, MIRFeature current, Set<MIRFeature> visited)
	{
		Iterator<MIRFeatureMap> maps = current.getSourceOfFeatureMapIterator();
		while (maps.hasNext())
		{
			MIRFeature destination = maps.next().getDestinationFeature();
			if (destination != null && visited.add(destination))
			{
				connectionSources.computeIfAbsent(destination, feature -> new LinkedHashSet<MIRFeature>()).add(source);
				addDestinations(source, destination, visited);
			}
		}
	}

	/**
	 * Resolves the sources through the stitching of the model's own lineage iterator
	 * @param linkIterator the lineage iterator of the model, with its stitching results set
	 * @throws MIRException if an error occurs
	 */
	void resolve(DirectoryContentLinkIterator linkIterator) throws MIRException
	{
		sources.clear();
		for (Map.Entry<MIRObject, Set<MIRFeature>> entry : connectionSources.entrySet())
		{
			List<ProfiledObject> resolved = new ArrayList<ProfiledObject>();
			for (MIRFeature source : entry.getValue())
			{
				resolved.addAll(linkIterator.resolve(source));
			}
			sources.put(entry.getKey(), resolved);
		}
	}

	/**
	 * Returns the resolved sources of a feature of the model
	 * @param feature the feature
	 * @return the profiled objects, empty if none
	 */
	public List<ProfiledObject> getSources(MIRObject feature)
	{
		List<ProfiledObject> found = sources.get(feature);
		return found != null ? found : Collections.<ProfiledObject>emptyList();
	}
}
