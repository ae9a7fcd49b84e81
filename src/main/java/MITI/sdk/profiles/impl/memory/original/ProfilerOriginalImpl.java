/*
 * Picks the link iterator from the profiled object's type: a type that passes the check gets a
 * MultiModelIterator, any other type a SingleModelIterator. iterate builds that iterator and hands
 * each link to the processor in the order the iterator gives them.
 */
package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.MIRModel;
import MITI.sdk.MIR_Object;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;

import java.io.File;
import java.util.Iterator;

/**
 * The iterator-based profiler: a directory structure model is iterated with its contents
 * (MultiModelIterator), any other model on its own (SingleModelIterator).
 */
public class ProfilerOriginalImpl extends ProfilerImpl {

	public ProfilerOriginalImpl(File folder) throws MIRException {
		super(folder);
	}

	public ProfilerOriginalImpl(MIRModel model, MIRMixCache mixCache) throws MIRException {
		super(model, mixCache);
	}

	@Override
	public Iterator<ProfileLink> createIterator(ProfiledObject object) throws MIRException {
		if (MIR_Object.isInstanceOf(object.getObjectDefinition().getObjectType(), (short) 286)) {
			return new MultiModelIterator(this, object);
		}
		return new SingleModelIterator(this, object);
	}

	@Override
	public void iterate(ProfiledObject object, ProfileLinkProcessor processor) throws MIRException {
		// A new iterator is built on each call, so calling iterate twice walks the object twice.
		Iterator<ProfileLink> links = createIterator(object);
		while (links.hasNext()) {
			processor.process(links.next());
		}
	}
}
