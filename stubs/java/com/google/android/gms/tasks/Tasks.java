package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks: makes tasks that are already finished.
 */
public final class Tasks {
	private Tasks() {
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new FinishedTask<TResult>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception e) {
		return new FinishedTask<TResult>(null, e);
	}

	private static final class FinishedTask<TResult> extends Task<TResult> {
		private final TResult mResult;
		private final Exception mException;

		FinishedTask(TResult result, Exception exception) {
			mResult = result;
			mException = exception;
		}

		@Override
		public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
			if (mException == null) {
				return mResult;
			}
			if (exceptionType.isInstance(mException)) {
				throw exceptionType.cast(mException);
			}
			throw new RuntimeException(mException);
		}
	}
}
