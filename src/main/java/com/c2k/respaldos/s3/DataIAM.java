/*
 * Gson target for the IAM access-key JSON. @SerializedName maps the capitalised JSON keys to the
 * camelCase fields, and the nested static AccessKey class holds the user name and the two key
 * values.
 */
package com.c2k.respaldos.s3;

import com.google.gson.annotations.SerializedName;

/**
 * Llaves IAM del contrato de respaldos en la nube, tal como las entrega consultaIAM
 * (JSON de IAM: {"AccessKey":{"UserName":..,"AccessKeyId":..,"SecretAccessKey":..}}).
 */
public class DataIAM {

	/**
	 * Starts as an empty AccessKey. Gson builds the object through its no-argument constructor, so
	 * when the JSON has no "AccessKey" key, the getter returns an object with null fields instead
	 * of null.
	 */
	@SerializedName("AccessKey")
	private AccessKey accessKey = new AccessKey();

	public AccessKey getAccessKey() {
		return accessKey;
	}

	public void setAccessKey(AccessKey accessKey) {
		this.accessKey = accessKey;
	}

	public static class AccessKey {
		@SerializedName("UserName")
		private String userName;
		@SerializedName("AccessKeyId")
		private String accessKeyId;
		@SerializedName("SecretAccessKey")
		private String secretAccessKey;

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getAccessKeyId() {
			return accessKeyId;
		}

		public void setAccessKeyId(String accessKeyId) {
			this.accessKeyId = accessKeyId;
		}

		public String getSecretAccessKey() {
			return secretAccessKey;
		}

		public void setSecretAccessKey(String secretAccessKey) {
			this.secretAccessKey = secretAccessKey;
		}
	}
}
