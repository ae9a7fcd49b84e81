/* Stand-in for the SDK's utilities: the model types that stand at the top of a content. */
package MITI.sdk.util;

import MITI.sdk.MIR_Object;

public class MIRSdkUtil {

	public static boolean isTopLevelModelType(short type) {
		return MIR_Object.isInstanceOf(type, (short) 218) && type != 286;
	}
}
