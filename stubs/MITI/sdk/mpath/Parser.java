/* Stand-in for the SDK's metamodel path parser: a link path is the role name of a link of the element type. */
package MITI.sdk.mpath;

import MITI.server.services.common.mir.LinkIdentifier;

public class Parser {

	public static LinkIdentifier parseLink(short elementType, String path) {
		return new LinkIdentifier(elementType, path.trim());
	}
}
