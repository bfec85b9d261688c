/*
 * Process-wide singleton for notification state. The go-to-web flag is kept in memory only. Type,
 * FCM token and the refresh marker are stored through Constants.get and set under fixed keys.
 * instance replaces the held context on every call.
 */
package gov.jalbera.nhsag2020;

import android.content.Context;

public class NotificationManager {

	private Context con = null;

	public static NotificationManager nmg;
	/**
	 * Held in the field only, so it starts false again in a new process.
	 */
	private Boolean isGo2Web = false;

	public static NotificationManager instance(Context con) {
		if (nmg == null) {
			nmg = new NotificationManager();
		}
		nmg.con = con;
		return nmg;
	}

	public Boolean isGo2Web() {
		return isGo2Web;
	}

	public void setIsGo2Web(Boolean value) {
		isGo2Web = value;
	}

	public String getGo2WebType() {
		return Constants.get(con, "type");
	}

	public void setGo2WebType(String type) {
		Constants.set(con, "type", type);
	}

	public void setFCMToken(String token) {
		Constants.set(con, "token", token);
	}

	public String getFCMToken() {
		return Constants.get(con, "token");
	}

	public void setNeedToRefreshToken(String value) {
		Constants.set(con, "refresh_token", value);
	}

	public String getNeedToRefreshToken() {
		return Constants.get(con, "refresh_token");
	}
}
