package MITI.sdk.profiles.impl.memory;

import MITI.sdk.MIRObject;
import MITI.stitching.Stitching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stitching of one connection, indexed by client object.
 */
public class StitchingResults {

	private String connectionName;
	private Map<MIRObject, List<MIRObject>> suppliers = new HashMap<MIRObject, List<MIRObject>>();

	public StitchingResults(String connectionName, Stitching stitching) {
		this.connectionName = connectionName;
		for (MIRObject[] match : stitching.getMatches()) {
			suppliers.computeIfAbsent(match[0], client -> new ArrayList<MIRObject>()).add(match[1]);
		}
	}

	/**
	 * Returns the supplier objects that a client object is stitched to
	 * @param client an object of the client model
	 * @return the supplier objects, null if the client object is not stitched
	 */
	public List<MIRObject> getSuppliers(MIRObject client) {
		return suppliers.get(client);
	}

	@Override
	public String toString() {
		return "StitchingResults [" + connectionName + "]";
	}
}
