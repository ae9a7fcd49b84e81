/* Stand-in for the SDK's metamodel: a package that belongs to a store connection. */
package MITI.sdk;

public interface MIRConnectionPackage {

	MIRStoreConnection getStoreConnection();
}
