/*
 * Builds, for a directory model, one stitching link for each connection whose client and supplier
 * contents were both discovered, with the supplier as source and the client as destination. The
 * inherited iterator calls createLinks only once, on the first hasNext, so objectIds must already
 * hold the discovered objects by then.
 */
package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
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
import java.util.List;
import java.util.TreeSet;

/**
 * Gives the links of a directory structure model itself: a stitching link from the supplier to the
 * client of each connection between two discovered contents.
 */
public class DirectoryStructureLinkIterator extends SimpleLinkIterator
{
	public DirectoryStructureLinkIterator(ProfilerImpl profiler, ProfiledObject directoryModel, TreeSet<ObjectIdentifier> objectIds)
	{
		super(profiler, directoryModel, objectIds);
	}

	@Override
	protected List<ProfileLink> createLinks() throws MIRException
	{
		List<ProfileLink> stitchingLinks = new ArrayList<ProfileLink>();
		// Ids that are not contents are skipped. A content that is the client of several
		// connections can give several links.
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
				// A null supplier, or one outside objectIds, gives no link, so a link only joins
				// two objects of this iteration.
				if (supplier != null && objectIds.contains(profiler.getObjectIdentifier(supplier)))
				{
					stitchingLinks.add(new LineageProfileLink(profiler.getObject(supplier), profiler.getObject(client), ProfileLink.LINK_TYPE.STITCHING));
				}
			}
		}
		return stitchingLinks;
	}
}
