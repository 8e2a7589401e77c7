/*
 * Edits the flight model modifier held in Shared.fwLabModelModifier through a form of text fields.
 * onCreate fills the fields from that shared object. Reset refills them from a new ModelModifier
 * without touching the shared one, Apply copies each field back into the shared object and closes,
 * and Cancel closes with no change. Values travel as text into the form and as parsed floats out
 * of it, one field at a time.
 */
package com.jaltalin.fw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltalin.fw.game.Shared;
import com.jaltalin.fw.physic.aircraft.ModelModifier;

public class ModelModifierActivity extends Activity {

  /**
   * Copies each value of mm into its field as text through string concatenation; only the form
   * changes, so showing defaults leaves the shared modifier as it was until Apply.
   */
  void read(ModelModifier mm) {

    ((EditText) findViewById(R.id.editTextWingAreaFactor)).setText("" + mm.getWingAreaFactor());
    ((EditText) findViewById(R.id.editTextAileronFactor)).setText("" + mm.getAileronFactor());
    ((EditText) findViewById(R.id.editTextHorizontalStabAreaFactor))
        .setText("" + mm.getHorizontalStabAreaFactor());
    ((EditText) findViewById(R.id.editTextElevatorFactor)).setText("" + mm.getElevatorFactor());
    ((EditText) findViewById(R.id.editTextVerticalStabAreaFactor))
        .setText("" + mm.getVerticalStabAreaFactor());
    ((EditText) findViewById(R.id.editTextRudderFactor)).setText("" + mm.getRudderFactor());

    ((EditText) findViewById(R.id.editTextMassFactor)).setText("" + mm.getMassFactor());
    ((EditText) findViewById(R.id.editTextMassOffset)).setText("" + mm.getMassOffset());
    ((EditText) findViewById(R.id.editTextThrustFactor)).setText("" + mm.getThrustFactor());

    ((EditText) findViewById(R.id.editTextPilotPositionX)).setText("" + mm.getPilotPositionX());
    ((EditText) findViewById(R.id.editTextPilotPositionY)).setText("" + mm.getPilotPositionY());
    ((EditText) findViewById(R.id.editTextPilotPositionZ)).setText("" + mm.getPilotPositionZ());
  }

  /**
   * Parses each field as a float after trimming and sets it on the shared modifier. Each field has
   * its own try block, so a field that fails to parse, such as an empty one or "1,2", is logged
   * and keeps its old value while the other fields still apply.
   */
  void write() {
    try {
      String s = ((EditText) findViewById(R.id.editTextWingAreaFactor)).getText().toString();
      Shared.fwLabModelModifier.setWingAreaFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextAileronFactor)).getText().toString();
      Shared.fwLabModelModifier.setAileronFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextHorizontalStabAreaFactor)).getText()
          .toString();
      Shared.fwLabModelModifier.setHorizontalStabAreaFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextElevatorFactor)).getText().toString();
      Shared.fwLabModelModifier.setElevatorFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextVerticalStabAreaFactor)).getText().toString();
      Shared.fwLabModelModifier.setVerticalStabAreaFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextRudderFactor)).getText().toString();
      Shared.fwLabModelModifier.setRudderFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextMassFactor)).getText().toString();
      Shared.fwLabModelModifier.setMassFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextMassOffset)).getText().toString();
      Shared.fwLabModelModifier.setMassOffset(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextThrustFactor)).getText().toString();
      Shared.fwLabModelModifier.setThrustFactor(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The three pilot position axes are set separately, so one axis can fail to parse while the
    // others are applied.
    try {
      String s = ((EditText) findViewById(R.id.editTextPilotPositionX)).getText().toString();
      Shared.fwLabModelModifier.setPilotPositionX(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextPilotPositionY)).getText().toString();
      Shared.fwLabModelModifier.setPilotPositionY(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      String s = ((EditText) findViewById(R.id.editTextPilotPositionZ)).getText().toString();
      Shared.fwLabModelModifier.setPilotPositionZ(Float.parseFloat(s.trim()));
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.model_modifier_layout);

    // The info text is set in code on every start, replacing whatever the layout gives this view.
    TextView t = (TextView) findViewById(R.id.editTextModelModifierInfo);
    String s = "Currently the FwLab use the same model as the stock P51 D.\n";
    s += "Tune the model by changing flight model modifier factors and offsets.\n";
    s += "Large changes will make the model unstable, so use small incremented changes.";
    t.setText(s);

    // Must follow setContentView, because read looks up its fields in that layout.
    read(Shared.fwLabModelModifier);

    Button buttonCancel = (Button) findViewById(R.id.buttonSettingsCancel);
    buttonCancel.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        {
          try {
            // Leaves Shared.fwLabModelModifier untouched, so any edits in the fields are dropped.
            ModelModifierActivity.this.finish();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    Button buttonReset = (Button) findViewById(R.id.buttonSettingsReset);
    buttonReset.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        {
          try {
            // Shows the values a fresh ModelModifier starts with; they reach the shared modifier
            // only if Apply is pressed afterwards.
            read(new ModelModifier());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });

    Button buttonApply = (Button) findViewById(R.id.buttonSettingsApply);
    buttonApply.setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        {
          try {
            // write catches its own parse errors, so the activity closes even when some fields
            // were not applied.
            write();
            ModelModifierActivity.this.finish();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    });
  }
}
