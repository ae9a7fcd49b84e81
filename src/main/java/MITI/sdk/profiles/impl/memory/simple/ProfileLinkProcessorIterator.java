package MITI.sdk.profiles.impl.memory.simple;

import MITI.MIRException;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLinkProcessor;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An iterator over the links that another thread passes to it as a processor, until finish() is called.
 */
public class ProfileLinkProcessorIterator implements Iterator<ProfileLink>, ProfileLinkProcessor {

	/* marks the end of the links */
	private static final ProfileLink END = new ProfileLink(null, null, null) {
	};

	/**
	 * Unbounded, so process never blocks or rejects a link, however far the reader lags behind.
	 */
	private BlockingQueue<ProfileLink> links = new LinkedBlockingQueue<ProfileLink>();
	private ProfileLink next = null;
	private MIRException failure = null;

	@Override
	public void process(ProfileLink link) {
		links.add(link);
	}

	/**
	 * Tells why the links end early: hasNext throws it once the links before it are taken
	 */
	public void fail(MIRException e) {
		failure = e;
	}

	/**
	 * Ends the links: no more links will be processed
	 */
	public void finish() {
		links.add(END);
	}

	@Override
	public boolean hasNext() {
		if (next == null) {
			try {
				// Blocks until the next link or finish(); if the producer never calls finish, the
				// reader waits here.
				next = links.take();
			} catch (InterruptedException e) {
				// The interrupt flag is kept for the caller, and the links are treated as ended.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		// END stays in next, so every later call throws again rather than returning false.
		if (next == END && failure != null) {
			throw new NoSuchElementException(failure.getMessage());
		}
		return next != END;
	}

	@Override
	public ProfileLink next() {
		if (!hasNext()) {
			throw new NoSuchElementException("No more links");
		}
		ProfileLink link = next;
		next = null;
		return link;
	}
}
