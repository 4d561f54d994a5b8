/*
 * Keeps one process-wide broker client in a static field. connect replaces any earlier client, and
 * sub and pub use that client. The paho callback thread writes each incoming payload into
 * SubMessage for other code to read.
 */
package MQTT;

import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * One connection to the MQTT broker; SubMessage is the last message that arrived on a subscribed topic. A pub or sub without
 * a connection (Direct mode) does nothing.
 */
public class MQTTUtils {
	private static final String TAG = "MQTTUtils";
	/**
	 * Volatile because the callback thread writes it while other threads read it; only the latest
	 * payload is kept.
	 */
	public static volatile String SubMessage = "";
	private static MqttClient client;

	public static boolean connect(String server, String clientId) {
		try {
			// An earlier client is disconnected and closed first, so at most one connection stays
			// open.
			if (client != null) {
				if (client.isConnected()) client.disconnect();
				client.close();
				client = null;
			}
			MqttClient next = new MqttClient("tcp://" + server + ":1883", clientId, new MemoryPersistence());
			next.setCallback(new MqttCallback() {
				// A lost connection is ignored here. isConnected then reports false, so pub and
				// sub silently skip until connect is called again.
				public void connectionLost(Throwable cause) {
				}

				public void messageArrived(String topic, MqttMessage message) {
					SubMessage = new String(message.getPayload());
				}

				public void deliveryComplete(IMqttDeliveryToken token) {
				}
			});
			next.connect();
			// Stored only after connect succeeds, so a failure in creating or connecting the new
			// client leaves client null.
			client = next;
			return true;
		} catch (MqttException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	public static void sub(String topic) {
		try {
			if (client != null && client.isConnected()) client.subscribe(topic);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public static void pub(String topic, String message) {
		try {
			if (client != null && client.isConnected()) client.publish(topic, new MqttMessage(message.getBytes()));
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
