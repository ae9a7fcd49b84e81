package MITI.sdk.profiles.impl.memory.simple;

import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.SummaryLineageProfileLink;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Deferred lineage profile link.
 *
 */
public class DeferredLineageProfileLink
{
	/**
	 * Represents a Partial Lineage Node
	 *
	 */
	public class PartialNode
	{
		/**
		 * The identifier of the object
		 */
		private ObjectIdentifier identifier;
		public ObjectIdentifier getIdentifier()
		{
			return identifier;
		}

		/**
		 * The list of resolved ProfiledObjects
		 */
		private List<ProfiledObject> resolvedObjects;
		public void addResolvedObject(ProfiledObject object)
		{
			// The list is created on first add so that nodes never resolved carry no list.
			if (resolvedObjects == null)
			{
				resolvedObjects = new ArrayList<ProfiledObject>();
			}
			resolvedObjects.add(object);
		}
	
		/**
		 * Whether the node has been resolved
		 */
		private boolean resolved;
		public void setResolved()
		{
			this.resolved = true;
		}
		public boolean isResolved()
		{
			return this.resolved;
		}

		/**
		 * Constructor.
		 * 
		 * @param identifier
		 *        The ObjectIdentifer of the lineaged object
		 */
		public PartialNode(ObjectIdentifier identifier)
		{
			this.identifier = identifier;
			// A node starts unresolved with no list. The list is created lazily on first use.
			this.resolvedObjects = null;
			this.resolved = false;
		}
		
		/**
		 * Get the resolved objects.
		 * @return the resolved objects
		 */
		public List<ProfiledObject> getResolvedObjects()
		{
			// This never returns null. The lazily created list is returned directly, so callers
			// may add to it.
			if (resolvedObjects == null)
				resolvedObjects = new ArrayList<ProfiledObject>();
			return resolvedObjects;
		}
	}
	
	/**
	 * The source of the lineage in the pair
	 */
	private PartialNode source;
	
	/**
	 * The destination of the lineage in the pair
	 */
	private PartialNode destination;
	
	/**
	 * The partial lineage profile link.
	 */
	private LineageProfileLink link;

	/**
	 * Constructor.
	 * 
	 * @param source the source of the lineage in the pair
	 * @param destination the destination of the lineage in the pair
	 * @param link the partial lineage profile link 
	 */
	public DeferredLineageProfileLink(ObjectIdentifier source, ObjectIdentifier destination, LineageProfileLink link)
	{
		this.source = new PartialNode(source);
		this.destination = new PartialNode(destination);
		this.link = link;
	}

	/**
	 * Constructor.
	 * 
	 * @param partialLink The deferred lineage link to copy
	 */
	public DeferredLineageProfileLink(DeferredLineageProfileLink partialLink)
	{
		// The copy shares the same PartialNode instances, so resolution state and resolved objects
		// stay common to both. Only the link is duplicated.
		this.source = partialLink.getSource();
		this.destination = partialLink.getDestination();
		LineageProfileLink copy = partialLink.getLink();
		// The subclass check keeps a summary link a summary link. Copying it as a plain
		// LineageProfileLink would lose that type.
		if (copy instanceof SummaryLineageProfileLink)
		{
			this.link = new SummaryLineageProfileLink((SummaryLineageProfileLink) copy);
		}
		else
		{
			this.link = new LineageProfileLink(copy);
		}
	}

	/**
	 * Get the source.
	 * 
	 * @return the source
	 */
	public PartialNode getSource()
	{
		return source;
	}

	/**
	 * Get the destination.
	 * 
	 * @return the destination
	 */
	public PartialNode getDestination()
	{
		return destination;
	}

	/**
	 * Get the partial lineage profile link
	 * 
	 * @return the link
	 */
	public LineageProfileLink getLink()
	{
		return link;
	}

	/** Set the lineage link 
	 * @param link the link
	 */
	public void setLink(LineageProfileLink link)
	{
		this.link = link;		
	}
}
