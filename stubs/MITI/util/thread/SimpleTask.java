/* Stand-in for the SDK's task: runs internalCall() and records its success or its exception. */
package MITI.util.thread;

import java.util.concurrent.Callable;

public abstract class SimpleTask implements Callable<Boolean> {

	private boolean successful;
	private Exception exception;

	@Override
	public Boolean call() {
		try {
			successful = Boolean.TRUE.equals(internalCall());
		} catch (Exception e) {
			exception = e;
			successful = false;
		}
		return successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public Exception getException() {
		return exception;
	}

	protected abstract Boolean internalCall() throws Exception;
}
