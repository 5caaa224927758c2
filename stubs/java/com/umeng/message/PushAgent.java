// Stand-in for the Umeng push SDK (com.umeng.message), which no registry serves. Push is an outside
// service: this keeps the agent's state in memory (one agent per application) and sends nothing.
package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class PushAgent {

	private static PushAgent instance;

	private final Context context;
	private boolean enabled;
	private String registrationId;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private int startHour, startMinute, endHour, endMinute;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new PushAgent(app);
		}
		return instance;
	}

	public void onAppStart() {
	}

	/**
	 * Umeng gets the registration id from its servers in the background after enabling; here a
	 * random UUID is set at once, so isRegistered is true immediately.
	 */
	public synchronized void enable() {
		enabled = true;
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
		}
	}

	public synchronized void disable() {
		enabled = false;
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized boolean isRegistered() {
		return registrationId != null;
	}

	public synchronized String getRegistrationId() {
		return registrationId == null ? "" : registrationId;
	}

	public synchronized boolean addAlias(String alias, String type) throws JSONException {
		aliases.put(type, alias);
		return true;
	}

	public synchronized boolean removeAlias(String alias, String type) throws JSONException {
		return aliases.remove(type, alias);
	}

	public synchronized void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
		this.startHour = startHour;
		this.startMinute = startMinute;
		this.endHour = endHour;
		this.endMinute = endMinute;
	}

	public synchronized int getNoDisturbEndHour() {
		return endHour;
	}
}
