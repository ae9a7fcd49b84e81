package MITI.sdk.profiles.impl.memory.id;

import MITI.sdk.MIRElement;
import MITI.sdk.MIRObject;

/**
 * The identity of a report item: report item names repeat, so an item is known by its native id when it has one.
 */
public class MIRReportItemIdentity extends MIRObjectIdentity {

	@Override
	protected String getName(MIRObject mirObject) {
		String nativeId = ((MIRElement) mirObject).getNativeId();
		return nativeId.isEmpty() ? super.getName(mirObject) : nativeId;
	}
}
