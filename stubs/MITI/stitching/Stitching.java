/* Stand-in for the SDK's stitching: the matched (client object, supplier object) pairs of one connection. */
package MITI.stitching;

import MITI.sdk.MIRObject;

import java.util.ArrayList;
import java.util.List;

public class Stitching {

	private final List<MIRObject[]> matches = new ArrayList<MIRObject[]>();

	public void addMatch(MIRObject client, MIRObject supplier) {
		matches.add(new MIRObject[] { client, supplier });
	}

	/** Returns the matched pairs: { client object, supplier object }. */
	public List<MIRObject[]> getMatches() {
		return matches;
	}
}
