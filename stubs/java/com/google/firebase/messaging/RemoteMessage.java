// Stand-in for the Firebase Android SDK's RemoteMessage: a Firebase message with its data
// payload. A host makes one with the real API's Builder.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage
{
	private final String from;
	private final Map<String, String> data;

	private RemoteMessage(String from, Map<String, String> data)
	{
		this.from = from;
		this.data = Collections.unmodifiableMap(new HashMap<String, String>(data));
	}

	/** The sender; a message made with the Builder has none, as in the real SDK. */
	public String getFrom()
	{
		return from;
	}

	public Map<String, String> getData()
	{
		return data;
	}

	public static class Builder
	{
		private final Map<String, String> data = new HashMap<String, String>();

		public Builder(String to)
		{
			// The addressee matters only for sending upstream, which nothing here does.
			if (to == null || to.isEmpty())
				throw new IllegalArgumentException("Invalid to: " + to);
		}

		public Builder addData(String key, String value)
		{
			data.put(key, value);
			return this;
		}

		public RemoteMessage build()
		{
			return new RemoteMessage(null, data);
		}
	}
}
