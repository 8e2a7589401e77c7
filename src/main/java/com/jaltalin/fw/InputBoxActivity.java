/*
 * Shows a single-line text prompt built in code and passes the result to a static listener.
 * Callers set the static fields (title, starting text, tag, regex pattern, error text, listener)
 * before starting the activity, because onCreate reads them once. Ok trims the text and, when
 * forceInput is set, checks it against pattern; on a match it reports the text with the tag and
 * closes. Cancel reports the current text and closes without any check.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltalin.fw.game.Shared;

public class InputBoxActivity extends Activity {
  public static String tag = "tag";
  public static String title = "Input your text here!";
  public static String text = "Some  text.";
  /**
   * Regexes for String.matches, which must cover the whole string: at least one character, or
   * three to eight.
   */
  public static String PATTERN_NOT_EMPTY = "^.{1,}$";
  public static String PATTERN_3_TO_8 = "^.{3,8}$";
  /**
   * Read each time Ok is pressed; being static, a pattern set for one prompt stays in force for
   * the next unless reset.
   */
  public static String pattern = PATTERN_NOT_EMPTY;
  public static String patternErrorText = "Invalid input";
  /**
   * Receives the result; when null, both buttons only close the activity.
   */
  public static InputBoxListener inputBoxListener = null;

  /**
   * When false, Ok skips trimming and the pattern check and passes the raw text.
   */
  public boolean forceInput = true;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LinearLayout layout = new LinearLayout(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.FILL_PARENT);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(lp);

    TextView textViewText = new TextView(this);
    textViewText.setText(title);
    layout.addView(textViewText);

    ScrollView scroll = new ScrollView(this);
    // Zero height with weight 1 lets the scroll area take the space left by the title and the
    // buttons.
    LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, 0, 1);
    scroll.setLayoutParams(slp);

    final EditText editText = new EditText(this);
    editText.setSingleLine(true);
    editText.setText(text);

    scroll.addView(editText);

    Button btnOk = new Button(this);
    btnOk.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    btnOk.setText("Ok");
    btnOk.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        try {
          if (forceInput) {
            String inputText = editText.getText().toString().trim();
            // The trimmed text is written back, so the listener later reads it without surrounding
            // spaces.
            editText.setText(inputText);
            if (!inputText.matches(pattern)) {
              // The error toast goes through the game's handler, and the early return keeps the
              // activity open so the text can be corrected.
              Shared.fighterWingActivityBase.getAndroidHandler().post(new Runnable() {
                public void run() {
                  Toast.makeText(Shared.getContext(), patternErrorText, Toast.LENGTH_LONG).show();
                };
              });
              return;
            }
          }
          if (inputBoxListener != null) {
            // The boolean returned by InputBoxOnOk is not used; the activity finishes either way.
            inputBoxListener.InputBoxOnOk(tag, editText.getText().toString());
          }
          finish();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    Button btnCancel = new Button(this);
    btnCancel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    btnCancel.setText("Cancel");
    btnCancel.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        try {
          if (inputBoxListener != null) {
            inputBoxListener.InputBoxOnCancel(tag, editText.getText().toString());
          }
          finish();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    layout.addView(scroll);

    LinearLayout layoutButtons = new LinearLayout(this);
    LinearLayout.LayoutParams lpButtons = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutButtons.setOrientation(LinearLayout.HORIZONTAL);
    layoutButtons.setLayoutParams(lpButtons);

    // Cancel is added first, so it sits to the left of Ok.
    layoutButtons.addView(btnCancel);

    layoutButtons.addView(btnOk);

    layout.addView(layoutButtons);

    setContentView(layout);
  }

  public static String getText() {
    return text;
  }

  public static void setText(String text) {
    InputBoxActivity.text = text;
  }
}
