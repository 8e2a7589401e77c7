/*
 * Drives the Bluetooth duel from the launcher's menus: setup starts listening, CONNECT opens the
 * device list, and picking the paired peer links the two sides. Before each test, startGame bonds
 * and enables one peer, swaps Shared's font system for PrintedText so the status text drawn in GL
 * can be checked, and opens the MISSION menu. After a link, peerUses plays the other phone: send
 * writes framed messages into the device's input, and a daemon thread collects the payloads the
 * device writes into sent. The service works on its own threads, so waitFor keeps drawing frames
 * until a condition holds.
 */
package com.jaltalin.fw.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.widget.ListView;

import com.jaltalin.fw.DeviceListActivity;
import com.jaltalin.fw.R;
import com.jaltalin.fw.game.DamageItem;
import com.jaltalin.fw.game.PlayerOptions;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.game.object.BullitObject;
import com.jaltalin.fw.graphic.text.QuadFontSystem;
import com.jaltalin.fw.net.BluetoothBaseService;
import com.jaltalin.fw.net.BtService;
import com.jaltalin.fw.net.message.AircraftFireMessage;
import com.jaltalin.fw.net.message.AircraftStateMessage;
import com.jaltalin.fw.net.message.BtDuelSetupMessage;
import com.jaltalin.fw.net.message.DamageObjectMessage;
import com.jaltalin.fw.net.message.DamageReportMessage;
import com.jaltalin.fw.net.message.NetworkHeartbeatMessage;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.net.message.RemoveObjectMessage;
import com.jaltalin.fw.net.util.Converter;
import com.jaltalin.fw.stub.GameHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;
import org.objenesis.ObjenesisStd;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.microedition.khronos.opengles.GL10;

