/*
 * Drives an on-screen keyboard overlay for the game. show() adds the keyboard layout on top of the
 * activity's content through the activity's handler, then initialize() binds each key so that it
 * appends its character to the static text buffer and shows the whole buffer in the EditText. The
 * delete key trims one character. The return key calls hide(), passes the buffer to the registered
 * listener and then empties it. hide() detaches the layout and clears init, so the next show()
 * builds and binds a new copy; busy holds off overlapping show and hide requests while one is
 * queued.
 */
package com.jaltalin.fw.widget;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaltalin.fw.R;
import com.jaltalin.fw.game.Shared;

/**
 * All state is static, so there is one shared keyboard state and callers never create an instance;
 * every member is reached through the class.
 */
public class GameTextInputController
	{
	/**
	 * Receives the finished text when the return key is pressed; while null, the return key still
	 * hides the keyboard and clears the buffer.
	 */
	static GameTextInputControllerListener gameTextInputListener=null;
	/**
	 * True only while the keys of the currently attached layout are bound. show() also treats it
	 * as "keyboard is on screen", and hide() resets it when the layout is detached.
	 */
	static boolean init=false;	
	/**
	 * Display only: key handlers always rebuild its contents from text, so edits made directly in
	 * this view are overwritten by the next key press.
	 */
	static EditText editText;
	/**
	 * Typed characters live here. They survive a hide() and are shown again by initialize(); only
	 * the return key empties the buffer.
	 */
	public static String text="";
	/**
	 * Keys are kept only as references after binding. Their behaviour comes entirely from the
	 * listeners attached in initialize().
	 */
	static Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9;
	static Button buttonAdd,buttonSub,buttonDel,buttonLt,buttonQ,buttonW,buttonE,buttonR,buttonT,buttonY;
	static Button buttonU,buttonI,buttonO,buttonP,buttonMul,buttonDiv,buttonGt,buttonZ,buttonA,buttonS;	
	static Button buttonD,buttonF,buttonG,buttonH,buttonJ,buttonK,buttonL,buttonRet,buttonUnused,buttonX;
	static Button buttonC,buttonV,buttonB,buttonN,buttonSpace,buttonM,buttonComma,buttonDot;
	static Button buttonLp,buttonRp;
	/**
	 * volatile because it is set by the thread calling show() or hide() and cleared inside the
	 * posted runnable, so each side sees the other's latest write.
	 */
	public static volatile boolean busy=false;
	
	/**
	 * Looks up each key by id in the activity and attaches a click listener. A character key
	 * appends its character to text and re-displays the buffer. Delete, return and the unused key
	 * have their own handlers.
	 */
	public static void initialize()
		{
		// A second call before hide() would attach duplicate-free but redundant listeners, so it
		// is skipped until hide() resets init.
		if(init)return;		
		// findViewById only finds views already attached to the activity, so this must run after
		// show() has added the keyboard layout. Otherwise editText is null and the next line
		// throws.
		editText=(EditText)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputEditText);
		// Restores any text left in the buffer from an earlier show, for example "12" typed before
		// a hide() reappears.
		editText.setText(text);
		button0=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton0);
		// Each key is bound only if the layout contains it. A layout without a given key simply
		// lacks that key, instead of failing the whole binding.
		if(button0!=null)
			{
			button0.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					// Appends then redraws the full buffer. For example, with text "12" a press
					// gives "120" and the view is set to "120".
					text+=("0");
					editText.setText(text);
					}
				});
			}
		button1=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton1);
		if(button1!=null)
			{
			button1.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("1");
					editText.setText(text);
					}
				});
			}
		button2=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton2);
		if(button2!=null)
			{
			button2.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("2");
					editText.setText(text);
					}
				});
			}
		button3=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton3);
		if(button3!=null)
			{
			button3.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("3");
					editText.setText(text);
					}
				});
			}
		button4=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton4);
		if(button4!=null)
			{
			button4.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("4");
					editText.setText(text);
					}
				});
			}
		button5=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton5);
		if(button5!=null)
			{
			button5.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("5");
					editText.setText(text);
					}
				});
			}
		button6=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton6);
		if(button6!=null)
			{
			button6.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("6");
					editText.setText(text);
					}
				});
			}
		button7=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton7);
		if(button7!=null)
			{
			button7.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("7");
					editText.setText(text);
					}
				});
			}
		button8=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton8);
		if(button8!=null)
			{
			button8.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("8");
					editText.setText(text);
					}
				});
			}
		button9=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButton9);
		if(button9!=null)
			{
			button9.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("9");
					editText.setText(text);
					}
				});
			}
		buttonAdd=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonAdd);
		if(buttonAdd!=null)
			{
			buttonAdd.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("+");
					editText.setText(text);
					}
				});
			}
		buttonSub=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonSub);
		if(buttonSub!=null)
			{
			buttonSub.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("-");
					editText.setText(text);
					}
				});
			}
		buttonDel=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonDel);
		if(buttonDel!=null)
			{
			buttonDel.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					// Removes the last character. "AB" becomes "A". On an empty buffer the length
					// check skips the substring, which would otherwise be given an end index of
					// -1, and the view is just set to "" again.
					if(text.length()>0)text=text.substring(0,text.length()-1);
					editText.setText(text);
					}
				});
			}
		buttonLt=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonLt);
		if(buttonLt!=null)
			{
			buttonLt.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("<");
					editText.setText(text);
					}
				});
			}
		buttonQ=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonQ);
		if(buttonQ!=null)
			{
			buttonQ.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("Q");
					editText.setText(text);
					}
				});
			}
		buttonW=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonW);
		if(buttonW!=null)
			{
			buttonW.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("W");
					editText.setText(text);
					}
				});
			}
		buttonE=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonE);
		if(buttonE!=null)
			{
			buttonE.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("E");
					editText.setText(text);
					}
				});
			}
		buttonR=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonR);
		if(buttonR!=null)
			{
			buttonR.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("R");
					editText.setText(text);
					}
				});
			}
		buttonT=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonT);
		if(buttonT!=null)
			{
			buttonT.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("T");
					editText.setText(text);
					}
				});
			}
		buttonY=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonY);
		if(buttonY!=null)
			{
			buttonY.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("Y");
					editText.setText(text);
					}
				});
			}
		buttonU=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonU);
		if(buttonU!=null)
			{
			buttonU.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("U");
					editText.setText(text);
					}
				});
			}
		buttonI=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonI);
		if(buttonI!=null)
			{
			buttonI.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("I");
					editText.setText(text);
					}
				});
			}
		buttonO=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonO);
		if(buttonO!=null)
			{
			buttonO.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("O");
					editText.setText(text);
					}
				});
			}
		buttonP=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonP);
		if(buttonP!=null)
			{
			buttonP.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("P");
					editText.setText(text);
					}
				});
			}
		buttonMul=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonMul);
		if(buttonMul!=null)
			{
			buttonMul.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("*");
					editText.setText(text);
					}
				});
			}
		buttonDiv=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonDiv);
		if(buttonDiv!=null)
			{
			buttonDiv.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("/");
					editText.setText(text);
					}
				});
			}
		buttonGt=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonGt);
		if(buttonGt!=null)
			{
			buttonGt.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=(">");
					editText.setText(text);
					}
				});
			}
		buttonZ=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonZ);
		if(buttonZ!=null)
			{
			buttonZ.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("Z");
					editText.setText(text);
					}
				});
			}
		buttonA=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonA);
		if(buttonA!=null)
			{
			buttonA.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("A");
					editText.setText(text);
					}
				});
			}
		buttonS=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonS);
		if(buttonS!=null)
			{
			buttonS.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("S");
					editText.setText(text);
					}
				});
			}
		buttonD=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonD);
		if(buttonD!=null)
			{
			buttonD.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("D");
					editText.setText(text);
					}
				});
			}
		buttonF=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonF);
		if(buttonF!=null)
			{
			buttonF.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("F");
					editText.setText(text);
					}
				});
			}
		buttonG=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonG);
		if(buttonG!=null)
			{
			buttonG.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("G");
					editText.setText(text);
					}
				});
			}
		buttonH=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonH);
		if(buttonH!=null)
			{
			buttonH.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("H");
					editText.setText(text);
					}
				});
			}
		buttonJ=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonJ);
		if(buttonJ!=null)
			{
			buttonJ.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("J");
					editText.setText(text);
					}
				});
			}
		buttonK=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonK);
		if(buttonK!=null)
			{
			buttonK.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("K");
					editText.setText(text);
					}
				});
			}
		buttonL=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonL);
		if(buttonL!=null)
			{
			buttonL.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("L");
					editText.setText(text);
					}
				});
			}
		buttonRet=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonRet);
		if(buttonRet!=null)
			{
			buttonRet.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					// hide() only queues the removal, so the keyboard is still on screen while the
					// listener below runs. The listener is still called even if hide() returns
					// early because busy is set.
					hide();
					// The listener gets the buffer before it is cleared. For example, after typing
					// "A+1" it receives "A+1".
					if(gameTextInputListener!=null)gameTextInputListener.GameTextInputReturn(text);
					// Cleared only after the listener call, so the next show() starts from an
					// empty view.
					text="";
					editText.setText(text);
					}
				});
			}
		buttonUnused=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonUnused);
		if(buttonUnused!=null)
			{
			buttonUnused.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					// This key changes neither text nor the view; it only shows a short message.
					Toast.makeText(Shared.getContext(), "This button is currently unused", Toast.LENGTH_SHORT).show();
					}
				});
			}
		buttonX=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonX);
		if(buttonX!=null)
			{
			buttonX.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("X");
					editText.setText(text);
					}
				});
			}
		buttonC=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonC);
		if(buttonC!=null)
			{
			buttonC.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("C");
					editText.setText(text);
					}
				});
			}
		buttonV=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonV);
		if(buttonV!=null)
			{
			buttonV.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("V");
					editText.setText(text);
					}
				});
			}
		buttonB=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonB);
		if(buttonB!=null)
			{
			buttonB.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("B");
					editText.setText(text);
					}
				});
			}
		buttonN=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonN);
		if(buttonN!=null)
			{
			buttonN.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("N");
					editText.setText(text);
					}
				});
			}
		buttonSpace=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonSpace);
		if(buttonSpace!=null)
			{
			buttonSpace.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=(" ");
					editText.setText(text);
					}
				});
			}
		buttonM=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonM);
		if(buttonM!=null)
			{
			buttonM.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("M");
					editText.setText(text);
					}
				});
			}
		buttonComma=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonComma);
		if(buttonComma!=null)
			{
			buttonComma.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=(",");
					editText.setText(text);
					}
				});
			}
		buttonDot=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonDot);
		if(buttonDot!=null)
			{
			buttonDot.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=(".");
					editText.setText(text);
					}
				});
			}
		buttonLp=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonLp);
		if(buttonLp!=null)
			{
			buttonLp.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=("(");
					editText.setText(text);
					}
				});
			}
		buttonRp=(Button)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputButtonRp);
		if(buttonRp!=null)
			{
			buttonRp.setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					text+=(")");
					editText.setText(text);
					}
				});
			}
		// Set only after every key has been looked up, so a later initialize() call returns at
		// once instead of binding again.
		init=true;
		}


	/**
	 * Queues the inflation and binding on the activity's handler and returns at once, so the
	 * keyboard appears only once that handler has run the runnable.
	 */
	public static void show()
		{
		// Calls that arrive while a show or hide is still queued, or while the keyboard is shown,
		// are dropped, not deferred. busy is cleared only inside the posted runnable, so a hide()
		// made right after show() does nothing until the UI thread has run the show.
		if(busy||init)return;
		busy=true;
		// View changes run inside the runnable on the handler's thread, so this method itself
		// never touches the view hierarchy.
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable()
			{
			@Override
			public void run()
				{
				LayoutInflater inflater=(LayoutInflater)Shared.fighterWingActivityBase.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the layout's root has no container layout params of
				// its own; the full-screen params are supplied in the next call.
				View gameTextInputView=inflater.inflate(R.layout.game_text_input_layout,null);
				// addContentView places the keyboard on top of the existing content rather than
				// replacing it, with the overlay filling the whole window.
				Shared.fighterWingActivityBase.addContentView(gameTextInputView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
				RelativeLayout rl=(RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputRelativeLayout);
				// Made visible explicitly because hide() marks it invisible, and the layout's own
				// starting visibility is not relied on.
				if(rl!=null)rl.setVisibility(View.VISIBLE);
				// Binding must follow addContentView, because initialize() finds its views through
				// the activity and needs the layout attached.
				if(!init)GameTextInputController.initialize();
				// Cleared last, so another show() or hide() is accepted only once the keyboard is
				// fully attached and bound.
				busy=false;
				}
			});
		}

	/**
	 * Queues the removal of the keyboard on the activity's handler. Like show(), it is dropped
	 * rather than deferred when a request is already pending.
	 */
	public static void hide()
		{
		// hide() does not check init, so a hide with no keyboard on screen still queues a
		// runnable, which finds nothing to remove.
		if(busy)return;
		busy=true;
		Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable()
			{
			@Override
			public void run()
				{
				// Null when no keyboard is attached. In that case only busy is cleared and init
				// keeps its value.
				RelativeLayout rl=(RelativeLayout)Shared.fighterWingActivityBase.findViewById(R.id.GameTextInputRelativeLayout);
				if(rl!=null)
					{
					// detach the keyboard so the next show() inflates and binds a fresh one
					rl.setVisibility(View.INVISIBLE);
					// rl is detached from whatever view holds it, so a later findViewById with
					// this id can only find a newly inflated copy.
					ViewGroup vg=(ViewGroup)rl.getParent();
					vg.removeView(rl);
					// Lets the next show() pass its init check and lets initialize() bind the keys
					// of the new layout.
					init=false;
					}
				// Cleared whether or not a keyboard was found, so a hide() with nothing to remove
				// does not block later requests.
				busy=false;
				}
			});
		}	
		
	/**
	 * Replaces any earlier listener; passing null stops the return key from reporting text.
	 */
	public static void setGameTextInputListener(GameTextInputControllerListener inputListener)
		{
		gameTextInputListener=inputListener;		
		}


	/**
	 * Returns the buffer as it stands, including text still being typed. The return key empties it
	 * after the listener runs.
	 */
	public static String getText(){return text;}
	/**
	 * Changes only the buffer, not the EditText. The view shows the new value after the next key
	 * press or the next initialize().
	 */
	public static void setText(String string){text=string;}
	/**
	 * True from a show() or hide() call until its queued runnable has finished; while true,
	 * further show() and hide() calls are ignored.
	 */
	public static boolean isBusy(){return busy;}
	}
