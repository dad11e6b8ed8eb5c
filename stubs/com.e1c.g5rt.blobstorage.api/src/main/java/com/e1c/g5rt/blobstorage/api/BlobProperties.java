// Stand-in for the host's type com.e1c.g5rt.blobstorage.api.BlobProperties.
package com.e1c.g5rt.blobstorage.api;

/**
 * What is kept with a blob beside its content.
 */
public final class BlobProperties {

	private final String code;

	private BlobProperties(String code) {
		this.code = code;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getCode() {
		return code;
	}

	public static final class Builder {

		private String code;

		public Builder code(String code) {
			this.code = code;
			return this;
		}

		public BlobProperties build() {
			return new BlobProperties(code);
		}
	}
}
