/*
 * Flies an Aircraft automatically by writing its throttle, roll, pitch, trim and trigger inputs
 * once per step. Each step, advance takes the frame time and terrain height, refreshes the
 * geometry to an optional target Aircraft, and then runs the selected mode. Most steering goes
 * through PidController instances. Each one takes the current input, a measured angle or speed and
 * a setpoint, and returns the new input. The fight and drone modes pick a sub-state on every call
 * from angle of attack, height above terrain and speed. Call init to load gains from a MiniIni,
 * and call setAircraft before engaging, because engaging in drone or level-trim mode writes to the
 * aircraft.
 */
package com.jaltalin.fw.physic.aircraft;

import com.jaltalin.fw.game.MessageListItem;
import com.jaltalin.fw.game.Shared;
import com.jaltalin.util.VectorUtil;
import com.jaltalin.util.file.MiniIni;
import com.jaltalin.util.math.Util;

import org.lwjgl.util.vector.Matrix4f;
import org.lwjgl.util.vector.Vector3f;

public class AutoPilot
{
    /**
     * Values for the mode field, chosen with setMode; advance compares mode against each of them
     * in turn.
     */
    public static int MODE_NONE = -1;
    public static int MODE_TRIM_ALT = 1;
    public static int MODE_TRIM_LEVEL = 2;
    public static int MODE_RIGHT_TURN = 3;
    public static int MODE_LEFT_TURN = 4;
    public static int MODE_WAYPOINT = 5;
    public static int MODE_TRACK_AIRCRAFT = 6;
    public static int MODE_DRONE = 7;
    public static int MODE_FIGHT_AIRCRAFT = 8;
    public static int MODE_TAKEOFF = 9;
    /**
     * An instance field rather than a constant: it is the mode that takeoff switches to once it
     * finishes, and it starts as MODE_NONE.
     */
    public int MODE_TAKEOFF_DONE = MODE_NONE;
    /**
     * These two are compared only against fighterAiMode, never against mode, so their sharing the
     * values 1 and 2 with the trim modes causes no clash.
     */
    public static int MODE_ENERGY_FIGHT = 1;
    public static int MODE_ANGLES_FIGHT = 2;

    /**
     * Sub-states that advanceDrone recomputes from altitude and speed on every call.
     */
    public static int DRONE_STATE_DRONE = 1;
    public static int DRONE_STATE_CLIMB = 2;
    public static int DRONE_STATE_TAKEOFF = 3;

    /**
     * Sub-states that advanceFight recomputes on every call; the previous value is kept to gate
     * the terrain probe and to detect changes for verbose messages.
     */
    static int FIGHTER_NONE = -1;
    static int FIGHTER_CLIMB = 2;
    static int FIGHTER_ENERGY_BFM = 3;
    static int FIGHTER_TURN_BFM = 4;
    static int FIGHTER_STALL = 5;

    MiniIni ini;
    boolean playerAircraft = false;
    boolean engaged = false;
    PidController rollController = new PidController();
    PidController rollTrimController = new PidController();
    PidController pitchController = new PidController();
    PidController yawController = new PidController();
    PidController speedController = new PidController();
    /**
     * Gains for this controller are set inside the takeoff branch of advance rather than loaded in
     * init.
     */
    PidController rollTakeoffController = new PidController();

    float desiredAlt = 0.0f;
    float safeAltDist = 350.0f;// altitude margin above terrain for autopilot climb/avoid
    float terrainHeight = 350.0f;// game side updated terrain height
    float desiredYaw = 0.0f;
    float desiredSpeed = 0.0f;
    float desiredBank = 0.0f;
    float desiredAoa = 0.0f;
    double manouverSpeed = 150.0;
    /**
     * Seconds flown on the current drone heading; advanced by calcDesiredYawFromDroneTime.
     */
    float droneTime = 0.0f;
    /**
     * The first drone leg lasts 60 seconds; each later leg is drawn from 40 to 70 seconds.
     */
    float droneTimeToTurn = 60.0f;

    Aircraft aircraft = null;
    Aircraft target = null;
    int droneState = DRONE_STATE_DRONE;
    int fighterAiMode = MODE_ENERGY_FIGHT;
    int fighterState = FIGHTER_ENERGY_BFM;
    float aimFactor = 1.0f;
    /**
     * Angle-of-attack window outside which advanceFight enters stall recovery; the upper bound
     * depends on fighterAiMode.
     */
    float stallAoaMin = -7.0f;
    float stallAoaEnergyMax = 6.0f;
    float stallAoaAnglesMax = 9.0f;
    /**
     * Pitch setpoint, in degrees, used for the terrain-avoidance climb.
     */
    float emgPitch = 15.0f;
    float takeoffPitch = 15.0f;
    /**
     * Unit vector from this aircraft to the target, recomputed by calculateTargetParameters; the
     * close-range pursuit blends velocity toward it.
     */
    Vector3f vectorToTarget = new Vector3f();
    Vector3f vectorToTargetLead = new Vector3f();
    /**
     * Angles to the target in degrees, measured in the aircraft's body frame; see
     * calculateTargetParameters for their signs and ranges.
     */
    float rollToTarget = 0.0f;
    float pitchToTarget = 0.0f;
    float yawToTarget = 0.0f;
    float aspect = 0.0f;
    float angleOff = 0.0f;
    float distance = 0.0f;
    /**
     * Angle between the aircraft's front vector and the line to the target, from 0 when the target
     * is dead ahead to 180 when it is directly behind.
     */
    float noseOffset = 0.0f;

