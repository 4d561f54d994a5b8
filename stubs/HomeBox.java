/*
 * Stand-in for the Home Control Box (a device): answers the app's commands on a TCP port of this machine
 * and, as an MQTT client of its own, on its user's topic. It keeps six switch states, the last IR signal
 * fed to its input, the wireless codes, timers and clock it is sent, and the meter values it reports.
 */
package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class HomeBox {
	public final boolean[] switches = new boolean[7];
	public volatile String lastIR;
	public final Map<Integer, String> timers = new ConcurrentHashMap<>();
	public final Map<Integer, String> wireless = new ConcurrentHashMap<>();
	public final List<String> sentIR = new CopyOnWriteArrayList<>();
	public volatile String clock;
	public volatile String meter = "230.4,1.25,288.0,15.72";
	private final List<String> ownReplies = new ArrayList<>();
	private final ExecutorService replies = Executors.newSingleThreadExecutor();

	/** Listens on tcpPort (none when 0) and on topic through the broker on this machine. */
	public HomeBox(final String topic, int tcpPort) throws Exception {
		if (tcpPort > 0) {
			final ServerSocket server = new ServerSocket(tcpPort);
			Thread accept = new Thread(() -> {
				while (true) {
					try (Socket socket = server.accept()) {
						BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
						PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
						for (String line; (line = in.readLine()) != null;) {
							String reply = answer(line, "IR_Sent");
							if (reply != null) out.println(reply);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			accept.setDaemon(true);
			accept.start();
		}
		final MqttClient client = new MqttClient("tcp://localhost:1883", "HomeBox-" + topic, new MemoryPersistence());
		client.setCallback(new MqttCallback() {
			public void connectionLost(Throwable cause) {
			}

			public void messageArrived(String t, MqttMessage message) {
				String text = new String(message.getPayload());
				synchronized (ownReplies) {
					if (ownReplies.remove(text)) return;
				}
				final String reply = answer(text, "IRSENT");
				if (reply == null) return;
				synchronized (ownReplies) {
					ownReplies.add(reply);
				}
				replies.execute(() -> {
					try {
						client.publish(topic, new MqttMessage(reply.getBytes()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				});
			}

			public void deliveryComplete(IMqttDeliveryToken token) {
			}
		});
		client.connect();
		client.subscribe(topic);
	}

	/** The box's IR receiver: a remote's signal, kept as the code the box gives out. */
	public void receiveIR(String signal) {
		lastIR = "IR," + signal;
	}

	synchronized String answer(String line, String irSent) {
		String command = line.replaceAll("\\*+$", "");
		if (command.startsWith("$XPORTREADSTATE")) {
			StringBuilder state = new StringBuilder("$STATE");
			for (int n = 1; n <= 6; n++) state.append(switches[n] ? "=ON," : "=OFF,").append(n);
			return state.toString();
		}
		if (command.startsWith("$XPORT=ONL") || command.startsWith("$XPORT=OFL")) {
			switches[Integer.parseInt(command.substring(10))] = command.startsWith("$XPORT=ONL");
			return null;
		}
		if (command.startsWith("$XPORTIRREAD")) return lastIR == null ? "No IR Code!!!" : lastIR;
		if (command.startsWith("$XPORTIRSLWR")) {
			if (lastIR == null) return "MS,REMFAIL";
			wireless.put(Integer.parseInt(command.substring(12)), lastIR);
			return "MS,REMSAVE";
		}
		if (command.startsWith("$MQTTYEMETERRD")) return "$EMETER," + meter;
		if (command.startsWith("$XPORTSYNRTC")) {
			clock = command;
			return null;
		}
		if (command.startsWith("$XPORTSETSW")) {
			timers.put(Integer.parseInt(command.substring(11, command.indexOf(':'))), command);
			return null;
		}
		if (command.startsWith("IR,")) {
			sentIR.add(command);
			return irSent;
		}
		return null;
	}
}
