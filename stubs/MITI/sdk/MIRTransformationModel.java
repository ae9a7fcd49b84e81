/* Stand-in for the SDK's metamodel: the model type (258) that a transformation content (283) holds. */
package MITI.sdk;

public class MIRTransformationModel extends MIRStoreModel {

	private static final long serialVersionUID = 1L;

	public MIRTransformationModel(byte storeType) {
		super(storeType);
	}
}
