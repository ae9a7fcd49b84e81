/* Stand-in for the SDK's metamodel: a classifier that belongs to a store connection. */
package MITI.sdk;

public interface MIRConnectionClassifier {

	MIRStoreConnection getStoreConnection();
}
