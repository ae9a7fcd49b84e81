package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.messages.MIR.MIRSDK;
import MITI.sdk.profiles.AggregationProfileLink;
import MITI.sdk.profiles.MIRProfileEntity;
import MITI.sdk.profiles.MIRProfileGroup;
import MITI.sdk.profiles.MIRProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ReferenceProfileLink;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Represents an iterator through a tree of {@link ProfileLink ProfileLink's}.
 * 
 */
public class SimpleTreeIterator implements Iterator<ProfileLink>
{
	@Override
	public String toString()
	{
		String name = this.getClass().getSimpleName();

		return name + " [" + root.getObjectDefinition().toString() + "]";
	}

	/**
	 * The list of links for future processing
	 */
	protected Stack<AggregationProfileLink> childrenCache = new Stack<AggregationProfileLink>();

	/**
	 * The list of reachable referenceLinks
	 */
	protected Stack<ReferenceProfileLink> allLinksCache = new Stack<ReferenceProfileLink>();

	/**
	 * The list of reachable reference links
	 */
	protected Stack<ReferenceProfileLink> linksCache = new Stack<ReferenceProfileLink>();

	/**
	 * The profiler being used
	 */
	protected ProfilerImpl profiler;

	/**
	 * All the discovered object identifiers
	 */
	private TreeSet<ObjectIdentifier> objectIds = new TreeSet<ObjectIdentifier>();

	private ProfiledObject root;

	/**
	 * Constructor for not yet started iterations.
	 * 
	 * @param profiler
	 *            the profiler to use
	 * @param source
	 *            the source of the next item in the iterator
	 * @param dest
	 *            the destination of the next item in the iterator
	 * @throws MIRException
	 *             if an error occurs
	 */
	public SimpleTreeIterator(ProfilerImpl profiler, ProfiledObject source, ProfiledObject dest) throws MIRException
	{
		this.profiler = profiler;

		/* Process next level */
		AggregationProfileLink link = createAggregationLink(source, dest);
		childrenCache.push(link);

		// The root is registered up front, so reference links that touch the root count as
		// reachable.
		this.objectIds.add(dest.getObjectDefinition());

		this.root = dest;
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

	public boolean hasNext()
	{
		// While aggregation children are pending, hasNext reports true without touching the
		// reference links. Reference links are released only after the whole tree has been walked,
		// so every discovered object is in objectIds by then.
		if (childrenCache.size() != 0)
		{
			return true;
		}
		else
		{
			// This has a side effect: each call may move one more reference link into linksCache.
			// That link is then returned by next() from the stack.
			fetchNextLink();
			return linksCache.size() != 0;
		}
	}

	/**
	 * Move the next reference link whose both ends were discovered into the
	 * links cache.
	 */
	private void fetchNextLink()
	{
		// A popped link whose ends were not both discovered is dropped for good. This is final
		// because objectIds no longer grows once childrenCache is empty.
		while (allLinksCache.size() > 0)
		{
			ReferenceProfileLink link = allLinksCache.pop();

			if (objectIds.contains(link.getDestinationNode().getObjectDefinition()))
			{
				if (objectIds.contains(link.getSourceNode().getObjectDefinition()))
				{
					linksCache.push(link);
					return;
				}
			}
		}
	}

	public ProfileLink next()
	{
		try
		{
			// This also triggers fetchNextLink when the children are exhausted.
			if (!hasNext())
			{
				throw new NoSuchElementException("No elements exist");
			}
			if (childrenCache.size() == 0)
			{
				return linksCache.pop();
			}

			AggregationProfileLink link = childrenCache.pop();

			ProfiledObject next = link.getDestinationNode();

			MIRProfileEntity profileEntity = profiler.getProfileEntity(next);
			MIRProfileGroup profileGroup = profiler.getProfileGroup(next);

			ProfiledObject links[] = profiler.getLinks(next);

			if (links != null)
			{
				// Pushing in reverse makes the stacks pop in array order, so links[0] is visited
				// first.
				for (int i = links.length - 1; i >= 0; i--)
				{
					ProfiledObject linkedProfiledObject = links[i];

					/* Link types 0 and 1 are reference links, all others are aggregations */
					if (linkedProfiledObject.getLinkType() == 0
							|| linkedProfiledObject.getLinkType() == 1)
					{

						// This stays null when the node has neither a profile entity nor a profile
						// group. The reference link is still recorded.
						MIRProfileLink profileLink = null;
						if (profileEntity != null)
						{
							profileLink = profileEntity.getProfileLink(linkedProfiledObject.getLinkId(), profiler.getProfileEntity(linkedProfiledObject));
						}
						else if (profileGroup != null)
						{
							profileLink = profileGroup.getProfileLink(linkedProfiledObject.getLinkId(), profiler.getProfileEntity(linkedProfiledObject));
						}

						ReferenceProfileLink referencelink = new ReferenceProfileLink(next, linkedProfiledObject, profileLink);

						// Reference links are only collected here and are returned after the
						// aggregation walk.
						allLinksCache.push(referencelink);

					}
					else
					{

						if (isProcessChildren(next, linkedProfiledObject))
						{
							AggregationProfileLink newLink = createAggregationLink(next, linkedProfiledObject);

							childrenCache.push(newLink);

							// Ids are added when a child is queued, before it is returned. The set
							// is the live field returned by getObjectIds, not a copy.
							this.objectIds.add(linkedProfiledObject.getObjectDefinition());
						}
					}
				}
			}

			return link;
		}
		catch (MIRException mirex)
		{
			MIRSDK.EXCEPTION.log(mirex, mirex.getMessage());
			// Iterator.next cannot throw a checked exception, so the MIRException is logged and
			// then rethrown unchecked.
			throw new NoSuchElementException(mirex.getMessage());
		}
	}

	/**
	 * Determine if the children are to be processed.
	 * 
	 * @param parent
	 *            the parent
	 * @param child
	 *            the child
	 * @return <tt>true</tt> if the children want to be processed.
	 * @throws MIRException if an error occurs
	 */
	protected boolean isProcessChildren(ProfiledObject parent, ProfiledObject child) throws MIRException
	{
		// By default every child is walked. An override returning false keeps the child unreturned
		// and its id out of objectIds.
		return true;
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	ProfileLink peek()
	{
		// Only pending aggregation links are visible here. With none pending, Stack.peek throws
		// EmptyStackException.
		return childrenCache.peek();
	}

	public TreeSet<ObjectIdentifier> getObjectIds()
	{
		return objectIds;
	}
}
