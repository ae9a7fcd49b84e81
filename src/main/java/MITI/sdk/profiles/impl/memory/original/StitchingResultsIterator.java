package MITI.sdk.profiles.impl.memory.original;

import MITI.MIRException;
import MITI.sdk.MIRObject;
import MITI.sdk.profiles.ProfiledObject;
import MITI.sdk.profiles.impl.memory.StitchingResults;
import MITI.stitching.Stitching;

import java.util.ArrayList;
import java.util.List;

/**
 * The stitching of one connection of a content, resolved to the objects of the supplier content's iteration.
 */
public class StitchingResultsIterator
{
	private StitchingResults results;

	private DirectoryContentIterator supplier;

	public StitchingResultsIterator(String connectionName, Stitching stitching, DirectoryContentIterator supplier)
	{
		this.results = stitching != null ? new StitchingResults(connectionName, stitching) : null;
		this.supplier = supplier;
	}

	/**
	 * Returns the supplier's profiled objects that a client object is stitched to
	 * @param client an object of the client model
	 * @return the profiled objects, empty if none
	 * @throws MIRException if an error occurs
	 */
	public List<ProfiledObject> getSuppliers(MIRObject client) throws MIRException
	{
		List<ProfiledObject> objects = new ArrayList<ProfiledObject>();
		List<MIRObject> stitched = results != null ? results.getSuppliers(client) : null;
		DirectoryContentLinkIterator supplierLinks = supplier.getLineageIterator();
		if (stitched != null && supplierLinks != null)
		{
			for (MIRObject object : stitched)
			{
				objects.addAll(supplierLinks.resolveSupplier(object));
			}
		}
		return objects;
	}
}