    int mode = MODE_NONE;

    public void init(MiniIni mi)
    {
        // Each key is read only if present, so a missing key leaves the field default in place,
        // for example safeAltDist staying at 350.
        ini = mi;
        if (ini.get("AutoPilot", "stallAoaMin") != null)
        {
            stallAoaMin = ini.getFloat("AutoPilot", "stallAoaMin");
        }
        if (ini.get("AutoPilot", "stallAoaEnergyMax") != null)
        {
            stallAoaEnergyMax = ini.getFloat("AutoPilot", "stallAoaEnergyMax");
        }
        if (ini.get("AutoPilot", "stallAoaAnglesMax") != null)
        {
            stallAoaAnglesMax = ini.getFloat("AutoPilot", "stallAoaAnglesMax");
        }
        if (ini.get("AutoPilot", "aimFactor") != null)
        {
            aimFactor = ini.getFloat("AutoPilot", "aimFactor");
        }
        if (ini.get("AutoPilot", "emgPitch") != null)
        {
            emgPitch = ini.getFloat("AutoPilot", "emgPitch");
        }
        if (ini.get("AutoPilot", "takeoffPitch") != null)
        {
            takeoffPitch = ini.getFloat("AutoPilot", "takeoffPitch");
        }
        if (ini.get("AutoPilot", "safeAltDist") != null)
        {
            safeAltDist = ini.getFloat("AutoPilot", "safeAltDist");
        }

        // Each controller reads its own section; the takeoff controller and the trim roll
        // controller are not loaded here.
        yawController.init(ini, "AutoPilotYaw");
        pitchController.init(ini, "AutoPilotPitch");
        rollController.init(ini, "AutoPilotRoll");
        speedController.init(ini, "AutoPilotSpeed");
    }

