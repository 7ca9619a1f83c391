package me.noproxy.bukkit.util;

/*
 * Holds the name of the player NoProxy kicked, whose quit message is hidden
 */
public class SilentKickUtil {

	/**
	 * Only one name is held at a time; a new name replaces the last, and null means no quit
	 * message is pending to be hidden.
	 */
	private String username;

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void clearUsername() {
		username = null;
	}
}
