/* Stand-in for the SDK's metamodel: a directory structure model (286) holding contents and their connections. */
package MITI.sdk;

public class MIRDirectoryStructureModel extends MIRModel {

	private static final long serialVersionUID = 1L;

	private final byte type;

	public MIRDirectoryStructureModel(byte type) {
		this.type = type;
	}

	public byte getType() {
		return type;
	}
}
