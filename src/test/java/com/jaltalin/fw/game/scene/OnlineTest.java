/*
 * Runs the game against a GameServer on a free local port as player ACE, while Peer objects act as
 * other KryoNet clients that register a name and record every object they receive. setUp stores
 * the name ACE in the "Fw" preferences, picks an unused port and starts the game. Each test then
 * creates the server when it needs one, points the game at it with the SERVER command, and waits
 * for texts, messages or scene objects to change, drawing frames as it waits. Peers send the
 * game's own message classes as network bytes inside Network buffer types, and states() parses
 * what the game sends back in the same way. tearDown stops the game's two clients, every peer and
 * the server.
 */
package com.jaltalin.fw.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.widget.TextView;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.jaltalin.fw.R;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.SceneGraphObject;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.AircraftObject;
import com.jaltalin.fw.game.object.BullitObject;
import com.jaltalin.fw.net.kryo.Network;
import com.jaltalin.fw.net.message.AircraftFireMessage;
import com.jaltalin.fw.net.message.AircraftStateMessage;
import com.jaltalin.fw.net.message.KillReportMessage;
import com.jaltalin.fw.net.message.RemoveObjectMessage;
import com.jaltalin.fw.stub.GameHost;
import com.jaltalin.fw.stub.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

/**
 * The online jobs against the game server stand-in on 127.0.0.1: the game is the player ACE, a
 * plain KryoNet client sending the game's own buffers is BOB.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * A new game is started for each test in setUp.
	 */
	GameHost host;
	/**
	 * Stays null until a test starts it; without it, the lobby sees a failed connection.
	 */
	GameServer server;
	/**
	 * Each Peer adds itself here in its constructor so tearDown can stop its client.
	 */
	final List<Peer> peers = new ArrayList<Peer>();

	/** A second player: a KryoNet client that registers a name and keeps what it receives. */
	class Peer extends Listener {
		final Client client = new Client();
		/**
		 * Concurrent, because KryoNet calls received on the client's update thread while the test
		 * thread reads the queue.
		 */
		final ConcurrentLinkedQueue<Object> got = new ConcurrentLinkedQueue<Object>();

		Peer(String name) throws IOException {
			peers.add(this);
			// The peer must register the same classes as the server, or KryoNet cannot serialize
			// the buffers it sends.
			Network.register(client);
			client.addListener(this);
			client.start();
			// connect blocks for up to 5000 ms and throws when nothing listens, so tests create
			// peers only after the server.
			client.connect(5000, "127.0.0.1", Network.networkPort);
			Network.RegisterName register = new Network.RegisterName();
			register.name = name;
			client.sendTCP(register);
		}

		public void received(Connection connection, Object object) {
			got.add(object);
		}

		/**
		 * True if any received object is an instance of the type, subclasses included.
		 */
		boolean got(Class<?> type) {
			for (Object o : got) {
				if (type.isInstance(o)) {
					return true;
				}
			}
			return false;
		}
	}

	@Before
	public void setUp() throws IOException {
		// ACE is written to the preferences before the game starts, so the game loads it as the
		// player's name.
		RuntimeEnvironment.getApplication().getSharedPreferences("Fw", 0).edit().putString("playerOptions.name", "ACE")
				.putInt("lastNewStuffNumber", 7).commit();
		// The address is reset to the default server, so enterLobby's check proves that the SERVER
		// command changed it.
		Network.networkUrl = Network.networkUrlFwServer01;
		// Port 0 makes the system choose a free port; the socket closes at the end of the try,
		// leaving the number for the game and the server.
		try (ServerSocket free = new ServerSocket(0)) {
			Network.networkPort = free.getLocalPort();
		}
		host = GameHost.start();
		host.frames(2);
	}

	@After
	public void tearDown() throws InterruptedException {
		// A client stopped while its connected callback still sleeps before sending deadlocks in
		// KryoNet, so that callback is given its time first.
		Thread.sleep(100);
		// The lobby and furball scenes each keep their own client, and either may be null if that
		// scene never connected.
		Client lobby = ((OnlineMenuScene) host.game.getScenes().get(FwGame.SCENE_ONLINEMENU)).kryoClient;
		Client furball = ((FurballScene) host.game.getScenes().get(FwGame.SCENE_FURBALL)).kryoClient;
		for (Client client : new Client[] { lobby, furball }) {
			if (client != null) {
				client.stop();
			}
		}
		for (Peer peer : peers) {
			peer.client.stop();
		}
		// Null when the test never started a server.
		if (server != null) {
			server.stop();
		}
	}

	/** Types a line on the game's keyboard (OPTIONS → COMMAND in the menu), then Return. */
	void type(String line) throws Exception {
		// Space and dot map to the named keys, and every other character uses its own text; the
		// button id is looked up by field name on R.id, so a character without a button throws.
		for (char c : line.toCharArray()) {
			String key = c == ' ' ? "Space" : c == '.' ? "Dot" : String.valueOf(c);
			host.activity.findViewById(R.id.class.getField("GameTextInputButton" + key).getInt(null)).performClick();
		}
		host.activity.findViewById(R.id.GameTextInputButtonRet).performClick();
		// Two frames let the game take in the typed line before the next step.
		host.frames(2);
	}

	/** Draws frames until the condition holds, failing after a deadline. */
	void waitFor(String what, long ms, BooleanSupplier condition) throws InterruptedException {
		// The deadline is wall-clock time, because the game runs in real time.
		long deadline = System.currentTimeMillis() + ms;
		// The condition is checked before any frame is drawn, so one that already holds returns at
		// once.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			host.frames(1);
		}
	}

	String text(int id) {
		TextView view = (TextView) host.activity.findViewById(id);
		// An absent view reads as "", so conditions can compare text without null checks.
		return view == null ? "" : view.getText().toString();
	}

	boolean messageListHas(String text) {
		// Iterates over a copy, so messages added while it checks do not disturb the loop.
		for (MessageListItem item : new ArrayList<MessageListItem>(Shared.getMessageList())) {
			if (item.getMessage().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** Points the game at this machine with the SERVER command and opens the lobby. */
	void enterLobby() throws Exception {
		// COMMAND opens the game's keyboard, which type then fills in.
		host.press("OPTIONS").press("COMMAND");
		type("SERVER 127.0.0.1");
		assertEquals("127.0.0.1", Network.networkUrl);
		host.press("MISSION").press("ONLINE");
		assertEquals("OnlineMenuScene", host.sceneName());
	}

	void sendKillReport(Peer bob, String killer) {
		Network.KillReportMessageBuffer buffer = new Network.KillReportMessageBuffer();
		// A report naming BOB as victim and the given player as killer, serialized as the game
		// itself would.
		buffer.data = new KillReportMessage(new AircraftObject("BOB", Shared.TEAM_ALPHA), killer, "dev", 1).toNetworkBytes();
		bob.client.sendTCP(buffer);
	}

	/** The lobby, then START: the furball, once the other player gets the game's state. */
	FurballScene enterFurball(Peer bob) throws Exception {
		enterLobby();
		// The lobby must report two players, the game and BOB, before START is pressed.
		waitFor("players and ping", 10000, () -> text(R.id.MessageTextEditText).startsWith("Players 2 ping"));
		host.press("START");
		assertEquals("FurballScene", host.sceneName());
		// At least two states are needed, because the furball test compares the first two.
		waitFor("the game's state at the other player", 20000, () -> states(bob).size() >= 2);
		return (FurballScene) host.game.getScenes().get(FwGame.SCENE_FURBALL);
	}

	List<AircraftStateMessage> states(Peer peer) {
		List<AircraftStateMessage> states = new ArrayList<AircraftStateMessage>();
		for (Object o : peer.got) {
			if (o instanceof Network.AircraftStateBuffer) {
				// Each state buffer is parsed back into a message, in the order received; other
				// received objects are skipped.
				states.add((AircraftStateMessage) AircraftStateMessage.parseFrom(((Network.AircraftStateBuffer) o).data));
			}
		}
		return states;
	}

	/** BOB's state as the game sends it: name, type, position and update number. */
	void sendState(Peer bob, long updateNumber, float x) {
		AircraftStateMessage state = new AircraftStateMessage();
		state.setName("BOB");
		state.setTeam(Shared.TEAM_ALPHA);
		state.setAircraftType(Shared.playerOptions.aircraftSelection.getAircraft());
		// Only x varies between calls; y stays at 2000 and z at 0.
		state.getPosition().set(x, 2000, 0);
		// Tests send rising update numbers, 1 and then 2.
		state.setUpdateNumber(updateNumber);
		state.setDeviceId("dev");
		Network.AircraftStateBuffer buffer = new Network.AircraftStateBuffer();
		buffer.data = state.toNetworkBytes();
		bob.client.sendTCP(buffer);
	}

	SceneGraphObject find(FurballScene furball, Class<?> type, String name) {
		// Searches a copy of the scene graph and returns the first object of the class with that
		// name, or null.
		for (SceneGraphObject sgo : new ArrayList<SceneGraphObject>(furball.getSceneGraph())) {
			if (type.isInstance(sgo) && sgo.getName().equals(name)) {
				return sgo;
			}
		}
		return null;
	}

	@Test
	public void lobbyConnectsRegistersAndShowsPlayersPingScoresAndChat() throws Exception {
		server = new GameServer(Network.networkPort);
		Peer bob = new Peer("BOB");
		// The kill report is sent before ACE enters the lobby, yet the score list must later show
		// ACE with one kill.
		sendKillReport(bob, "ACE");
		enterLobby();

		waitFor("connected", 10000, () -> host.bottomLine().endsWith(" CONNECTED"));
		Network.ChatMessage chat = new Network.ChatMessage();
		chat.text = "HI";
		bob.client.sendTCP(chat);
		// The status line must match "Players 2 ping N avg N", with whole numbers for both ping
		// values.
		waitFor("players and ping", 10000, () -> text(R.id.MessageTextEditText).matches("Players 2 ping \\d+ avg \\d+"));
		waitFor("score list", 10000, () -> text(R.id.MessageTextEditText).equals("1 ACE 1\n"));
		waitFor("the chat on the lobby's screen", 5000, () -> text(R.id.FlightTextMessagesTextView).endsWith("BOB: HI\n"));
		Peer other = new Peer("ACE");
		// A second client that registers the name ACE, already held by the game, must get a server
		// error.
		waitFor("the name taken by the game refused", 5000, () -> other.got(Network.ServerErrorMessageBuffer.class));
	}

	@Test
	public void nameInUseIsRefusedAndBackToMenu() throws Exception {
		server = new GameServer(Network.networkPort);
		// The peer takes the name ACE before the game connects, so the game is the one refused.
		Peer first = new Peer("ACE");
		enterLobby();

		waitFor("back in the menu", 10000, () -> host.sceneName().equals("MenuScene"));
		assertEquals("Your name is already in use on the server.\nSelect another name in player settings.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The first holder of the name gets no error.
		assertTrue(!first.got(Network.ServerErrorMessageBuffer.class));
	}

	@Test
	public void withNoServerTheLobbySaysNotConnectedAndRetries() throws Exception {
		enterLobby();

		waitFor("failed connection", 10000, () -> host.bottomLine().endsWith(" FAILED CONNECTION"));
		// Without a server, the lobby shows a pending connection after the failure.
		waitFor("pending connection", 5000, () -> text(R.id.MessageTextEditText).equals("Pending connection"));
		server = new GameServer(Network.networkPort);
		// A server started later must be reached by the lobby's retry within 20 s.
		waitFor("connected on retry", 20000, () -> host.bottomLine().endsWith(" CONNECTED"));
	}

	@Test
	public void aLobbyClientWhoseConnectFailedOrWhoseServerLeftEndsItsThread() throws Exception {
		enterLobby();
		OnlineMenuScene lobby = (OnlineMenuScene) host.game.getScenes().get(FwGame.SCENE_ONLINEMENU);
		// The failed client is kept, because the lobby replaces its kryoClient when it retries.
		Client failed = lobby.kryoClient;
		waitFor("failed connection", 10000, () -> host.bottomLine().endsWith(" FAILED CONNECTION"));
		server = new GameServer(Network.networkPort);
		waitFor("connected on retry", 20000, () -> host.bottomLine().endsWith(" CONNECTED"));
		failed.getUpdateThread().join(2000);
		// The replaced client's update thread must end within 2 s instead of lingering.
		assertFalse(failed.getUpdateThread().isAlive());

		Client left = lobby.kryoClient;
		server.stop();
		// When the server stops, the lobby drops the connected client and makes a new one; the
		// dropped client's thread must end as well.
		waitFor("disconnected", 5000, () -> lobby.kryoClient != left);
		left.getUpdateThread().join(2000);
		assertFalse(left.getUpdateThread().isAlive());
	}

	@Test
	public void furballPlayersSeeEachOtherMoveFireAndCountAKill() throws Exception {
		server = new GameServer(Network.networkPort);
		Peer bob = new Peer("BOB");
		FurballScene furball = enterFurball(bob);

		List<AircraftStateMessage> ace = states(bob);
		assertEquals("ACE", ace.get(0).getName());
		// A higher update number and a changed position in the second state show the game streams
		// its movement.
		assertTrue(ace.get(1).getUpdateNumber() > ace.get(0).getUpdateNumber());
		assertTrue(!ace.get(1).getPosition().equals(ace.get(0).getPosition()));

		sendState(bob, 1, 100);
		// BOB's first state must both post "BOB joined" and add an aircraft named BOB to the
		// scene.
		waitFor("BOB joined", 5000, () -> messageListHas("BOB joined") && find(furball, AircraftObject.class, "BOB") != null);
		SceneGraphObject proxy = find(furball, AircraftObject.class, "BOB");
		// The proxy must reach x = 100 within 50, and later follow BOB to x = 3000.
		waitFor("BOB where he said", 5000, () -> Math.abs(proxy.getRigidBody().getPosition().x - 100) < 50);
		sendState(bob, 2, 3000);
		waitFor("BOB moved", 5000, () -> Math.abs(proxy.getRigidBody().getPosition().x - 3000) < 50);

		Network.AircraftFireMessageBuffer fire = new Network.AircraftFireMessageBuffer();
		fire.data = new AircraftFireMessage(new AircraftObject("BOB", Shared.TEAM_ALPHA), "dev", 1).toNetworkBytes();
		bob.client.sendTCP(fire);
		// BOB's fire message must create a bullet named BOB in the scene.
		waitFor("BOB's bullet", 5000, () -> find(furball, BullitObject.class, "BOB") != null);
		float fireX = furball.fireButtonAreaQuad.getPosition().x;
		// The quad's GL y, measured from the bottom, is turned into a screen y, measured from the
		// top, by subtracting it from HEIGHT.
		float fireY = GameHost.HEIGHT - furball.fireButtonAreaQuad.getPosition().y;
		// The fire button is touched before every frame until BOB receives a fire message from the
		// game.
		waitFor("the game's fire at BOB", 5000, () -> {
			host.touch(MotionEvent.ACTION_DOWN, fireX, fireY);
			return bob.got(Network.AircraftFireMessageBuffer.class);
		});

		sendKillReport(bob, "ACE");
		waitFor("the kill", 5000, () -> messageListHas("Killed BOB"));
		// The score view must read "ACE 1" after the kill.
		waitFor("the kill in the score list", 10000, () -> text(R.id.FlightScoreMessagesTextView).equals("ACE 1"));
		Network.RemoveObjectBuffer remove = new Network.RemoveObjectBuffer();
		remove.data = new RemoveObjectMessage(proxy, "dev", 1).toNetworkBytes();
		bob.client.sendTCP(remove);
		// A remove message from BOB must take his proxy out of the scene.
		waitFor("BOB gone", 5000, () -> find(furball, AircraftObject.class, "BOB") == null);
	}

	@Test
	public void radioSendsChatAndBackReturnsToTheLobby() throws Exception {
		server = new GameServer(Network.networkPort);
		Peer bob = new Peer("BOB");
		enterFurball(bob);

		host.press("MAIN").press("RADIO");
		type("HELLO");
		waitFor("the radio chat at BOB", 5000, () -> {
			for (Object o : bob.got) {
				// The chat must match exactly, trailing space included.
				if (o instanceof Network.ChatMessage && ((Network.ChatMessage) o).text.equals("ACE: HELLO ")) {
					return true;
				}
			}
			return false;
		});
		host.press("MAIN").press("BACK");
		assertEquals("OnlineMenuScene", host.sceneName());
		// Back in the lobby, the game must connect to the server again.
		waitFor("the lobby connected again", 10000, () -> host.bottomLine().endsWith(" CONNECTED"));
	}
}
