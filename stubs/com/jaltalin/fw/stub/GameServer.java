package com.jaltalin.fw.stub;

import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.esotericsoftware.kryonet.Server;
import com.jaltalin.fw.net.kryo.Network;
import com.jaltalin.fw.net.message.KillReportMessage;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.net.message.ResetScoreMessage;
import com.jaltalin.fw.net.message.ServerErrorMessage;
import com.jaltalin.fw.net.message.ServerInfoMessage;
import com.jaltalin.fw.net.message.ServerScoreMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online game server: a KryoNet server on
 * this machine that answers the lobby and furball clients as their code expects. It keeps each
 * connection's name and refuses a name in use, answers info and score requests, counts kill
 * reports (a reset score clears one), passes state, fire, damage, damage report, remove and kill
 * report buffers on to the other clients, and sends chat, headed by the sender's name, to all.
 * All work runs on the server's one thread.
 */
public class GameServer {
	final Server server = new Server();
	final Map<Integer, String> names = new HashMap<Integer, String>();
	final Map<String, Integer> scores = new HashMap<String, Integer>();

	public GameServer(int port) throws IOException {
		Network.register(server);
		server.addListener(new Listener() {
			public void received(Connection connection, Object object) {
				answer(connection, object);
			}

			public void disconnected(Connection connection) {
				names.remove(connection.getID());
			}
		});
		server.bind(port);
		server.start();
	}

	void answer(Connection connection, Object object) {
		if (object instanceof Network.RegisterName) {
			String name = ((Network.RegisterName) object).name;
			if (names.containsValue(name) && !name.equals(names.get(connection.getID()))) {
				Network.ServerErrorMessageBuffer buffer = new Network.ServerErrorMessageBuffer();
				buffer.data = new ServerErrorMessage(ServerErrorMessage.ERROR_NAME_USED).toNetworkBytes();
				connection.sendTCP(buffer);
			} else {
				names.put(connection.getID(), name);
			}
		} else if (object instanceof Network.ServerInfoMessageBuffer) {
			Network.ServerInfoMessageBuffer buffer = new Network.ServerInfoMessageBuffer();
			buffer.data = new ServerInfoMessage(server.getConnections().length).toNetworkBytes();
			connection.sendTCP(buffer);
		} else if (object instanceof Network.ServerScoreMessageBuffer) {
			ServerScoreMessage message = (ServerScoreMessage) ServerScoreMessage.parseFrom(((Network.ServerScoreMessageBuffer) object).data);
			if (message.getTag() != NetworkMessage.TAG_SERVER_SCORE) {
				return; // a server tells a request by its tag
			}
			message.setScores(best(message.getTop()));
			Network.ServerScoreMessageBuffer buffer = new Network.ServerScoreMessageBuffer();
			buffer.data = message.toNetworkBytes();
			connection.sendTCP(buffer);
		} else if (object instanceof Network.ResetScoreMessageBuffer) {
			scores.remove(((ResetScoreMessage) ResetScoreMessage.parseFrom(((Network.ResetScoreMessageBuffer) object).data)).getName());
		} else if (object instanceof Network.ChatMessage) {
			Network.ChatMessage chat = (Network.ChatMessage) object;
			chat.text = names.get(connection.getID()) + ": " + chat.text;
			server.sendToAllTCP(chat);
		} else if (object instanceof Network.AircraftStateBuffer || object instanceof Network.AircraftFireMessageBuffer
				|| object instanceof Network.DamageObjectMessageBuffer || object instanceof Network.DamageReportMessageBuffer
				|| object instanceof Network.RemoveObjectBuffer || object instanceof Network.KillReportMessageBuffer) {
			if (object instanceof Network.KillReportMessageBuffer) {
				String killer = ((KillReportMessage) KillReportMessage.parseFrom(((Network.KillReportMessageBuffer) object).data)).getKillerName();
				scores.put(killer, scores.containsKey(killer) ? scores.get(killer) + 1 : 1);
			}
			server.sendToAllExceptTCP(connection.getID(), object);
		}
	}

	/**
	 * The top scores, best first, as "NAME KILLS" entries joined by ";;".
	 */
	String best(int top) {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(scores.entrySet());
		list.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.size() && i < top; i++) {
			text.append(i > 0 ? ";;" : "").append(list.get(i).getKey()).append(' ').append(list.get(i).getValue());
		}
		return text.toString();
	}

	public void stop() {
		server.stop();
	}

	/**
	 * Runs the stand-in until stopped; the argument is the TCP port (default Network.networkPort).
	 */
	public static void main(String[] args) throws IOException {
		new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : Network.networkPort);
		System.out.println("Game server stand-in on port " + (args.length > 0 ? args[0] : Network.networkPort));
	}
}
