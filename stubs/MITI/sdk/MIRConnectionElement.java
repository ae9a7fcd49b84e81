/* Stand-in for the SDK's metamodel: an element that belongs to a store connection. */
package MITI.sdk;

public interface MIRConnectionElement {

	MIRStoreConnection getStoreConnection();
}
