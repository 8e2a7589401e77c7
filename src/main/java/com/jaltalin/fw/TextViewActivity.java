/*
 * Shows a scrollable block of text with a single button beneath it that closes the activity. The
 * text and button label come from static fields, set through the static setters before the
 * activity starts, because onCreate reads them only once while building the views in code.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TextViewActivity extends Activity {
  static String text = "Some information text.";
  static String buttonText = "Close";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    LinearLayout layout = new LinearLayout(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(lp);

    ScrollView scroll = new ScrollView(this);
    // Zero height with weight 1 makes the scroll area fill whatever space the button leaves.
    LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1);
    scroll.setLayoutParams(slp);

    TextView textViewText = new TextView(this);
    textViewText.setText(text);
    scroll.addView(textViewText);

    Button btn = new Button(this);
    // The button keeps its content height and full width, so it stays below the scroll area at the
    // bottom.
    ViewGroup.LayoutParams blp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    btn.setLayoutParams(blp);
    btn.setText(buttonText);
    btn.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        {
          try {
            TextViewActivity.this.finish();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    layout.addView(scroll);
    layout.addView(btn);

    setContentView(layout);
  }

  public static String getText() {
    return text;
  }

  public static void setText(String text) {
    TextViewActivity.text = text;
  }

  public static String getButtonText() {
    return buttonText;
  }

  public static void setButtonText(String buttonText) {
    TextViewActivity.buttonText = buttonText;
  }

}
