/*
 * Profiles a directory structure model in one of two ways: by pushing links into a processor the
 * caller supplies, or by producing them on a background thread behind an iterator. createIterator
 * starts a thread that calls iterate with a ProfileLinkProcessorIterator as the processor, so the
 * caller can read links while they are still being produced.
 */
package MITI.sdk.profiles.impl.memory.simple;

import MITI.MIRException;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRModel;
import MITI.sdk.mix.MIRMixCache;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfileLinkProcessor;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;

import java.io.File;
import java.util.Iterator;

public class ProfilerSimpleImpl extends ProfilerImpl {
    
    public ProfilerSimpleImpl(File folder) throws MIRException {
    	super(folder);
    	
    }

    public ProfilerSimpleImpl(MIRModel model, MIRMixCache mixCache) throws MIRException {
        super(model, mixCache);
    }
    
    @Override
    public Iterator<ProfileLink> createIterator(final ProfiledObject obj) throws MIRException {
        final ProfileLinkProcessorIterator iter = new ProfileLinkProcessorIterator();
        new Thread(){
            @Override
			public void run() {
                try {
                    iterate(obj, iter);
                } catch (MIRException e) {
                    // The failure is handed to the iterator rather than thrown, since no caller
                    // waits on this thread; finish still runs afterwards so the reader sees the
                    // end.
                    iter.fail(e);
                }
                iter.finish();
            }
        }.start();
        return iter;
    }


    @Override
    public void iterate(ProfiledObject object, ProfileLinkProcessor processor) throws MIRException {
        // only directory structure models of type 4 or 0 are profiled
        if (object.getObjectDefinition().getObjectType() == 286) {
            byte type = ((MIRDirectoryStructureModel)getMIRObject(object.getObjectDefinition())).getType();
            // Any other object type or model type passes nothing to the processor.
            if (type == 4 || type == 0) {
                
                new MultiModelProfiler(this, object).iterate(processor);
            }
        }
    }
}
