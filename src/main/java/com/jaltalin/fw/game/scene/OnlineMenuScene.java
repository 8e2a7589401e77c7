/*
 * Shows the online lobby: a background, BACK, START and HELP menus, and text panels fed by a
 * kryonet client that connects to the game server. draw() runs init() when needed, creates the
 * client and starts a separate connect thread, then on each frame drains the messages queued by
 * the network listener and sends timed info and score requests. The listener runs on kryonet's
 * thread and shares state with draw(): parsed server messages go through the concurrent
 * incomingMessages queue, while connectionStatus, pingMessage and kryoClient are plain fields
 * written from both sides. A protocol version mismatch, a name-in-use error or an Exception thrown
 * in draw() shows an alert and switches back to the main menu scene.
 */
package com.jaltalin.fw.game.scene;

import android.content.Intent;
import android.view.MotionEvent;

import com.esotericsoftware.kryonet.Client;
import com.esotericsoftware.kryonet.Connection;
import com.esotericsoftware.kryonet.Listener;
import com.jaltalin.fw.TextViewActivity;
import com.jaltalin.fw.game.FwGame;
import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Scene;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.graphic.Quad;
import com.jaltalin.fw.graphic.gui.Button;
import com.jaltalin.fw.graphic.gui.ButtonListener;
import com.jaltalin.fw.graphic.gui.DropdownMenu;
import com.jaltalin.fw.graphic.gui.MainMenu;
import com.jaltalin.fw.graphic.gui.TextButton;
import com.jaltalin.fw.net.kryo.Network;
import com.jaltalin.fw.net.message.NetworkMessage;
import com.jaltalin.fw.net.message.ServerErrorMessage;
import com.jaltalin.fw.net.message.ServerInfoMessage;
import com.jaltalin.fw.net.message.ServerScoreMessage;
import com.jaltalin.fw.widget.BottomTextViewController;
import com.jaltalin.fw.widget.FlightMessagesTextViewController;
import com.jaltalin.fw.widget.MessagesTextViewController;
import com.jaltalin.util.math.Util;

import java.io.IOException;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.opengles.GL10;

public class OnlineMenuScene extends Scene {

    private Quad backGround;

    Client kryoClient;

    /**
     * Time of the last info request sent by processOutgoingMessages(); a reply's arrival time
     * minus this is taken as the ping.
     */
    long networkSyncTime = 0;
    /**
     * Gap between info requests: 1000 ms until a ping text has been shown, then 5000 ms; init()
     * sets it back to 1000.
     */
    long networkSyncTimeDelay = 1000;
    long avgPingTime = 0;

    /**
     * Player count from the last info reply; with the beta feature on, START is refused once it
     * reaches betaMaxNumberOfConnections.
     */
    int numberOfConnections = 0;
    int betaMaxNumberOfConnections = 5;
    
    /**
     * Score requests run on their own 5000 ms timer, apart from info requests.
     */
    long networkScoreTime = 0;
    long networkScoreTimeDelay = 5000;

    /**
     * Picks which text the next sync tick shows; flipped on every tick.
     */
    boolean showPingMessage = true;

    String pingMessage = "";
    String scoreMessage = "";

    String playerId;
    String connectionStatus = "Connecting";


    /**
     * Filled by the kryonet listener thread and drained by processIncomingMessages() on the draw
     * thread.
     */
    ConcurrentLinkedQueue<NetworkMessage> incomingMessages = new ConcurrentLinkedQueue<NetworkMessage>();


    MainMenu mainMenu;

    @Override
    public void init(GL10 gl) {
        super.init(gl);

        mainMenu = new MainMenu(gl);

        createMainMenu(gl);
        createMissionMenu(gl);
        createHelpMenu(gl);

        mainMenu.pack(this);

        // Nulling the background makes draw() rebuild it; the ping average restarts with the next
        // reply.
        backGround = null;
        avgPingTime = 0;

        playerId = Shared.playerOptions.name;

        initDone = true;
        connectionStatus = "Connecting";
        networkSyncTimeDelay = 1000;

        // Clears the flight message panel when the lobby opens.
        FlightMessagesTextViewController.show("");

    }



