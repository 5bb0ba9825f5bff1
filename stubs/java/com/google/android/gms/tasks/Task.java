package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Task: the outcome of an operation, either a result or an exception.
 * The stand-ins only make finished tasks (see Tasks).
 */
public abstract class Task<TResult> {
	/**
	 * Gives the result, or throws the task's exception when it is of the given type; any other
	 * exception is thrown wrapped in a RuntimeException.
	 */
	public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
