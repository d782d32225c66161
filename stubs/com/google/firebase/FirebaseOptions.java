// Stand-in for Firebase's app options (com.google.firebase.FirebaseOptions): the push project's API
// key and application (sender) id.
package com.google.firebase;

public class FirebaseOptions {
	private final String mApiKey;
	private final String mApplicationId;

	private FirebaseOptions(String apiKey, String applicationId) {
		mApiKey = apiKey;
		mApplicationId = applicationId;
	}

	public String getApiKey() {
		return mApiKey;
	}

	public String getApplicationId() {
		return mApplicationId;
	}

	public static class Builder {
		private String mApiKey;
		private String mApplicationId;

		public Builder setApiKey(String apiKey) {
			mApiKey = apiKey;
			return this;
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		/**
		 * Builds even with a null or blank application id, unlike Firebase, which throws
		 * IllegalStateException when it is unset.
		 */
		public FirebaseOptions build() {
			return new FirebaseOptions(mApiKey, mApplicationId);
		}
	}
}