    public void advance(float dt, float th)
    {
        // The terrain height is stored before the engaged check, so the altitude tests use the
        // value passed on the latest call.
        terrainHeight = th;
        if (engaged && (aircraft != null))
        {
            // A NaN position ends the whole step after logging, so no inputs are written for this
            // frame.
            if (!VectorUtil.isValid(aircraft.getPosition()))
            {
                Shared.getMessageList().add(new MessageListItem("Autopilot.advance aircraft.pos = NAN"));
                return;
            }
            Vector3f aircraftPosition = aircraft.getPosition();

            // update target information
            if (target != null)
            {
                if (!VectorUtil.isValid(target.getPosition()))
                {
                    Shared.getMessageList().add(new MessageListItem("Autopilot.advance target.pos = NAN"));
                    return;
                }
                // Runs before any mode handling so that advanceFight and the shooting check use
                // this frame's distance and angles.
                calculateTargetParameters(aircraftPosition);
            }// target is not null
            // A damaged aircraft gets no new inputs, and the last values written stay in place.
            if (!aircraft.damaged)
            {
                // Mode advance and set inputs
                if (mode == MODE_TAKEOFF)
                {
                    // The gains are overwritten on every takeoff step, so any values loaded
                    // elsewhere for this controller have no effect here.
                    rollTakeoffController.kP = 0.03f;
                    rollTakeoffController.kI = 0.0f;
                    rollTakeoffController.inverted = true;
                    // With the default takeoffPitch of 15, the pitch target runs between 7.5 and
                    // 15 degrees, depending on speed around the 90 and 100 breakpoints passed to
                    // Util.mapClamp.
                    float rollPitch = takeoffPitch * 0.5f;
                    float desiredPitch = Util.mapClamp(90.0f, rollPitch, 100.0f, takeoffPitch, aircraft.getSpeed(), rollPitch, takeoffPitch);
                    aircraft.throttleInput = 1.0f;
                    aircraft.rollInput = rollTakeoffController.advance(dt, aircraft.rollInput, aircraft.roll, 0.0f);
                    aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, desiredPitch);
                    // The gear is raised once the aircraft is more than 10 units above the
                    // terrain, and only when the gear input is not already 0.
                    if ((aircraftPosition.y - terrainHeight) > 10.0f)
                    {
                        if (aircraft.getGearInput() != 0)
                        {
                            aircraft.setGearInput(0);
                        }
                    }
                    // Above a third of safeAltDist (about 117 with the default 350) takeoff ends.
                    // MODE_TAKEOFF_DONE equals MODE_NONE unless this autopilot was told to fight
                    // after its takeoff; with MODE_NONE the autopilot disengages.
                    if ((aircraftPosition.y - terrainHeight) > (safeAltDist / 3.0f))
                    {
                        aircraft.setGearDown(false);
                        mode = MODE_TAKEOFF_DONE;
                        if (mode == MODE_NONE)
                        {
                            engaged = false;
                        }
                    }
                }
                // These are plain ifs rather than else-ifs, so a mode set by the takeoff branch
                // above runs in the same call; a fight after takeoff therefore starts in the frame
                // the climb finishes.
                if (mode == MODE_TRIM_ALT)
                {
                    advanceTrimAlt(dt);
                }
                if (mode == MODE_TRIM_LEVEL)
                {
                    advanceTrimLevel(dt);
                }
                if (mode == MODE_DRONE)
                {
                    advanceDrone(dt);
                }
                if ((mode == MODE_FIGHT_AIRCRAFT) && (target != null))
                {
                    advanceFight(dt, aircraftPosition);
                }
                if ((mode == MODE_FIGHT_AIRCRAFT) && (target == null))
                {
                    advanceDrone(dt);
                }
                // Tracking only updates desiredYaw, desiredBank and desiredAlt here and writes no
                // aircraft inputs in this method.
                if ((mode == MODE_TRACK_AIRCRAFT) && (target != null))
                {
                    calcDesiredYawFromTargetPos();
                    calcDesiredBankFromDesiredYaw();
                    desiredAlt = target.getPosition().y;
                }
                if ((mode == MODE_TRACK_AIRCRAFT) && (target == null))
                {
                    advanceDrone(dt);
                }
                // Bang-bang trim. Pitch trim flips between +0.1 and -0.3 around level, and roll
                // trim flips around -45 degrees. At exactly 0 pitch or -45 roll, the previous trim
                // is kept.
                if (mode == MODE_RIGHT_TURN)
                {
                    if (aircraft.pitch < 0.0f)
                    {
                        aircraft.pitchInputTrim = 0.1f;
                    }
                    if (aircraft.pitch > 0.0f)
                    {
                        aircraft.pitchInputTrim = -0.3f;
                    }
                    if (aircraft.roll < -45.0f)
                    {
                        aircraft.rollInputTrim = -0.1f;
                    }
                    if (aircraft.roll > -45.0f)
                    {
                        aircraft.rollInputTrim = 0.1f;
                    }
                }
                // Mirror of the right turn, switching roll trim around +45 degrees instead.
                if (mode == MODE_LEFT_TURN)
                {
                    if (aircraft.pitch < 0.0f)
                    {
                        aircraft.pitchInputTrim = 0.1f;
                    }
                    if (aircraft.pitch > 0.0f)
                    {
                        aircraft.pitchInputTrim = -0.3f;
                    }
                    if (aircraft.roll < 45.0f)
                    {
                        aircraft.rollInputTrim = -0.1f;
                    }
                    if (aircraft.roll > 45.0f)
                    {
                        aircraft.rollInputTrim = 0.1f;
                    }
                }
            }// aircraft not damaged
        }// engaged and aircraft not null
    }// advance

    /**
     * Picks a fighter sub-state and then flies it. The priority is: a damaged target forces a
     * climb, then stall recovery, then terrain climb, and otherwise energy or angles pursuit
     * according to fighterAiMode. The trigger is re-evaluated at the end whatever the state.
     */
    private void advanceFight(float dt, Vector3f aircraftPosition)
    {
        Vector3f targetPosition = target.getPosition();
        calcDesiredYawFromTargetPos();
        calcDesiredBankFromDesiredYawFighting();

        float stallAoaMax;

        if (fighterAiMode == MODE_ANGLES_FIGHT)
        {
            stallAoaMax = stallAoaAnglesMax;
        }
        else
        {
            stallAoaMax = stallAoaEnergyMax;
        }
        int newFighterState = FIGHTER_NONE;

        if (fighterAiMode == MODE_ANGLES_FIGHT)
        {
            newFighterState = FIGHTER_TURN_BFM;
        }
        else
        {
            newFighterState = FIGHTER_ENERGY_BFM;
        }

        // state machine
        if ((aircraft.getAoa() < stallAoaMin) || (aircraft.getAoa() > stallAoaMax))
        {
            newFighterState = FIGHTER_STALL;
        }
        else
        {
            if (((aircraftPosition.y - terrainHeight) < safeAltDist))
            {
                // Below a tenth of safeAltDist (35 with the default 350), climbing is forced.
                if (((aircraftPosition.y - terrainHeight) < (safeAltDist / 10.0f)))
                {
                    newFighterState = FIGHTER_CLIMB;
                }

                // The terrain probe is skipped when the previous state was a climb. Between 35 and
                // 350 units high, a climbing aircraft therefore drops back to pursuit on this
                // call.
                if (fighterState != FIGHTER_CLIMB)
                {
                    float terrainHeightAhead = Shared.getCurrentScene().getTerrainSystem().height(aircraft.frontCollisionSensor).getPosition().y;
                    // A climb is chosen when the front collision sensor is less than 1 unit above
                    // the terrain height under it.
                    if (aircraft.frontCollisionSensor.y - terrainHeightAhead < 1.0f)
                    {
                        newFighterState = FIGHTER_CLIMB;
                    }
                }
            }
        }

        // break off once the target is damaged
        if (target.damaged)
        {
            newFighterState = FIGHTER_CLIMB;
        }

        //Handle verbose state messages
        if (playerAircraft && Shared.verboseAutopilot)
        {
            // A message is posted only when the state changes, and only for the player's aircraft
            // with verbose output on.
            if (newFighterState != fighterState)
            {
                String stateMessage = "AI NONE";
                if (newFighterState == FIGHTER_CLIMB)
                {
                    stateMessage = "AI CLIMB";
                }
                if (newFighterState == FIGHTER_ENERGY_BFM)
                {
                    stateMessage = "AI ENERGY BFM";
                }
                if (newFighterState == FIGHTER_TURN_BFM)
                {
                    stateMessage = "AI ANGLES BFM";
                }
                if (newFighterState == FIGHTER_STALL)
                {
                    stateMessage = "AI STALL";
                }
                Shared.getMessageList().add(new MessageListItem(stateMessage));
            }
        }
        fighterState = newFighterState;
        // This local hides the desiredBank field set by calcDesiredBankFromDesiredYawFighting; the
        // pursuit branches compute their own bank into the local instead.
        float desiredBank;
        float desiredPitch;
        // MODE Handling
        if (fighterState == FIGHTER_STALL)
        {
            // Each input decays by a factor of (1 - dt) per call. At dt 0.1, 90% remains, so the
            // controls ease toward neutral while full throttle rebuilds speed.
            aircraft.yawInput = (float)(aircraft.yawInput * (1.0 - dt));
            aircraft.pitchInput = (float)(aircraft.pitchInput * (1.0 - dt));
            aircraft.rollInput = (float)(aircraft.rollInput * (1.0 - dt));
            aircraft.throttleInput = 1.0f;
        }

        if (fighterState == FIGHTER_CLIMB)
        {
            // Low and slow (under 150) is handled like a drone takeoff: torque factor off, wings
            // level, takeoffPitch nose-up. Otherwise the climb uses the steeper emgPitch.
            if (((aircraftPosition.y - terrainHeight) < safeAltDist) && (aircraft.getSpeed() < 150.0f))
            {
                aircraft.setUseTourqueFactor(false);
                aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), 350.0f);
                aircraft.setRollInput(rollController.advance(dt, aircraft.rollInput, aircraft.roll, 0.0f));
                aircraft.setPitchInput(pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, takeoffPitch));
            }
            else
            {
                aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), 350.0f);
                aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, 0.0f);
                aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, emgPitch);
            }
        }

        if (fighterState == FIGHTER_ENERGY_BFM)
        {
            // The default bank aims the lift vector at the target, clamped to ±85; the range
            // checks below may replace it.
            desiredBank = Util.clampValue((aircraft.roll + rollToTarget), -85.0f, 85.0f);
            desiredPitch = Util.clampValue(pitchToTarget, -25.0f, 15.0f);

            // we will turn toward the target if it's not way off yaw at long range
            if ((noseOffset < 25.0f) && (distance > 500.0f))
            {
                // The heading error is wrapped into ±180 and clamped to ±55. For example,
                // desiredYaw 170 and yaw -170 give 340, which wraps to -20.
                desiredBank = (desiredYaw - aircraft.yaw);
                if (desiredBank < -180.0f)
                {
                    desiredBank += 360.0f;
                }
                if (desiredBank > 180.0f)
                {
                    desiredBank -= 360.0f;
                }
                if (desiredBank < -55.0f)
                {
                    desiredBank = -55.0f;
                }
                if (desiredBank > 55.0f)
                {
                    desiredBank = 55.0f;
                }
            }

            // we will turn toward the target if it's not way off yaw at medium range
            if ((noseOffset < 25.0f) && (distance > 350.0f) && (distance < 500.0f))
            {
                desiredBank = Util.clampValue((aircraft.roll + rollToTarget), -45.0f, 45.0f);
            }

            // if we are somewhat on track for the target and we are within maneuvering
            // range, track the target with the flight path marker
            if ((distance > 50.0f) && (distance < 350.0f) && (noseOffset < 45.0f))
            {
                aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, desiredBank);
                aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, desiredPitch);
                // The velocity is turned toward the target directly. The unit velocity is blended
                // with vectorToTarget by aimFactor * dt and then rescaled to the current speed.
                // With aimFactor 1 and dt 0.02, the blend is 2% per call.
                aircraft.velocity.normalise();
                float f = aimFactor * dt;
                aircraft.velocity.x = (aircraft.velocity.x * (1.0f - f)) + (vectorToTarget.x * f);
                aircraft.velocity.y = (aircraft.velocity.y * (1.0f - f)) + (vectorToTarget.y * f);
                aircraft.velocity.z = (aircraft.velocity.z * (1.0f - f)) + (vectorToTarget.z * f);
                aircraft.velocity.scale(aircraft.getSpeed());
                // In pursuit range, the throttle targets 20 above the target's speed so that the
                // gap closes slowly.
                aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), target.getSpeed() + 20.0f);
            }
            else
            {
                aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, desiredBank);
                aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, desiredPitch);
                aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), 350.0f);
            }

            // An engine temperature factor below 1 overrides whatever throttle was set with a
            // fixed 0.75.
            if (aircraft.getEngineTemperatureFactor() < 1.0f)
            {
                aircraft.throttleInput = 0.75f;
            }
        }

        if (fighterState == FIGHTER_TURN_BFM)
        {
            // Angles mode allows wider limits than energy mode: ±120 bank and -45 to 25 pitch.
            desiredBank = Util.clampValue((aircraft.roll + rollToTarget), -120.0f, 120.0f);
            desiredPitch = Util.clampValue(pitchToTarget, -45.0f, 25.0f);

            // we will turn toward the target if it's not way off yaw at long range
            if ((noseOffset < 25.0f) && (distance > 500.0f))
            {
                desiredBank = (desiredYaw - aircraft.yaw);
                if (desiredBank < -180.0f)
                {
                    desiredBank += 360.0f;
                }
                if (desiredBank > 180.0f)
                {
                    desiredBank -= 360.0f;
                }
                if (desiredBank < -55.0f)
                {
                    desiredBank = -55.0f;
                }
                if (desiredBank > 55.0f)
                {
                    desiredBank = 55.0f;
                }
            }

            // we will turn toward the target if it's not way off yaw at medium range
            if ((noseOffset < 25.0f) && (distance > 350.0f) && (distance < 500.0f))
            {
                desiredBank = Util.clampValue((aircraft.roll + rollToTarget), -45.0f, 45.0f);
            }

            // if we are somewhat on track for the target and we are within maneuvering
            // range, track the target with the flight path marker
            if ((distance > 50.0f) && (distance < 350.0f) && (noseOffset < 45.0f))
            {
                // Only roll and throttle are written in this branch; pitch input is left as it
                // was, and the velocity blend turns the flight path.
                aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, desiredBank);
                aircraft.velocity.normalise();
                float f = aimFactor * dt;
                aircraft.velocity.x = (aircraft.velocity.x * (1.0f - f)) + (vectorToTarget.x * f);
                aircraft.velocity.y = (aircraft.velocity.y * (1.0f - f)) + (vectorToTarget.y * f);
                aircraft.velocity.z = (aircraft.velocity.z * (1.0f - f)) + (vectorToTarget.z * f);
                aircraft.velocity.scale(aircraft.getSpeed());
                aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), target.getSpeed() + 20.0f);
            }
            else
            {
                aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, desiredBank);
                aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, desiredPitch);
                aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), 350.0f);
            }

            if (aircraft.getEngineTemperatureFactor() < 1.0f)
            {
                aircraft.throttleInput = 0.75f;
            }
        }

        //Shoot
        aircraft.setTrigger(false);
        if (distance < 300.0f)
        {
            if (!target.damaged)
            {
                // Eight points along the nose at 50, 75, 100, 125, 150, 175, 225 and 300 units are
                // tested. The trigger is set if the target lies within that point's radius: 10% of
                // the distance up to 175, then 50 at 225 and 75 at 300.
                if (aircraft.frontVector.length() > 0)
                {
                    Vector3f bp = new Vector3f();
                    bp.set(aircraft.frontVector);
                    // bp is normalised again before each rescale, so every test point is measured
                    // from the aircraft along the nose direction.
                    bp.normalise();
                    bp.scale(50.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 5.0f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(75.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 7.5f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(100.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 10.0f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(125.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 12.5f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(150.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 15.0f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(175.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 17.5f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(225.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 50.0f)
                    {
                        aircraft.setTrigger(true);
                    }
                    bp.normalise();
                    bp.scale(300.0f);
                    if (Vector3f.sub(Vector3f.add(aircraftPosition, bp, null), targetPosition, null).length() < 75.0f)
                    {
                        aircraft.setTrigger(true);
                    }
                }
            }
        }
    }

    /**
     * Refreshes distance and angles to the target. The world-frame offset is turned into the
     * aircraft body frame with the inverse rotation matrix, and the roll, pitch and yaw to the
     * target are measured there as angles to body up or body front.
     */
    private void calculateTargetParameters(Vector3f aircraftPosition)
    {
        Vector3f targetPosition = target.getPosition();
        Vector3f vdir = new Vector3f();
        Vector3f.sub(aircraftPosition, targetPosition, vdir);
        distance = vdir.length();
        // This is the atan2 of the offset from the target to this aircraft, the same formula used
        // for desiredYaw in calcDesiredYawFromTargetPos.
        angleOff = (float)Math.toDegrees(Math.atan2(vdir.x, vdir.z));
        float dot = Vector3f.dot(aircraft.frontVector, target.frontVector);
        // Math.acos gives an angle only for a dot product within [-1, 1], so this is meaningful
        // for unit front vectors: 0 for the same heading, 180 for opposite.
        aspect = (float)Math.toDegrees(Math.acos(dot));
        Vector3f.sub(targetPosition, aircraftPosition, vectorToTarget);
        vectorToTarget.normalise();
        noseOffset = (float)Math.toDegrees(Math.acos(Vector3f.dot(aircraft.frontVector, vectorToTarget)));
        // The lead point is the target position plus its velocity vector.
        Vector3f.sub(Vector3f.add(targetPosition, target.velocity, null), aircraftPosition, vectorToTargetLead);
        vectorToTargetLead.normalise();
        // calculate the direction to the target
        Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
        Vector3f front = new Vector3f(0.0f, 0.0f, -1.0f);
        Matrix4f ami = Matrix4f.invert(aircraft.getRotation(), null);
        // calculate the rollToTarget
        Vector3f vectorToTargetRoll = new Vector3f();
        Vector3f.sub(targetPosition, aircraftPosition, vectorToTargetRoll);
        VectorUtil.transform(ami, vectorToTargetRoll);
        float rollDirection = 1.0f;
        // A target to the body's right (x > 0) makes the roll angle negative.
        if (vectorToTargetRoll.x > 0.0f)
        {
            rollDirection = -1.0f;
        }
        // The offset is projected onto the body x-y plane and measured from body up. A target
        // below is folded back: body-down-right at 135 degrees becomes 45, then -45 after the
        // sign.
        vectorToTargetRoll.z = 0.0f;
        vectorToTargetRoll.normalise();
        rollToTarget = (float)Math.toDegrees(Math.acos(Vector3f.dot(up, vectorToTargetRoll)));
        if (vectorToTargetRoll.y < 0.0f)
        {
            rollToTarget = 180.0f - rollToTarget;
        }
        rollToTarget *= rollDirection;
        // calculate the pitchToTarget
        Vector3f vectorToTargetPitch = new Vector3f();
        Vector3f.sub(targetPosition, aircraftPosition, vectorToTargetPitch);
        VectorUtil.transform(ami, vectorToTargetPitch);
        // The offset is projected onto the body y-z plane and measured from body front (0, 0, -1).
        // It is positive above the nose and negative below, from 0 ahead up to 180 behind.
        vectorToTargetPitch.x = 0.0f;
        vectorToTargetPitch.normalise();
        pitchToTarget = (float)Math.toDegrees(Math.acos(Vector3f.dot(front, vectorToTargetPitch)));
        if (vectorToTargetPitch.y < 0.0f)
        {
            pitchToTarget = -pitchToTarget;
        }

        // calculate the yawToTarget
        Vector3f vectorToTargetYaw = new Vector3f();
        Vector3f.sub(targetPosition, aircraftPosition, vectorToTargetYaw);
        VectorUtil.transform(ami, vectorToTargetYaw);
        // The offset is projected onto the body x-z plane. The yaw is negative when the target is
        // on the body's left (x < 0).
        vectorToTargetYaw.y = 0.0f;
        vectorToTargetYaw.normalise();
        yawToTarget = (float)Math.toDegrees(Math.acos(Vector3f.dot(front, vectorToTargetYaw)));
        if (vectorToTargetYaw.x < 0.0f)
        {
            yawToTarget = -yawToTarget;
        }
    }

    /**
     * Chooses a drone sub-state from height above terrain and speed, then flies it. Below
     * safeAltDist and under 150 speed it flies the takeoff climb. Below safeAltDist it wanders
     * unless very low or near terrain ahead, in which case it climbs. Above safeAltDist it always
     * wanders.
     */
    void advanceDrone(float dt)
    {
        if (((aircraft.getPosition().y - terrainHeight) < safeAltDist) && (aircraft.getSpeed() < 150.0f))
        {
            droneState = DRONE_STATE_TAKEOFF;
        }
        else if (((aircraft.getPosition().y - terrainHeight) < safeAltDist))
        {
            droneState = DRONE_STATE_DRONE;

            if (((aircraft.getPosition().y - terrainHeight) < (safeAltDist / 10.0f)))
            {
                droneState = DRONE_STATE_CLIMB;
            }

            // The previous state is overwritten just above, so within this branch the probe runs
            // whenever the height test did not already choose a climb.
            if (droneState != DRONE_STATE_CLIMB)
            {
                float terrainHeightAhead = Shared.getCurrentScene().getTerrainSystem().height(aircraft.frontCollisionSensor).getPosition().y;
                if (aircraft.frontCollisionSensor.y - terrainHeightAhead < 1.0f)
                {
                    droneState = DRONE_STATE_CLIMB;
                }
            }
        }
        else
        {
            droneState = DRONE_STATE_DRONE;
        }

        if (droneState == DRONE_STATE_TAKEOFF)
        {
            aircraft.setUseTourqueFactor(false);
            aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), 350.0f);
            aircraft.setRollInput(rollController.advance(dt, aircraft.rollInput, aircraft.roll, 0.0f));
            aircraft.setPitchInput(pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, takeoffPitch));
        }
        else if (droneState == DRONE_STATE_CLIMB)
        {
            aircraft.throttleInput = speedController.advance(dt, aircraft.throttleInput, aircraft.getSpeed(), 350.0f);
            aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, 0.0f);
            aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, emgPitch);

            if (aircraft.getEngineTemperatureFactor() < 1.0f)
            {
                aircraft.throttleInput = 0.75f;
            }
        }
        else if (droneState == DRONE_STATE_DRONE)
        {
            calcDesiredYawFromDroneTime(dt);
            calcDesiredBankFromDesiredYaw();
            // The throttle is mapped from 0..1 to -1..1 for the controller and back. A throttle of
            // 0.75 is passed as 0.5, and a result r becomes r * 0.5 + 0.5.
            float tres = speedController.advance(dt, ((aircraft.throttleInput * 2.0f) - 1.0f), aircraft.getSpeed(), desiredSpeed);
            aircraft.throttleInput = (tres * 0.5f) + 0.5f;

            if (aircraft.getEngineTemperatureFactor() < 1.0f)
            {
                aircraft.throttleInput = 0.75f;
            }

            // The altitude error is clamped to ±25 and used directly as the pitch setpoint in
            // degrees. For example, 100 units below desiredAlt asks for 25 degrees nose-up, and 10
            // above asks for -10.
            float altd = desiredAlt - aircraft.getPosition().y;

            if (altd > 25.0f)
            {
                altd = 25.0f;
            }
            if (altd < -25.0f)
            {
                altd = -25.0f;
            }
            aircraft.pitchInput = pitchController.advance(dt, aircraft.pitchInput, aircraft.pitch, altd);
            aircraft.rollInput = rollController.advance(dt, aircraft.rollInput, aircraft.roll, desiredBank);
        }

    }

    /**
     * Holds desiredAlt with pitch trim only, using the same ±25 clamped altitude error as drone
     * flight; the roll trim is left untouched.
     */
    void advanceTrimAlt(float dt)
    {
        float altd = desiredAlt - aircraft.getPosition().y;

        if (altd > 25.0f)
        {
            altd = 25.0f;
        }
        if (altd < -25.0f)
        {
            altd = -25.0f;
        }

        aircraft.pitchInputTrim = pitchController.advance(dt, aircraft.pitchInputTrim, aircraft.pitch, altd);
    }

    void advanceTrimLevel(float dt)
    {

        float altd = desiredAlt - aircraft.getPosition().y;

        if (altd > 25.0f)
        {
            altd = 25.0f;
        }
        if (altd < -25.0f)
        {
            altd = -25.0f;
        }
        aircraft.pitchInputTrim = pitchController.advance(dt, aircraft.pitchInputTrim, aircraft.pitch, altd);
        // The roll trim is driven toward wings level with half the measured roll, which halves the
        // error the controller sees.
        aircraft.rollInputTrim = rollController.advance(dt, aircraft.rollInputTrim, aircraft.roll * 0.5f, 0.0f);
    }

    private void calcDesiredYawFromDroneTime(float dt)
    {
        // Steps of a second or more are not counted, so a long pause does not trigger an immediate
        // turn.
        if (dt < 1.0f)
        {
            droneTime += dt;// ignore large time steps
        }

        if (droneTime > droneTimeToTurn)
        {
            // At the end of each leg, new targets are drawn: speed 190 to 210, altitude 1200 to
            // 1400, and the next leg 40 to 70 seconds long.
            desiredSpeed = 190.0f + (Shared.randb.nextFloat() * 20.0f);
            desiredAlt = 1300.0f + (Shared.randb.nextFloat() * 200.0f) - 100.0f;

            // set desiredYaw
            Vector3f vdir = new Vector3f();
            Vector3f tpos = new Vector3f();
            // tpos is the world origin, so this is the calcDesiredYawFromTargetPos formula with a
            // target at the origin.
            Vector3f.sub(aircraft.getPosition(), tpos, vdir);
            desiredYaw = (float)Math.toDegrees(Math.atan2(vdir.x, vdir.z));

            droneTime = 0.0f;
            droneTimeToTurn = 40.0f + (Shared.randb.nextFloat() * 30.0f);
        }
    }

    private void calcDesiredYawFromTargetPos()
    {
        // set desiredYaw
        Vector3f vdir = new Vector3f();
        Vector3f.sub(aircraft.getPosition(), target.getPosition(), vdir);
        // The result is in degrees, from -180 to 180, from the atan2 of the x and z offsets from
        // the target to this aircraft.
        desiredYaw = (float)Math.toDegrees(Math.atan2(vdir.x, vdir.z));
    }

    /**
     * Turns the heading error into a bank angle. One wrap step each way brings any difference
     * within ±540 into ±180, and the clamp then limits it to ±55. For example, desiredYaw 90 and
     * yaw 0 give 90, which is clamped to 55.
     */
    private void calcDesiredBankFromDesiredYaw()
    {
        desiredBank = (desiredYaw - aircraft.yaw);

        if (desiredBank < -180.0f)
        {
            desiredBank += 360.0f;
        }
        if (desiredBank > 180.0f)
        {
            desiredBank -= 360.0f;
        }
        if (desiredBank < -55.0f)
        {
            desiredBank = -55.0f;
        }
        if (desiredBank > 55.0f)
        {
            desiredBank = 55.0f;
        }
    }

    /**
     * Same bank as calcDesiredBankFromDesiredYaw, and it also sets desiredAoa to the bank's
     * magnitude capped at 10. A bank of -30 gives desiredAoa 10, and a bank of 6 gives 6.
     */
    private void calcDesiredBankFromDesiredYawFighting()
    {
        desiredBank = (desiredYaw - aircraft.yaw);

        if (desiredBank < -180.0f)
        {
            desiredBank += 360.0f;
        }
        if (desiredBank > 180.0f)
        {
            desiredBank -= 360.0f;
        }
        if (desiredBank < -55.0f)
        {
            desiredBank = -55.0f;
        }
        if (desiredBank > 55.0f)
        {
            desiredBank = 55.0f;
        }
        desiredAoa = Math.abs(desiredBank);
        if (desiredAoa > 10.0f)
        {
            desiredAoa = 10.0f;
        }
    }

    public Aircraft getAircraft()
    {
        return aircraft;
    }

    public void setAircraft(Aircraft aircraft)
    {
        this.aircraft = aircraft;
    }

    public boolean isEngaged()
    {
        return engaged;
    }

    /**
     * The resets below run only when engaging, and they depend on the current mode, so call
     * setMode first. The aircraft must be set when engaging in drone or level-trim mode, because
     * its trims are written.
     */
    public void setEngaged(boolean engaged)
    {
        this.engaged = engaged;
        if (engaged)
        {
            if (mode == MODE_DRONE)
            {
                aircraft.rollInputTrim = 0.0f;
                aircraft.pitchInputTrim = 0.0f;
                desiredSpeed = 190.0f + (Shared.randb.nextFloat() * 20.0f);
                // The first drone leg draws an altitude of 900 to 1100, lower than the 1200 to
                // 1400 drawn at later turns.
                desiredAlt = 1000.0f + (Shared.randb.nextFloat() * 200.0f) - 100.0f;
                droneTimeToTurn = 40.0f + (Shared.randb.nextFloat() * 30.0f);
            }
            if (mode == MODE_TRIM_LEVEL)
            {
                aircraft.rollInputTrim = 0.0f;
                aircraft.pitchInputTrim = 0.0f;
            }
        }
    }

    public Aircraft getTarget()
    {
        return target;
    }

    /**
     * With no target, fight and track modes fall back to drone flight in advance, and
     * calculateTargetParameters is not called, so the target angles keep their last values.
     */
    public void setTarget(Aircraft target)
    {
        this.target = target;
    }

    public float getDesiredBank()
    {
        return desiredBank;
    }

    public void setDesiredBank(float desiredBank)
    {
        this.desiredBank = desiredBank;
    }

    public int getMode()
    {
        return mode;
    }

    /**
     * Setting the mode alone does not run the engage-time resets in setEngaged.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public float getDesiredYaw()
    {
        return desiredYaw;
    }

    public void setDesiredYaw(float desiredYaw)
    {
        this.desiredYaw = desiredYaw;
    }

    public float getDesiredAlt()
    {
        return desiredAlt;
    }

    /**
     * Trim and drone modes steer toward this value; drone flight replaces it at each turn, and
     * track mode replaces it on each step.
     */
    public void setDesiredAlt(float desiredAlt)
    {
        this.desiredAlt = desiredAlt;
    }

    public float getDesiredSpeed()
    {
        return desiredSpeed;
    }

    public void setDesiredSpeed(float desiredSpeed)
    {
        this.desiredSpeed = desiredSpeed;
    }

    public int getFighterState()
    {
        return fighterState;
    }

    /**
     * advanceFight overwrites this on each call, but the value set here still gates the first
     * call's terrain probe and its change message.
     */
    public void setFighterState(int fighterState)
    {
        this.fighterState = fighterState;
    }

    /**
     * This returns the live controller used by every roll command, so changes to it affect the
     * autopilot directly.
     */
    public PidController getRollController()
    {
        return rollController;
    }

    public float getNoseOffset()
    {
        return noseOffset;
    }

    public float getRollToTarget()
    {
        return rollToTarget;
    }

    public float getPitchToTarget()
    {
        return pitchToTarget;
    }

    public int getFighterAiMode()
    {
        return fighterAiMode;
    }

    public void setFighterAiMode(int fighterAiMode)
    {
        this.fighterAiMode = fighterAiMode;
    }

    public float getYawToTarget()
    {
        return yawToTarget;
    }

    /**
     * Any value set here is replaced at the next advance while a target is set.
     */
    public void setYawToTarget(float yawToTarget)
    {
        this.yawToTarget = yawToTarget;
    }

    public float getAimFactor()
    {
        return aimFactor;
    }

    /**
     * This is the weight per second of the velocity blend toward the target in close pursuit.
     */
    public void setAimFactor(float aimFactor)
    {
        this.aimFactor = aimFactor;
    }

    public boolean isPlayerAircraft()
    {
        return playerAircraft;
    }

    /**
     * In the code shown, this flag only enables the verbose fighter-state messages.
     */
    public void setPlayerAircraft(boolean playerAircraft)
    {
        this.playerAircraft = playerAircraft;
    }

}// class AutoPilot
