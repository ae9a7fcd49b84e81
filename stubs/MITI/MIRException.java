/* Stand-in for the SDK's checked exception (the rest of the SDK is not available). */
package MITI;

public class MIRException extends Exception {

	private static final long serialVersionUID = 1L;

	public MIRException(String message) {
		super(message);
	}

	public MIRException(String message, Throwable cause) {
		super(message, cause);
	}
}
