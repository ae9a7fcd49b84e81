package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.messages.MIR.MIRSDK;
import MITI.sdk.profiles.ProfileLink;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iterates over a queue of iterators, one after the other. Subclasses are told when an iterator
 * is taken from the queue and when it is complete, and may change the queue then.
 */
public class QueuedIterators implements Iterator<ProfileLink>
{
	/**
	 * The iterators still to be run
	 */
	protected List<Iterator<ProfileLink>> iterators = new LinkedList<Iterator<ProfileLink>>();

	/**
	 * The iterator being run
	 */
	private Iterator<ProfileLink> current = null;

	public void addIterator(Iterator<ProfileLink> iterator)
	{
		iterators.add(iterator);
	}

	public boolean hasNext()
	{
		try
		{
			while (current == null || !current.hasNext())
			{
				if (current != null)
				{
					Iterator<ProfileLink> complete = current;
					current = null;
					iteratorComplete(complete);
				}
				if (iterators.isEmpty())
				{
					return false;
				}
				current = iterators.remove(0);
				loadNextIterator(current);
			}
			return true;
		}
		catch (MIRException mirex)
		{
			MIRSDK.EXCEPTION.log(mirex, mirex.getMessage());
			throw new NoSuchElementException(mirex.getMessage());
		}
	}

	public ProfileLink next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException("No elements exist");
		}
		return current.next();
	}

	/**
	 * Called when an iterator is taken from the queue, before it is run.
	 * @param iter the iterator
	 * @throws MIRException if an error occurs
	 */
	protected void loadNextIterator(Iterator<ProfileLink> iter) throws MIRException
	{
	}

	/**
	 * Called when an iterator has no more links.
	 * @param iter the iterator
	 * @throws MIRException if an error occurs
	 */
	protected void iteratorComplete(Iterator<ProfileLink> iter) throws MIRException
	{
	}
}
