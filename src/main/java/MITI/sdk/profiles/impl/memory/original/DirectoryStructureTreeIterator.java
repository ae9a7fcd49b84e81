/*
 * Walks a directory model and, for each child whose object type passes the type check, loads its
 * MIR object as a content and registers it with the multi-model iterator, together with the
 * directory model and the child.
 */
package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIR_Object;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;

/**
 * Iterates through a directory structure model, and hands each content it discovers to the multi-model iterator.
 */
public class DirectoryStructureTreeIterator extends SimpleTreeIterator
{
	private MultiModelIterator multiModelIterator;

	private ProfiledObject directoryModel;

	public DirectoryStructureTreeIterator(MultiModelIterator multiModelIterator, ProfilerImpl profiler, ProfiledObject directoryModel) throws MIRException
	{
		super(profiler, null, directoryModel);
		this.multiModelIterator = multiModelIterator;
		this.directoryModel = directoryModel;
	}

	@Override
	protected boolean isProcessChildren(ProfiledObject parent, ProfiledObject child) throws MIRException
	{
		// The type is read from the object definition, so getMIRObject is called here only for
		// children that pass the check.
		if (MIR_Object.isInstanceOf(child.getObjectDefinition().getObjectType(), (short) 159))
		{
			MIRContent content = (MIRContent) profiler.getMIRObject(child.getObjectDefinition());
			multiModelIterator.addDirectoryContent(content, directoryModel, child);
		}
		// Always true: every child is walked, whether or not it was registered.
		return true;
	}
}
