/*
 * Maps one tire's state to display values and applies them to optional views. A shared priority
 * (greyed, then alarm or sensor error, then any non-zero status) decides the colour used by both
 * the pressure text and the tire view, and a similar order picks the issue icon. Every setter
 * skips views passed as null, so callers may pass only the views they have.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import eu.ralvara.app.R;
import eu.ralvara.common.model.Tire;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Tire helper: pressure text, tire colour and issue icon of one tire, shared by the tire view,
 * the spare tires and the tire detail dialog.
 */
public class TPMSViewHelper {

   /**
    * Pressure with one decimal ("-:-" when the sensor has an error or no valid value), value and
    * label in the tire's colour.
    */
   public static void setTPMSPressureText(Context context, TextView valueView, TextView labelView, Tire tire, boolean greyed, boolean unused) {
      // A pressure of Double.MAX_VALUE is treated like a missing one; such a tire still gets its
      // state colour, and only the text becomes "-:-".
      boolean pressureInvalid = tire.hasSensorError() || tire.getPressure() == null || tire.getPressure() == Double.MAX_VALUE;
      DecimalFormat decimalFormat = new DecimalFormat("0.0");
      // HALF_UP rounds ties away from zero: 8.25 prints as "8.3", whereas the default HALF_EVEN
      // would give "8.2".
      decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
      int color = ContextCompat.getColor(context, getTireColor(tire, greyed));
      if (valueView != null) {
         valueView.setText(pressureInvalid ? "-:-" : decimalFormat.format(tire.getPressure()));
         valueView.setTextColor(color);
      }
      if (labelView != null) {
         labelView.setTextColor(color);
      }
   }

   /**
    * Colours the tire by its state.
    */
   public static void setTPMSImageView(Context context, View tireView, Tire tire, boolean greyed, boolean unused) {
      if (tireView != null) {
         tireView.setBackgroundColor(ContextCompat.getColor(context, getTireColor(tire, greyed)));
      }
   }

   /**
    * One icon in priority order: sensor error, alarm, low battery, warning. Without an issue (or
    * greyed) the view is INVISIBLE and keeps its space.
    */
   public static void setTPMSIssueView(Context context, ImageView imageView, Tire tire, boolean greyed, boolean unused) {
      if (imageView == null) {
         return;
      }
      // No resource id is zero, so zero marks "no icon" here.
      int image = 0;
      if (!greyed) {
         if (tire.hasSensorError()) {
            image = R.drawable.ic_tire_sensor_err;
         } else if (tire.getStatus() == 2) {
            image = R.drawable.ic_alert_round;
         } else if (tire.hasBatteryAlert()) {
            image = R.drawable.ic_tire_warn_batt;
         } else if (tire.getStatus() != 0) {
            image = R.drawable.ic_tire_service;
         }
      }
      if (image != 0) {
         imageView.setImageResource(image);
         imageView.setVisibility(View.VISIBLE);
      } else {
         imageView.setVisibility(View.INVISIBLE);
      }
   }

   /**
    * Grey for old data, red for an alarm (status 2) or a sensor error, orange for any other
    * status but 0.
    */
   private static int getTireColor(Tire tire, boolean greyed) {
      // Greyed wins over every other state, so stale data never shows as critical and, above,
      // never gets an icon.
      if (greyed) {
         return R.color.tire_nodata;
      } else if (tire.getStatus() == 2 || tire.hasSensorError()) {
         return R.color.tire_critical;
      } else if (tire.getStatus() != 0) {
         return R.color.tire_warning;
      }
      return R.color.tire_normal;
   }
}
