package MITI.sdk.profiles.impl.memory.simple;

import MITI.MIRException;
import MITI.messages.MIR.MIRSDK;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreConnection;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.MIR_Object;
import MITI.sdk.profiles.AggregationProfileLink;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.sdk.profiles.impl.memory.Util;
import MITI.sdk.util.MIRSdkUtil;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Represents an aggregation link profiler.
 * 
 */
public class AggregationLinkProfiler
{
	/**
	 * The profiler being used
	 */
	private ProfilerImpl profiler;
	
	/**
	 * The multi-model profiler to use.
	 */
	private MultiModelProfiler multiModelProfiler;
	
	/**
	 * The root profiled object.
	 */
	private ProfiledObject root;
	
	/**
	 * The list of aggregation links for future processing.
	 */
	private Stack<AggregationProfileLink> childrenCache = new Stack<AggregationProfileLink>();
	
	/**
	 * All the iterator's discovered object identifiers.
	 */
	private Set<ObjectIdentifier> objectIds = new TreeSet<ObjectIdentifier>();
	
	/**
	 * The set of profiled objects with reference links.
	 */
	private Set<ProfiledObject> objectsWithReferenceLinks = new LinkedHashSet<ProfiledObject>();
	
	/**
	 * List of supplier connections in current model.
	 */
	private List<MIRConnection> supplierConnections;

	/**
	 * Construct.
	 * 
	 * @param multiModelProfiler
	 *            the multi-model profiler being used
	 * @param source
	 *            the source of the next item
	 * @param dest
	 *            the destination of the next item
	 * @param supplierConnections
	 *            the supplier connections, may be <tt>null</tt>
	 * @throws MIRException
	 *             if an error occurs
	 */
	public AggregationLinkProfiler(MultiModelProfiler multiModelProfiler, ProfiledObject source, ProfiledObject dest, List<MIRConnection> supplierConnections)
			throws MIRException
	{
		// The profiler must be set before createAggregationLink, which calls
		// profiler.getProfileLink.
		this.multiModelProfiler = multiModelProfiler;
		this.profiler = multiModelProfiler.getProfiler();
		this.root = dest;
		
		/* Process next level */
		AggregationProfileLink link = createAggregationLink(source, dest);
		childrenCache.push(link);

		this.objectIds.add(dest.getObjectDefinition());

		this.supplierConnections = supplierConnections;
	}

	@Override
	public String toString()
	{
		String name = this.getClass().getSimpleName();

		return name + " [" + root.getObjectDefinition().toString() + "]";
	}

	/**
	 * Create an aggregation link for the two objects.
	 * 
	 * @param source
	 *            the source of the link
	 * @param dest
	 *            the destination of the link
	 * @return the aggregation link
	 * @throws MIRException
	 *             if an error occurs
	 */
	private AggregationProfileLink createAggregationLink(ProfiledObject source, ProfiledObject dest) throws MIRException
	{
		MIRProfileLink link = profiler.getProfileLink(source, dest);

		return new AggregationProfileLink(source, dest, link, dest.getObjectDefinition().getGroupName());
	}

