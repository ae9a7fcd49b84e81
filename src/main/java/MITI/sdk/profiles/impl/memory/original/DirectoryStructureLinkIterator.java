package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.messages.MIR.MIRSDK;
import MITI.sdk.MIRConnection;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRStoreContent;
import MITI.sdk.profiles.LineageProfileLink;
import MITI.sdk.profiles.ProfileLink;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.ProfilerImpl;
import MITI.server.services.common.mir.ObjectIdentifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * Gives the links of a directory structure model itself: a stitching link from the supplier to the
 * client of each connection between two discovered contents.
 */
public class DirectoryStructureLinkIterator implements Iterator<ProfileLink>
{
	private ProfilerImpl profiler;

	private ProfiledObject directoryModel;

	/**
	 * The objects discovered in the directory structure model, filled while the tree is iterated
	 */
	private TreeSet<ObjectIdentifier> objectIds;

	private Iterator<ProfileLink> links = null;

	public DirectoryStructureLinkIterator(ProfilerImpl profiler, ProfiledObject directoryModel, TreeSet<ObjectIdentifier> objectIds)
	{
		this.profiler = profiler;
		this.directoryModel = directoryModel;
		this.objectIds = objectIds;
	}

	public boolean hasNext()
	{
		if (links == null)
		{
			try
			{
				links = createLinks().iterator();
			}
			catch (MIRException mirex)
			{
				MIRSDK.EXCEPTION.log(mirex, mirex.getMessage());
				throw new NoSuchElementException(mirex.getMessage());
			}
		}
		return links.hasNext();
	}

	public ProfileLink next()
	{
		if (!hasNext())
		{
			throw new NoSuchElementException("No elements exist");
		}
		return links.next();
	}

	private List<ProfileLink> createLinks() throws MIRException
	{
		List<ProfileLink> stitchingLinks = new ArrayList<ProfileLink>();
		for (ObjectIdentifier objectId : objectIds)
		{
			MIRObject client = profiler.getMIRObject(objectId);
			if (!(client instanceof MIRContent))
			{
				continue;
			}
			for (MIRConnection connection : ((MIRContent) client).getClientOfConnections())
			{
				MIRStoreContent supplier = connection.getSupplierStoreContent();
				if (supplier != null && objectIds.contains(profiler.getObjectIdentifier(supplier)))
				{
					stitchingLinks.add(new LineageProfileLink(profiler.getObject(supplier), profiler.getObject(client), ProfileLink.LINK_TYPE.STITCHING));
				}
			}
		}
		return stitchingLinks;
	}

	@Override
	public String toString()
	{
		return "DirectoryStructureLinkIterator [" + directoryModel.getObjectDefinition() + "]";
	}
}
