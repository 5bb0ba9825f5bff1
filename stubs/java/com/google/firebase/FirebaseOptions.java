// Stand-in for the Firebase Android SDK's FirebaseOptions: holds the app ID and API key a host
// gives, checked as the real builder checks them.
package com.google.firebase;

public final class FirebaseOptions
{
	private final String applicationId;
	private final String apiKey;

	private FirebaseOptions(String applicationId, String apiKey)
	{
		if (applicationId == null || applicationId.trim().isEmpty())
			throw new IllegalStateException("ApplicationId must be set.");
		this.applicationId = applicationId;
		this.apiKey = apiKey;
	}

	public String getApplicationId()
	{
		return applicationId;
	}

	public String getApiKey()
	{
		return apiKey;
	}

	public static final class Builder
	{
		private String applicationId;
		private String apiKey;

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
			this.apiKey = apiKey;
			return this;
		}

		public FirebaseOptions build()
		{
			return new FirebaseOptions(applicationId, apiKey);
		}
	}
}
