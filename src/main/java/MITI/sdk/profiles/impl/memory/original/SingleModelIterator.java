package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.ProfilerOptions;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;

import java.util.Iterator;

/**
 * Represents the iteration through a single model.
 * 
 */
public class SingleModelIterator implements Iterator<ProfileLink>
{
	/**
	 * The underlying iterators queue.
	 */
	QueuedIterators queue = new QueuedIterators();

	/**
	 * Construct.
	 * 
	 * @param profiler
	 *            the profiler being used
	 * @param modelObject
	 *            the model to iterator through
	 * @throws MIRException
	 *             if an error occurs
	 */
	public SingleModelIterator(ProfilerImpl profiler, ProfiledObject modelObject) throws MIRException
	{
		/* The primary iterator, used for order, then references, lineage */
		SimpleTreeIterator mainLineageIterator = new SimpleTreeIterator(profiler, null, modelObject);

		// The tree iterator is queued first. The lineage iterator gets the same objectIds set
		// instance, which the tree walk keeps filling.
		queue.addIterator(mainLineageIterator);
		
		ProfilerOptions options = profiler.getOptions();
		
		boolean skipLineage = false;
		
		// With no options, lineage is not skipped.
		if(options != null)
		{
			skipLineage = options.isSkipLineage();
		}

		if(!skipLineage)
		{

			SimpleLinkIterator iterator = new SimpleLinkIterator(profiler, modelObject, mainLineageIterator.getObjectIds());

			queue.addIterator(iterator);
		}
	}

	/**
	 * True if there is another link through the model.
	 */
	public boolean hasNext()
	{
		return queue.hasNext();
	}

	/**
	 * Get the next link in the model.
	 */
	public ProfileLink next()
	{
		return queue.next();
	}

	/**
	 * Remove through the underlying iterators queue.
	 */
	public void remove()
	{
		queue.remove();
	}
}