    @Override
    public void onResume() {
        super.onResume();
        // The next draw() runs init() again; the client is stopped and dropped so draw() opens a
        // new connection.
        initDone = false; // Component will be recreated


        if (kryoClient != null) {
            kryoClient.stop();
            kryoClient = null;
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if (kryoClient != null) {
            // Stops the client while the scene is paused or closed; onResume() then discards it.
            kryoClient.stop();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        if (kryoClient != null) {
            kryoClient.stop();
        }
    }

    private void createMissionMenu(final GL10 gl) {

        DropdownMenu menu = new DropdownMenu();

        menu.addButton(new TextButton(gl, Shared.buttonSkin, "START"))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button b) {

                        // With the beta feature on, START works only while fewer than
                        // betaMaxNumberOfConnections players are online as of the last info reply;
                        // before any reply the count is 0, so it passes.
                        if (Shared.featureList.contains(Shared.FEATURE_ONLINE_BETA) == true) {
                            if (numberOfConnections < betaMaxNumberOfConnections) {
                                Shared.game.setCurrentScene(FwGame.SCENE_FURBALL);
                            } else {
                                alertDialog("Error", "Max number of beta players exceeded!\nPlease try again later.");
                            }
                        } else {
                            Shared.game.setCurrentScene(FwGame.SCENE_FURBALL);
                        }

                    }

                    @Override
                    public void onDraw(Button b) {
                    }
                });

