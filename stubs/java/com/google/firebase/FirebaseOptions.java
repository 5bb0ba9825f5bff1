// Stand-in for the Firebase Android SDK's FirebaseOptions: holds the app ID a host gives; the
// builder checks the app ID and API key as the real builder checks them.
package com.google.firebase;

public final class FirebaseOptions
{
	private final String applicationId;

	private FirebaseOptions(String applicationId)
	{
		if (applicationId == null || applicationId.trim().isEmpty())
			throw new IllegalStateException("ApplicationId must be set.");
		this.applicationId = applicationId;
	}

	public String getApplicationId()
	{
		return applicationId;
	}

	public static final class Builder
	{
		private String applicationId;

		public Builder()
		{
		}

		public Builder setApplicationId(String applicationId)
		{
			if (applicationId == null || applicationId.isEmpty())
				throw new IllegalArgumentException("ApplicationId must be set.");
			this.applicationId = applicationId;
			return this;
		}

		public Builder setApiKey(String apiKey)
		{
			if (apiKey == null || apiKey.isEmpty())
				throw new IllegalArgumentException("ApiKey must be set.");
			return this;
		}

		public FirebaseOptions build()
		{
			return new FirebaseOptions(applicationId);
		}
	}
}
