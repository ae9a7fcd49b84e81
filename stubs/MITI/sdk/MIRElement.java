/* Stand-in for the SDK's metamodel: a model element, with a native id. */
package MITI.sdk;

public abstract class MIRElement extends MIRObject {

	private static final long serialVersionUID = 1L;

	public String getNativeId() {
		return getAttribute("NativeId");
	}
}
