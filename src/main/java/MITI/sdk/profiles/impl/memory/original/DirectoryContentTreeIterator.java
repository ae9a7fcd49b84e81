package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.sdk.profiles.impl.memory.Util;

import java.util.Set;
import java.util.TreeSet;

/**
 * Iterates through the model of a content. The objects under a store connection that is stitched to
 * its supplier are not walked: the lineage reaches the supplier's objects instead. Those of an external
 * connection are walked, unless external connections are merged.
 */
public class DirectoryContentTreeIterator extends SimpleTreeIterator
{
	private MIRContent content;

	private Set<String> connectionNames;

	private TreeSet<String> externalConnections;

	public DirectoryContentTreeIterator(ProfilerImpl profiler, ProfiledObject root, ProfiledObject model, MIRContent content,
			Set<String> connectionNames, TreeSet<String> externalConnections) throws MIRException
	{
		super(profiler, root, model);
		this.content = content;
		this.connectionNames = connectionNames;
		this.externalConnections = externalConnections;
	}

	@Override
	protected boolean isProcessChildren(ProfiledObject parent, ProfiledObject child) throws MIRException
	{
		MIRObject mirObject = profiler.getMIRObject(child.getObjectDefinition());
		MIRStoreConnection storeConnection = Util.getStoreConnection(mirObject);
		if (storeConnection == null)
		{
			return true;
		}
		String connectionName = Util.getStoreConnectionName(storeConnection);
		return !connectionNames.contains(connectionName) || externalConnections.contains(connectionName);
	}

	@Override
	public String toString()
	{
		return "DirectoryContentTreeIterator [" + content.getName() + "]";
	}
}
