// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of a platform. No sign-in service here, so every value is null.
package cn.sharesdk.framework;

public class PlatformDb {

	public String getUserId() {
		return null;
	}

	public String getUserIcon() {
		return null;
	}

	public String getUserGender() {
		return null;
	}

	public String getUserName() {
		return null;
	}
}
