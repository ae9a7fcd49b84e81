/* Stand-in for the SDK's metamodel: a namespace under a store connection. */
package MITI.sdk;

public interface MIRConnectionNamespace {
}