/**
 * BT DUEL from the launcher. Robolectric's Bluetooth shadows stand in for the radio; the test
 * plays the other phone through the connected socket's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class BtDuelTest {
	/**
	 * The started game with its activity and controller, built fresh in startGame before each
	 * test.
	 */
	GameHost host;
	/**
	 * The single bonded device, named PEER, that the device list offers and CONNECT links to.
	 */
	BluetoothDevice peer;
	/** what the scene printed in the last frame (the setup scene's status line is GL text) */
	static final StringBuilder printed = new StringBuilder();

	/** Records the printed text; made without its constructor, which loads the glyphs. */
	public static class PrintedText extends QuadFontSystem {
		/**
		 * Only there to satisfy QuadFontSystem's constructor; the Objenesis instance made in
		 * startGame skips it, so the null arguments are never used.
		 */
		PrintedText() {
			super(null, null);
		}

		@Override
		public void printAt(GL10 gl, String text, int x, int y, int s) {
			// Each printed string becomes one line of printed, so a test can look for status text
			// such as " LISTEN" with contains.
			printed.append(text).append('\n');
		}

		@Override
		public Vector4f getColor() {
			// A new zero vector each call, so callers get a color even though this instance's font
			// state was never set up.
			return new Vector4f();
		}
	}

	/** payloads of the frames the device sent to the peer */
	final ConcurrentLinkedQueue<byte[]> sent = new ConcurrentLinkedQueue<byte[]>();
	/**
	 * Feeder of the connected socket's input: bytes written here are what the device reads from
	 * the peer. peerUses sets it, so send works only after a link.
	 */
	OutputStream toDevice;

	@Before
	public void startGame() throws Exception {
		peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(peer).setName("PEER");
		// Bonded so the device list shows it among paired devices, enabled so BT DUEL goes
		// straight to setup and not to the enable dialog.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(peer));
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		host = GameHost.start();
		// quadFontSystem is a private static field, so it is set by reflection on null, before the
		// first MISSION press draws anything.
		Field f = Shared.class.getDeclaredField("quadFontSystem");
		f.setAccessible(true);
		f.set(null, new ObjenesisStd().newInstance(PrintedText.class));
		host.frames(1).press("MISSION");
	}

	@After
	public void stopBluetooth() {
		// Runs after every test, a failing one too, so the shared chat service is stopped before
		// the next test starts.
		Shared.mChatService.stop();
	}

	void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(5000, condition);
	}

	/** Draws frames until the condition holds, for at most the given milliseconds. */
	void waitFor(long millis, BooleanSupplier condition) throws InterruptedException {
		// A wall-clock deadline, not a frame count, because the Bluetooth service's threads
		// progress in real time, apart from the frames.
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			// Cleared before each frame so printed holds only that frame's text and a condition on
			// it sees the latest status line.
			printed.setLength(0);
			host.frames(1);
			if (condition.getAsBoolean()) {
				return;
			}
		}
		// The failure names the current scene and the last frame's text, to show where the flow
		// stopped.
		fail("timed out in " + host.sceneName() + ", printed " + printed);
	}

	/** Plays the peer's side of a socket: frames in, and a reader collecting what the device sends. */
	void peerUses(BluetoothSocket socket) {
		// The shadow socket's input feeder and output sink are the two ends the device's service
		// reads from and writes to.
		toDevice = shadowOf(socket).getInputStreamFeeder();
		final DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		Thread reader = new Thread() {
			public void run() {
				// When the sink closes or a read fails, the exception ends the loop and with it
				// the thread.
				try {
					while (true) {
						// The device frames each message as the start sequence int, the payload
						// length and the payload; any other int read here is dropped and the next
						// four bytes are tried.
						if (in.readInt() == BtService.startSequenceInt) {
							byte[] payload = new byte[in.readInt()];
							in.readFully(payload);
							sent.add(payload);
						}
					}
				} catch (Exception e) {
				}
			}
		};
		// A daemon, so a reader still blocked in readInt cannot keep the JVM alive after the
		// tests.
		reader.setDaemon(true);
		reader.start();
	}

	void send(NetworkMessage message) throws Exception {
		// toNetworkBytesBluetooth gives the message in its Bluetooth framing, the same form the
		// reader thread parses in the other direction.
		toDevice.write(message.toNetworkBytesBluetooth());
		toDevice.flush();
	}

	/** CONNECT, pick the paired peer in the device list, and wait for the link. */
	void connectToPeer() throws Exception {
		host.press("CONNECT");
		// Request code 1 is the device-list request that CONNECT starts for a result; its intent
		// is replayed into a real DeviceListActivity.
		ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals(1, request.requestCode);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request.intent).setup().get();
		ListView paired = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals(1, paired.getAdapter().getCount());
		// Clicking the only paired entry finishes the list, and receiveResult then hands its
		// result code and intent back to the game's activity.
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		assertTrue(list.isFinishing());
		shadowOf(host.activity).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		// Waits until the service reports a connection before the test takes over the peer's
		// streams.
		waitFor(() -> Shared.mChatService.getState() == BluetoothBaseService.STATE_CONNECTED);
		peerUses(peer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
	}

	String otherTeam() {
		// With two teams, this is whichever one the player is not on.
		return Shared.TEAM_ALPHA.equals(Shared.playerOptions.team) ? Shared.TEAM_BRAVO : Shared.TEAM_ALPHA;
	}

	/**
	 * Connects, takes a heartbeat from the other team and presses FIGHT; after the loading frame,
	 * the duel's first frame drops what came before.
	 */
	BtDuelScene fight() throws Exception {
		host.press("BT DUEL");
		connectToPeer();
		// Other team and same version: the only heartbeat that enables FIGHT in
		// peerHeartbeatEnablesFightOnlyForTheOtherTeamAndSameVersion.
		send(new NetworkHeartbeatMessage("ACE", otherTeam(), Shared.VERSION));
		waitFor(this::fightEnabled);
		host.press("FIGHT").frames(1);
		return (BtDuelScene) Shared.getCurrentScene();
	}

	/** The peer's aircraft state at a position. */
	AircraftStateMessage peerAt(float x, float y, float z) {
		AircraftStateMessage state = new AircraftStateMessage();
		state.setName("ACE");
		state.setTeam(otherTeam());
		state.setAircraftType(Shared.playerOptions.aircraftSelection.getAircraft());
		// The device id "peer" is also the one every other message in these tests carries.
		state.setDeviceId("peer");
		state.getPosition().set(x, y, z);
		return state;
	}

	/** Whether the device sent the peer a frame with this tag that the test accepts. */
	boolean sentTo(int tag, Predicate<byte[]> test) {
		// The reader thread fills sent, and the concurrent queue lets this loop iterate while
		// frames keep arriving.
		for (byte[] payload : sent) {
			// networkInteger reads the message tag from the payload; only frames with the wanted
			// tag reach the predicate.
			if (Converter.networkInteger(payload) == tag && test.test(payload)) {
				return true;
			}
		}
		return false;
	}

	boolean fightEnabled() {
		// The enabled state of the setup scene's FIGHT button is how the test tells whether the
		// peer was accepted.
		return host.button("FIGHT").isEnabled();
	}

	@Test
	public void bluetoothOffAsksToEnableItAndReturnsToTheMenu() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		host.press("BT DUEL").frames(1);
		assertEquals("MenuScene", host.sceneName());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bluetooth is not enabled", shadowOf(dialog).getTitle().toString());
		// The positive button starts the system enable request with request code 2; idle runs the
		// work the click posted.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		ShadowActivity.IntentForResult request = shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		assertEquals(2, request.requestCode);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// After an OK result with Bluetooth now on, the service is already listening, without
		// pressing BT DUEL again.
		shadowOf(host.activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(BluetoothBaseService.STATE_LISTEN, Shared.mChatService.getState());
	}

	@Test
	public void bluetoothOffDialogDismissedLeavesTheMenuAnswering() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		host.press("BT DUEL").frames(1);
		// Cancelled rather than answered; the menu must still take presses, shown by reaching the
		// AI duel setup.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		host.idle();
		host.press("MISSION").press("AI DUEL");
		assertEquals("AiDuelSetupScene", host.sceneName());
	}

	@Test
	public void setupListensThenConnectListsPairedDevicesAndPickingOneConnects() throws Exception {
		host.press("BT DUEL").frames(1);
		assertEquals(BluetoothBaseService.STATE_LISTEN, Shared.mChatService.getState());
		assertTrue(printed.toString(), printed.toString().contains(" LISTEN"));
		connectToPeer();
		waitFor(() -> printed.toString().contains(" CONNECTED PEER"));
		// This device connected out to the peer, so it is the client side.
		assertFalse(Shared.mChatService.isServer());
	}

	@Test
	public void aLostLinkGoesBackToListening() throws Exception {
		host.press("BT DUEL");
		connectToPeer();
		// Closing the feeder ends the device's input, which the service handles by listening
		// again.
		toDevice.close();
		waitFor(() -> Shared.mChatService.getState() == BluetoothBaseService.STATE_LISTEN);
	}

	@Test
	public void peerHeartbeatEnablesFightOnlyForTheOtherTeamAndSameVersion() throws Exception {
		host.press("BT DUEL");
		connectToPeer();
		String other = otherTeam();
		send(new NetworkHeartbeatMessage("ACE", other, Shared.VERSION));
		waitFor(this::fightEnabled);
		// A heartbeat from the player's own team turns FIGHT off again, and a toast says why.
		send(new NetworkHeartbeatMessage("ACE", Shared.playerOptions.team, Shared.VERSION));
		waitFor(() -> !fightEnabled());
		assertEquals("You must be on opposing teams!", ShadowToast.getTextOfLatestToast());
		// Other team but a different version string: a toast says so and FIGHT stays off.
		send(new NetworkHeartbeatMessage("ACE", other, Shared.VERSION + "X"));
		waitFor(() -> "Different versions of FighterWing!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fightEnabled());
		// Pressing a disabled FIGHT leaves the setup scene in place.
		host.press("FIGHT");
		assertEquals("BtDuelSetupScene", host.sceneName());
	}

	@Test
	public void duelPeerStatePlacesAndMovesTheOpponentItsFireShowsTracersAndAHitIsReportedBack() throws Exception {
		BtDuelScene duel = fight();
		// The first state creates the opponent at the other team's airport spawn, not at the x and
		// z the state carries.
		send(peerAt(0, 800, 0));
		waitFor(() -> duel.opponentObject != null);
		Vector3f spawn = Shared.TEAM_ALPHA.equals(otherTeam()) ? Vector3f.add(duel.airportPositionAlpha, duel.spawnPositionAlpha, null)
				: Vector3f.add(duel.airportPositionBravo, duel.spawnPositionBravo, null);
		Vector3f at = duel.opponentObject.getRigidBody().getPosition();
		assertEquals(spawn.x, at.x, 1);
		assertEquals(spawn.z, at.z, 1);
		// A second state moves the existing opponent to the sent position, so x comes near 0.
		send(peerAt(0, 800, 0));
		waitFor(() -> Math.abs(duel.opponentObject.getRigidBody().getPosition().x) < 1);
		// The peer's fire shows up as tracer bullets named after the peer's pilot, ACE.
		send(new AircraftFireMessage(duel.opponentObject, "peer", 1));
		waitFor(() -> duel.getSceneGraph().stream().anyMatch(o -> o instanceof BullitObject && ((BullitObject) o).isTracer() && o.getName().equals("ACE")));
		String player = duel.playerObject.getName();
		// Damage sent against the player's aircraft makes the device send back a damage report
		// naming the player as damaged.
		send(new DamageObjectMessage(duel.playerObject, true, new DamageItem("GUN", otherTeam(), "ACE", System.currentTimeMillis()), "peer", 1));
		waitFor(() -> sentTo(NetworkMessage.TAG_DAMAGE_REPORT, p -> {
			DamageReportMessage report = (DamageReportMessage) DamageReportMessage.parseFrom(p);
			return report.getName().equals(player) && report.isDamaged();
		}));
	}

	@Test
	public void duelPeerDeathScoresAPointThenItRespawnsAndSilenceSaysItLeft() throws Exception {
		BtDuelScene duel = fight();
		send(peerAt(0, 800, 0));
		waitFor(() -> duel.opponentObject != null);
		// Removing the opponent counts as a kill for the player: the score goes to 1, the toast
		// names pilot and team, and nothing named ACE is left.
		send(new RemoveObjectMessage(duel.opponentObject, "peer", 1));
		waitFor(() -> duel.playerScore == 1);
		assertEquals("ACE/" + otherTeam() + " killed", ShadowToast.getTextOfLatestToast());
		assertFalse(duel.getSceneGraph().stream().anyMatch(o -> o.getName().equals("ACE")));
		// A new state after the kill spawns the opponent again.
		send(peerAt(0, 800, 0));
		waitFor(() -> duel.opponentObject != null);
		// past the 10 s grace after the session start; then five silent seconds
		duel.sessionStartTime -= 10000;
		// Eight seconds leaves room for the five silent seconds plus frame time before the
		// opponent is dropped with a left-game toast.
		waitFor(8000, () -> duel.opponentObject == null);
		assertEquals("ACE/" + otherTeam() + " left game", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void connectingSidesStartupChoicesReachTheListeningSide() throws Exception {
		host.press("BT DUEL");
		// Reads the service's private accept thread and, once it exists, the server socket it
		// listens on.
		Object acceptThread = field(Shared.mChatService, "acceptThread");
		waitFor(() -> field(acceptThread, "serverSocket") != null);
		BluetoothServerSocket server = (BluetoothServerSocket) field(acceptThread, "serverSocket");
		// deviceConnected makes the listening socket accept the peer, so this device becomes the
		// server side.
		peerUses(shadowOf(server).deviceConnected(peer));
		waitFor(() -> Shared.mChatService.isServer());
		boolean airstart = PlayerOptions.bluetoothAirstart;
		// The message is built while the static choice is flipped and the value restored right
		// after, so it carries the opposite of this device's own choice.
		PlayerOptions.bluetoothAirstart = !airstart;
		BtDuelSetupMessage choices = new BtDuelSetupMessage();
		PlayerOptions.bluetoothAirstart = airstart;
		send(choices);
		// Receiving the connecting side's setup message overwrites the listening side's static
		// airstart option.
		waitFor(() -> PlayerOptions.bluetoothAirstart != airstart);
	}

	/**
	 * Reads a private field declared on the object's own class, not an inherited one; a missing
	 * field fails the test as an AssertionError.
	 */
	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void backStopsBluetoothAndReturns() {
		host.press("BT DUEL").press("BACK");
		assertEquals("MenuScene", host.sceneName());
		// BACK stops the service completely, to STATE_NONE, not back to listening.
		assertEquals(BluetoothBaseService.STATE_NONE, Shared.mChatService.getState());
	}
}