        mainMenu.add(menu);
    }

    private void createHelpMenu(GL10 gl) {

        DropdownMenu menu = new DropdownMenu();

        menu.setAutoSize(false);
        menu.setStayOpen(true);

        menu.addButton(new TextButton(gl, Shared.buttonSkin, "HELP"))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button b) {

                        // The help text is fetched from the text repository under online_txt and
                        // handed to the activity through a static setter before the activity
                        // starts.
                        TextViewActivity.setText(Shared.textFileRepository.getResource("online_txt"));

                        Intent intent = new Intent(Shared.getContext(), TextViewActivity.class);
                        Shared.getContext().startActivity(intent);

                    }

                    @Override
                    public void onDraw(Button b) {
                    }
                });

        mainMenu.add(menu);
    }


    private void createMainMenu(GL10 gl) {

        DropdownMenu menu = new DropdownMenu();

        menu.setAutoSize(false);
        menu.setStayOpen(true);

        menu.addButton(new TextButton(gl, Shared.buttonSkin, "BACK"))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button b) {
                        Shared.game.setCurrentScene(FwGame.SCENE_MENU);
                    }

                    @Override
                    public void onDraw(Button b) {
                    }
                });


        mainMenu.add(menu);

    }


    @Override
    public void draw(GL10 gl) {


        try {
            // init() runs on the first frame and after each resume.
            if (initDone == false) {
                init(gl);
            }


            final long thisTime = System.currentTimeMillis();

            // A new client is made whenever the field is null: on the first frame, after a resume,
            // after a disconnect, or after a failed connect and its 10 s wait.
            if (kryoClient == null) {

                kryoClient = new Client();
                // The client's update thread is started and the message classes are registered
                // before connect() is called from the connect thread.
                kryoClient.start();

                Network.register(kryoClient);

                kryoClient.addListener(new Listener() {
                    // Runs on the kryonet thread. After a 50 ms pause it registers the player's
                    // name, device id and license version, then asks for server info at once
                    // instead of waiting for the next sync tick.
                    public void connected(Connection connection) {

                        connectionStatus = "CONNECTED";

                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        Network.RegisterName registerName = new Network.RegisterName();
                        registerName.name = Shared.playerOptions.name;
                        registerName.deviceId = Shared.deviceId;
                        registerName.licenseVersion = Shared.licenseVersion;
                        kryoClient.sendTCP(registerName);

						/*
						 * Query the server about online status
						 */
                        ServerInfoMessage serverInfoMessage = new ServerInfoMessage();
                        Network.ServerInfoMessageBuffer buffer = new Network.ServerInfoMessageBuffer();
                        buffer.data = serverInfoMessage.toNetworkBytes();

                        if (kryoClient != null && kryoClient.isConnected() == true) {
                            kryoClient.sendTCP(buffer);
                        }

                    }

                    public void received(Connection connection, Object object) {

                        // Each buffer type is decoded with its message class and queued for the
                        // draw thread; chat text goes straight to the shared message list. Other
                        // object types are ignored.
                        if (object instanceof Network.ServerErrorMessageBuffer) {
                            Network.ServerErrorMessageBuffer buffer = (Network.ServerErrorMessageBuffer) object;

                            ServerErrorMessage msg = (ServerErrorMessage) ServerErrorMessage.parseFrom(buffer.data);

                            incomingMessages.add(msg);

                        }else if (object instanceof Network.ChatMessage) {
                            Network.ChatMessage chatMessage = (Network.ChatMessage) object;

                            Shared.getMessageList().add(new MessageListItem(chatMessage.text));

                        } else if (object instanceof Network.ServerInfoMessageBuffer) {
                            Network.ServerInfoMessageBuffer buffer = (Network.ServerInfoMessageBuffer) object;

                            ServerInfoMessage msg = (ServerInfoMessage) ServerInfoMessage.parseFrom(buffer.data);

                            incomingMessages.add(msg);

                        } else if (object instanceof Network.ServerScoreMessageBuffer) {
                            Network.ServerScoreMessageBuffer buffer = (Network.ServerScoreMessageBuffer) object;

                            ServerScoreMessage msg = (ServerScoreMessage) ServerScoreMessage.parseFrom(buffer.data);

                            incomingMessages.add(msg);

                        }
                    }

                    public void disconnected(Connection connection) {
                        // Stopping and nulling the client makes the next draw() create a new one
                        // and reconnect.
                        connectionStatus = "DISCONNECTED";
                        kryoClient.stop();
                        kryoClient = null;
                    }
                });

                // The connect call blocks for up to 5000 ms, so it runs on its own thread. After a
                // failure the client is nulled only after a 10 s wait, which spaces out retries; a
                // client made meanwhile (after a resume) is left to its own thread.
                final Client client = kryoClient;
                new Thread("Connect") {
                    public void run() {
                        try {

                            // Status and ping text are reset before the connect call blocks.
                            connectionStatus = "CONNECTING";
                            pingMessage = "";

                            client.connect(5000, Network.networkUrl, Network.networkPort);

                        } catch (IOException ex) {
                            connectionStatus = "FAILED CONNECTION";
                            try {
                                Thread.sleep(10000);
                                client.stop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (kryoClient == client) {
                                kryoClient = null;
                            }
                        }
                    }
                }.start();

            }


            // This background is not rotated: its scale is half the width by half the height,
            // centred on the screen.
            if (backGround == null) {
                backGround = new Quad();
                backGround.setLight(false);
                backGround.setFog(false);

                backGround.setTextureKey("background02");
                backGround.getScale().x = Shared.width / 2;
                backGround.getScale().y = Shared.height / 2;
                backGround.getPosition().x = Shared.width / 2;
                backGround.getPosition().y = Shared.height / 2;

            }


            // Per frame: apply queued server messages, set up the camera, draw background, menu
            // and messages in screen space, send any requests that are due, then update the bottom
            // status text.
            processIncomingMessages();

            perspective(gl);

            camera.draw(gl);

            ortho(gl);

            backGround.draw(gl);

            mainMenu.draw(gl);

            drawMessages(gl);

            processOutgoingMessages(thisTime);


            // Bottom panel text: version, FPS, player name/team/aircraft and connection state;
            // show() is used the first time and setText() after that.
            String text = Shared.VERSION + " FPS " + Shared.getFps() + " Player " + Shared.playerOptions.name + "/" + Shared.playerOptions.team + "/" + Shared.playerOptions.aircraftSelection.getAircraft() + " " + connectionStatus;

            if (BottomTextViewController.isInit() == false) {
                BottomTextViewController.show(text);
            } else {
                BottomTextViewController.setText(text);
            }

            writeDebugStrings(gl);

        } catch (Exception ex) {

            // An Exception anywhere in the frame ends the lobby: its message, or "Unknown error"
            // when it has none, and its stack trace go into an alert, then the scene goes back to
            // the main menu.
            String message = "Unknown error";
            String detail = null;

            if (ex.getMessage() != null) {
                message = ex.getMessage();
            }

            detail = Util.stackTraceToString(ex);

            alertDialog(message, detail);
            Shared.game.setCurrentScene(FwGame.SCENE_MENU);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (initDone == false) {
            return false;
        } else {
            return mainMenu.onTouchEvent(event);
        }
    }

    /**
     * Drains the whole queue each frame. Info replies update ping, player count and ping text; a
     * name-in-use error leaves the lobby; score replies rebuild the score list.
     */
    private void processIncomingMessages() throws Exception {

        long thisTime = System.currentTimeMillis();

        while (incomingMessages.size() > 0) {
            NetworkMessage msg = incomingMessages.poll();

            if (msg instanceof ServerInfoMessage) {
                ServerInfoMessage serverInfoMessage = (ServerInfoMessage) msg;

                // After a version mismatch the scene is switched, but the loop still goes on with
                // the rest of this message and the queue.
                if (serverInfoMessage.getVersion() != NetworkMessage.PROTOCOLL_VERSION) {
                    alertDialog("Error", "Protocoll version do not match! Update required!");
                    Shared.game.setCurrentScene(FwGame.SCENE_MENU);
                }

                // Ping is measured from networkSyncTime. The average moves halfway toward each new
                // sample: an average of 100 and a ping of 60 give (100 + 60) / 2 = 80.
                long pingTime = thisTime - networkSyncTime;
                // Zero means there is no sample yet, so the first reply sets the average directly.
                if (avgPingTime > 0) {
                    avgPingTime = (avgPingTime + pingTime) / 2;
                } else {
                    avgPingTime = pingTime;
                }

                numberOfConnections = serverInfoMessage.getConnections();

                pingMessage = "Players " + numberOfConnections;
                if (Shared.featureList.contains(Shared.FEATURE_ONLINE_BETA) == true) {
                    pingMessage += "/" + betaMaxNumberOfConnections;
                }
                pingMessage += " ping " + pingTime + " avg " + avgPingTime;

            }

            if (msg instanceof ServerErrorMessage) {
                ServerErrorMessage serverErrorMessage = (ServerErrorMessage) msg;

                if (serverErrorMessage.getType() == ServerErrorMessage.ERROR_NAME_USED) {
                    alertDialog("Error", "Your name is already in use on the server.\nSelect another name in player settings.");
                    Shared.game.setCurrentScene(FwGame.SCENE_MENU);
                }
            }
            
            if (msg instanceof ServerScoreMessage) {
                ServerScoreMessage serverScoreMessage = (ServerScoreMessage) msg;
                
                scoreMessage = "";
                
                // Entries are separated by ";;"; empty entries are skipped but still count toward
                // the rank, so "a;;;;b" gives "1 a" and "3 b".
                String[] vs = serverScoreMessage.getScores().split(";;");
                
                for (int i=0;i<vs.length;i++) {
                	if (vs[i] != null && vs[i].length() > 0) {
                    	scoreMessage += (i+1) + " " + vs[i] + "\n";
                	}
                }
            	
            }

        }

    }

    private void processOutgoingMessages(long thisTime) throws Exception {
        // On each tick the panel switches between ping and score text. The flag flips even when
        // the chosen text is empty, in which case the pending text is shown. Each tick also sends
        // an info request, whose reply gives the ping.
        // The listener may null kryoClient on the network thread, so it is read once.
        Client client = kryoClient;
        if (thisTime > networkSyncTime + networkSyncTimeDelay) {
            networkSyncTime = thisTime;

            // Fallback text when the chosen message is empty; it depends on whether the client is
            // connected.
            String displayText = "Pending connection";
            if (client != null && client.isConnected() == true) {
                displayText = "Pending messages";
            }
            if (showPingMessage == true) {
                if (pingMessage.isEmpty() == false) {
                    displayText = pingMessage;
                    // Once a ping text is shown, ticks slow to once every 5000 ms.
                    networkSyncTimeDelay = 5000;
                }
            } else {
                if (scoreMessage.isEmpty() == false) {
                    displayText = scoreMessage;
                }
            }
            
            showPingMessage = !showPingMessage;

            if (MessagesTextViewController.isInit() == false) {
                MessagesTextViewController.show(displayText);
            } else {
                MessagesTextViewController.setText(displayText);
            }

            ServerInfoMessage message = new ServerInfoMessage();
            Network.ServerInfoMessageBuffer buffer = new Network.ServerInfoMessageBuffer();
            buffer.data = message.toNetworkBytes();

            if (client != null && client.isConnected() == true) {
                client.sendTCP(buffer);
            }
        }
        
        // Every 5000 ms asks the server for the top 10 scores; the reply fills scoreMessage
        // through the incoming queue.
        if (thisTime > networkScoreTime + networkScoreTimeDelay) {
            networkScoreTime = thisTime;
            
            ServerScoreMessage serverScoreMessage = new ServerScoreMessage();
            serverScoreMessage.setTop(10);
            
            Network.ServerScoreMessageBuffer serverScoreMessageBuffer = new Network.ServerScoreMessageBuffer();
            serverScoreMessageBuffer.data = serverScoreMessage.toNetworkBytes();

            if (client != null && client.isConnected() == true) {
                client.sendTCP(serverScoreMessageBuffer);
            }
        }
        

    }

}
