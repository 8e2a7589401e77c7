package com.jaltalin.fw.widget;

/**
 * Callback for text the user sends from the game text input.
 */
public interface GameTextInputControllerListener {
	// receives the text sent by the user
	void GameTextInputReturn(String userSentText);		
}