	/**
	 * Walk the aggregation links and pass each of them to the processor.
	 * 
	 * @param processor the profile link processor
	 * @throws MIRException if an error occurs
	 */
	public void iterate(ProfileLinkProcessor processor) throws MIRException
	{
		try
		{
			// Links are handed to the processor in pre-order. A parent is processed before its
			// children, and its children are popped in array order.
			while (!childrenCache.isEmpty())
			{
				AggregationProfileLink link = childrenCache.pop();

				ProfiledObject next = link.getDestinationNode();

				ProfiledObject links[] = profiler.getLinks(next);
				
				if (links != null)
				{
					for (int i = links.length - 1; i >= 0; i--)
					{
						ProfiledObject linkedProfiledObject = links[i];

						if (linkedProfiledObject.getLinkType() == 0
								|| linkedProfiledObject.getLinkType() == 1)
						{
							/*
							 * Reference link; save the "next" profiled object
							 * for post-processing
							 */
							objectsWithReferenceLinks.add(next);
						}
						else
						{
							/*
							 * Aggregation links; process and add to child list
							 * if necessary
							 */
							MIRContent mirContent = null;
							short linkedObjectType = linkedProfiledObject.getObjectDefinition().getObjectType();
							// A type-159 object is itself the content to profile. For a top-level
							// model fragment, its parent content is used instead.
							if (MIR_Object.isInstanceOf(linkedObjectType, (short) 159))
							{
								/* Found a submodel */
								mirContent = (MIRContent) profiler.getMIRObject(linkedProfiledObject.getObjectDefinition());
							}
							else if (MIRSdkUtil.isTopLevelModelType(linkedObjectType))
							{
								/* Found a top level model fragment; switch to the containing model */
								MIRObject fragment = profiler.getMIRObject(linkedProfiledObject.getObjectDefinition());
								mirContent = (MIRContent) fragment.getParent();
							}
							
							/* Register a sub-model profiler for the new content */
							if (mirContent != null)
							{
								// This runs whether or not processChildren later allows
								// descending. addSubModelProfiler ignores content already
								// registered.
								multiModelProfiler.addSubModelProfiler(mirContent, next, linkedProfiledObject);
							}
							
							/* Determine ProfiledObject should be processed further */
							if (processChildren(next, linkedProfiledObject))
							{
								AggregationProfileLink newLink = createAggregationLink(next, linkedProfiledObject);

								childrenCache.push(newLink);

								this.objectIds.add(linkedProfiledObject.getObjectDefinition());
							}
						}
					}
				}

				// The processor runs after this node's children are queued but before any of them
				// is processed.
				processor.process(link);
			}
		}
		catch (Exception exception)
		{
			// Any exception, including runtime ones and MIRException itself, is wrapped into a new
			// MIRException.
			throw new MIRException(MIRSDK.EXCEPTION.getMessage(exception.getMessage()), exception);
		}
	}
	
	/**
	 * Determine if the children should be processed.
	 * 
	 * @param parent the parent of the link
	 * @param child the child of the link
	 * @return <tt>true</tt> if the children want to be processed
	 * @throws MIRException if an error occurs 
	 */
	private boolean processChildren(ProfiledObject parent, ProfiledObject child) throws MIRException
	{
		// Options are dereferenced directly, so this requires non-null options.
		boolean mergeExternalConnections = multiModelProfiler.getOptions().isMergeExternalConnections();
		
		/* Find the store connection of the child, if any */
		short linkedObjectType = child.getObjectDefinition().getObjectType();
		MIRObject mirObj = profiler.getMIRObject(child.getObjectDefinition());
		MIRStoreConnection storeConnection = null;
		// An object of type 216 is cast directly to a store connection. Any other object is looked
		// up for the store connection it belongs to.
		if (linkedObjectType == 216)
		{
			storeConnection = (MIRStoreConnection) mirObj;
		}
		else
		{
			storeConnection = Util.getStoreConnection(mirObj);
		}
		if (storeConnection != null)
		{
			/* Get supplier connection */
			String connectionName = Util.getStoreConnectionName(storeConnection);
			// Called from MultiModelProfiler, supplierConnections is null, so this returns null
			// and the child is always processed.
			MIRConnection supplierConnection = getSupplierConnection(connectionName);
			
			/* Got supplier connection? */
			if (supplierConnection != null)
			{
				MIRStoreContent supplier = supplierConnection.getSupplierStoreContent();
				
				/* Stop when the supplier belongs to a directory structure model and external connections are merged */
				MIRConnection superConnection = supplier.getConnectionOfDirectoryStructureModel();
				// Descent stops only when both hold: the supplier has a directory-structure
				// connection and external connections are merged.
				if (superConnection != null && mergeExternalConnections)
				{
					return false;
				}
			}
		}
				
		return true;
	}
	
	/**
	 * Find the supplier connection with the given name.
	 * @param connectionName the connection name
	 * @return the supplier connection
	 */
	private MIRConnection getSupplierConnection(String connectionName)
	{
		MIRConnection supplierConnection = null;
		
		if (this.supplierConnections != null)
		{
			Iterator<MIRConnection> connIter = supplierConnections.iterator();
			while (connIter.hasNext())
			{
				MIRConnection pc = connIter.next();
				// The first connection with a matching name wins. A null connectionName never
				// matches.
				if (pc.getName().equals(connectionName))
				{
					supplierConnection = pc;
					break;
				}
			}
		}
		
		return supplierConnection;
	}
	
	/**
	 * Get the set of object identifiers.
	 * @return the object identifier set
	 */
	public Set<ObjectIdentifier> getObjectIds()
	{
		// This returns the live set, which keeps growing while iterate runs.
		return objectIds;
	}
	
	/**
	 * Get the set of profiled objects with reference links.
	 * @return the profiled objects with reference links
	 */
	public Set<ProfiledObject> getObjectsWithReferenceLinks()
	{
		return objectsWithReferenceLinks;
	}
}
