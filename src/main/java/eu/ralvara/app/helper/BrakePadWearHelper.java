/*
 * Maps a BrakePadWear reading onto two image views: a wheel-end image whose drawable level follows
 * the remaining pad thickness, and an issue icon. It also offers predicates for sensor, saddle and
 * service state. Communication state comes from the hub timestamp, the initial-op flag and bits 1
 * to 3 (mask 14) of the hub app state; the same test appears in both view methods and, inverted,
 * in isBrakeDetailEnabled.
 */
package eu.ralvara.app.helper;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import eu.ralvara.app.R;
import eu.ralvara.common.model.BrakePadWear;

import java.util.Date;

/**
 * Brake Pad Wear helper
 */

public class BrakePadWearHelper {

   public static void setBrakeImageView(Context context, ImageView imageView, BrakePadWear bbv, Date lastConrrolTimestamp) {
      Drawable image;
      BrakePadWear.MobilityState applicationState = bbv.getStatusMovement();
      BrakePadWear.ClearanceState mechanicalState = bbv.getStatusLS();
      BrakePadWear.SensorState sensorState = bbv.getStatus();
      Integer value = bbv.getThicknessRemaining();
      // Outdated means no hub timestamp, a hub timestamp 30 minutes or more older than
      // lastConrrolTimestamp, or a communication error; lastConrrolTimestamp must not be null when
      // a hub timestamp is present.
      boolean isOutdated = bbv.getHubTimestamp() == null || (lastConrrolTimestamp.getTime() - bbv.getHubTimestamp().getTime()) >= (1000 * 60 * 30) || // 30 minutes
         bbv.getHubInitialOp() || (bbv.getHubAppState() & 14) != 0;
      // Same test without the age check, so stale but reachable data is greyed out yet still gets
      // a level.
      boolean commError = bbv.getHubTimestamp() == null || bbv.getHubInitialOp() || (bbv.getHubAppState() & 14) != 0;
      // A clearance problem selects the error image even during a communication error; a mobility
      // problem counts only without one.
      if ((!commError &&
         applicationState != BrakePadWear.MobilityState.ok) ||
         mechanicalState != BrakePadWear.ClearanceState.ok) {
         image = context.getResources().getDrawable(R.drawable.trailer_bbv_layerlist_serr);
      } else {
         image = context.getResources().getDrawable(R.drawable.trailer_bbv_layerlist_sok);
      }

      if (isOutdated || isSensorError(bbv) || value == null) {
         // mutate() keeps the grey tint from changing other drawables loaded from the same
         // resource.
         image.mutate().setColorFilter(context.getResources().getColor(R.color.brake_wheelend_grey), PorterDuff.Mode.SRC_IN);
      }

      imageView.setImageDrawable(image);

      int imageLevel = 0;
      if (!commError && value != null && !isSensorError(bbv)) {
         if (sensorState == BrakePadWear.SensorState.wornOut || value == 0) {
            imageLevel = 1;
         } else {
            // Level is thickness in tens, rounded up: 35 gives 4, 40 gives 4, 41 gives 5. Level 0
            // is kept for no usable reading.
            imageLevel = (int) Math.ceil(value / (double) 10);
         }
      }
      imageView.setImageLevel(imageLevel);
   }

   public static void setBrakeIssueView(Context context, ImageView imageView, BrakePadWear bbv, Date lastConrrolTimestamp) {
      Drawable image = null;

      boolean isOutdated = bbv.getHubTimestamp() == null || (lastConrrolTimestamp.getTime() - bbv.getHubTimestamp().getTime()) >= (1000 * 60 * 30) || // 30 minutes
         bbv.getHubInitialOp() || (bbv.getHubAppState() & 14) != 0;
      boolean commError = bbv.getHubTimestamp() == null || bbv.getHubInitialOp() || (bbv.getHubAppState() & 14) != 0;

      // Priority order: sensor error, worn out (blinking), ten or less remaining, service request;
      // a communication error leaves image null and the view invisible.
      if (!commError) {
         if (isSensorError(bbv)) {
            image = context.getResources().getDrawable(R.drawable.ic_bbv_sensor_err);
         } else if (bbv.getStatus() == BrakePadWear.SensorState.wornOut) {
            image = context.getResources().getDrawable(R.drawable.ic_bbv_alert_blink);
            if (image instanceof AnimationDrawable) {
               ((AnimationDrawable) image).start();
            }
         } else if (isBrakepadRemainingAlert(bbv)) {
            image = context.getResources().getDrawable(R.drawable.ic_alert_round);
         } else if (isServiceRequested(bbv)) {
            image = context.getResources().getDrawable(R.drawable.ic_bbv_service);
         }
      }

      if (image != null) {
         imageView.setImageDrawable(image);
         imageView.setVisibility(View.VISIBLE);
      } else {
         imageView.setVisibility(View.INVISIBLE);
      }
   }

   public static boolean isSensorNotConnected(BrakePadWear bbv) {
      return bbv.getStatus() == BrakePadWear.SensorState.notConnected;
   }

   public static boolean isSensorError(BrakePadWear bbv) {
      BrakePadWear.SensorState sensorState = bbv.getStatus();
      // Worn out counts as a valid reading, not as a sensor error.
      return sensorState != BrakePadWear.SensorState.noError && sensorState != BrakePadWear.SensorState.wornOut;
   }

   public static boolean hasSaddleError(BrakePadWear bbv) {
      return bbv.getStatusMovement() != BrakePadWear.MobilityState.ok || bbv.getStatusLS() != BrakePadWear.ClearanceState.ok;
   }

   public static boolean isServiceRequested(BrakePadWear bbv) {
      BrakePadWear.SensorState sensorState = bbv.getStatus();

      Integer value = bbv.getThicknessRemaining();
      // Service is requested when worn out, on a saddle error, or when thickness is unknown or at
      // most 40; 41 needs no service, null does.
      return sensorState == BrakePadWear.SensorState.wornOut || hasSaddleError(bbv) || (value == null || value <= 40);
   }

   public static boolean isBrakepadRemainingAlert(BrakePadWear bbv) {
      Integer value = (bbv.getThicknessRemaining());
      // Null thickness gives no alert here, unlike isServiceRequested.
      return value != null && value <= 10;
   }

   public static boolean hasProblems(BrakePadWear bbv) {
      return isSensorError(bbv) || isServiceRequested(bbv);
   }

   public static boolean isBrakeDetailEnabled(BrakePadWear bbv) {
      // Exact inverse of the commError test used by the view methods.
      return bbv.getHubTimestamp() != null &&
         !bbv.getHubInitialOp() &&
         (bbv.getHubAppState() & 14) == 0;
   }

}
