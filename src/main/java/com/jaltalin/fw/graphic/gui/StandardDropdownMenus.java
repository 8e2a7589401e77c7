/*
 * Builds the drop-down menus used to pick an aircraft, a team and any integer-valued option, then
 * adds each to the given MainMenu. Every menu starts with a header button whose listener does
 * nothing, followed by one TextButton per choice. Each choice's onReleased writes the choice into
 * shared state, and its onDraw re-derives the highlight from that state on every frame, so the
 * highlight follows changes made elsewhere. Callers must pass the GL context so buttons can load
 * their skin texture.
 */
package com.jaltalin.fw.graphic.gui;

import com.jaltalin.fw.game.AircraftSelection;
import com.jaltalin.fw.game.SelectionInt;
import com.jaltalin.fw.game.Shared;

import javax.microedition.khronos.opengles.GL10;

public class StandardDropdownMenus {

    public StandardDropdownMenus() {
    }

    /**
     * Fixed-size, stay-open menu whose entries come from Shared.getAircraftList(), plus an extra
     * entry when the FWLAB feature is enabled.
     */
    public static void createAircraftMenu(final GL10 gl, MainMenu menu, final AircraftSelection aircraftSelection) {
        // ******************* Aircraft menu ******************************
        DropdownMenu aircraftMenu = new DropdownMenu();
        aircraftMenu.setAutoSize(false);
        aircraftMenu.setStayOpen(true);
        // Header only; it holds no selection, so both callbacks are empty.
        aircraftMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.AIRCRAFT))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button button) {
                    }

                    @Override
                    public void onDraw(Button button) {
                    }
                });
        // The list is read again on each pass, so it must not change while the menu is being
        // built.
        for (int i = 0; i < Shared.getAircraftList().size(); i++) {
            final String aircraftType = Shared.getAircraftList().get(i);
            aircraftMenu.addButton(new TextButton(gl, Shared.buttonSkin, aircraftType))
                    .addButtonListener(new ButtonListener() {

                        @Override
                        public void onReleased(Button button) {
                            // The button's own text is the aircraft name stored, so list entries
                            // must match what AircraftSelection expects.
                            aircraftSelection.setAircraft(((TextButton) button).getText());
                        }

                        @Override
                        public void onDraw(Button button) {
                            // With duplicate names in the list, all matching buttons are
                            // highlighted together.
                            button.setSelected(aircraftSelection.getAircraft().equals(((TextButton) button).getText()));
                        }
                    });
        }
        // This entry is added only when the feature flag is present at build time; enabling it
        // later does not add the button.
        if (Shared.featureList.contains(Shared.FEATURE_FWLAB)) {
            aircraftMenu.addButton(new TextButton(gl, Shared.buttonSkin, Shared.AIRCRAFT_FWLAB))
                    .addButtonListener(new ButtonListener() {

                        @Override
                        public void onReleased(Button button) {
                            aircraftSelection.setAircraft(Shared.AIRCRAFT_FWLAB);
                        }

                        @Override
                        public void onDraw(Button button) {
                            button.setSelected(aircraftSelection.getAircraft().equals(Shared.AIRCRAFT_FWLAB));
                        }
                    });
        }
        menu.add(aircraftMenu);
    }

    /**
     * Writes the team straight into Shared.playerOptions, so the choice is visible globally
     * without a selection object.
     */
    public static void createTeamSelectionMenu(final GL10 gl, MainMenu menu) {
        // ******************** Team *******************************
        DropdownMenu ddm = new DropdownMenu();
        ddm.setAutoSize(false);
        ddm.setStayOpen(true);
        ddm.addButton(new TextButton(gl, Shared.buttonSkin, "TEAM"))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button button) {
                    }

                    @Override
                    public void onDraw(Button button) {
                    }
                });
        ddm.addButton(new TextButton(gl, Shared.buttonSkin, Shared.TEAM_ALPHA))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button button) {
                        // playerOptions.team must be non-null before the first draw, because
                        // onDraw calls equals on it.
                        Shared.playerOptions.team = Shared.TEAM_ALPHA;
                    }

                    @Override
                    public void onDraw(Button button) {
                        button.setSelected(Shared.playerOptions.team.equals(Shared.TEAM_ALPHA));
                    }
                });

        ddm.addButton(new TextButton(gl, Shared.buttonSkin, Shared.TEAM_BRAVO))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button button) {
                        Shared.playerOptions.team = Shared.TEAM_BRAVO;
                    }

                    @Override
                    public void onDraw(Button button) {
                        button.setSelected(Shared.playerOptions.team.equals(Shared.TEAM_BRAVO));
                    }
                });
        menu.add(ddm);
    }

    /**
     * Returns the menu so callers can adjust it further; the selection object supplies both the
     * values and their labels.
     */
    public static DropdownMenu createGeneralSelectionMenu(GL10 gl, MainMenu menu, String headerText, final SelectionInt selection) {
        DropdownMenu ddm = new DropdownMenu();
        ddm.addButton(new TextButton(gl, Shared.buttonSkin, headerText))
                .addButtonListener(new ButtonListener() {

                    @Override
                    public void onReleased(Button button) {
                    }

                    @Override
                    public void onDraw(Button button) {
                    }
                });
        // Values and descriptions are paired by index, so getDescriptions() needs at least as many
        // entries as getValues(), or get(i) throws.
        for (int i = 0; i < selection.getValues().size(); i++) {
            final int value = selection.getValues().get(i);
            final String desc = selection.getDescriptions().get(i);
            ddm.addButton(new TextButton(gl, Shared.buttonSkin, desc)).addButtonListener(new ButtonListener() {

                @Override
                public void onReleased(Button button) {
                    selection.setValue(value);
                }

                @Override
                public void onDraw(Button button) {
                    // Compared with ==, so several buttons sharing one value are highlighted
                    // together; if no value matches, none is highlighted.
                    button.setSelected(selection.getValue() == value);
                }
            });
        }
        // Unlike the two fixed menus, this one sizes itself to its labels.
        ddm.setAutoSize(true);
        ddm.setStayOpen(true);
        menu.add(ddm);
        return ddm;
    }
}
