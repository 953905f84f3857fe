/*
 * Relays GestureDetector callbacks to every GestureLView.GestureListener in the view's listeners
 * collection, combining their boolean results. Flings get extra classification. One that fails the
 * angle check reaches no listener and returns false. One that passes it, with enough horizontal
 * distance and speed, becomes a swipe left or right. Any other fling, or one whose check throws,
 * goes to every listener's onPull.
 */
package cool.writeon.lovely.ui.widget;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cool.writeon.lovely.image.GeometryUtils;
import cool.writeon.lovely.image.Logger;
import cool.writeon.lovely.image.Utils;

import java.util.Iterator;

class LGestureListener extends GestureDetector.SimpleOnGestureListener {
   /**
    * Supplies both the listener collection and the width used to split flings by starting half.
    */
   final LGestureView view;

   LGestureListener(LGestureView view) {
      this.view = view;
   }

   @Override
   public boolean onDoubleTap(MotionEvent e) {
      boolean handled = false;
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         boolean result = ((LGestureView.GestureListener)iterator.next()).onCancel(e);
         handled = result || handled;
      }

      return false;
   }

   @Override
   public boolean onDoubleTapEvent(MotionEvent e) {
      boolean handled = false;
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         boolean result = ((LGestureView.GestureListener)iterator.next()).onDoubleTap(e);
         if(result || handled) {
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      boolean handled = false;
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         boolean result = ((LGestureView.GestureListener)iterator.next()).onSingleTap(e);
         if(result || handled) {
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      boolean handled = false;

      try {
         // The angle's convention comes from GeometryUtils.calculateAngle; only its absolute value
         // is compared below.
         double angle = GeometryUtils.calculateAngle(new PointF(e1.getX(), e1.getY()), new PointF(e2.getX(), e2.getY()));
         // Only mostly horizontal flings away from the starting half of the view count as swipes
         if(e1.getX() <= (float)(this.view.getWidth() / 2) && Math.abs(angle) > 45.0D || Math.abs(angle) < 135.0D && e1.getX() >= (float)(this.view.getWidth() / 2)) {
            // A fling starting exactly at the midpoint is always rejected: an angle above 45 fails
            // the first test, and any other fails the second.
            return false;
         }

         float deltaX = e2.getX() - e1.getX();
         // Thresholds: more than 4 dp of horizontal travel and more than 200 px/s of horizontal
         // velocity. Since the distance must be nonzero, one of the two swipe branches below
         // always returns.
         if(Math.abs(deltaX) > Utils.dpToPx(this.view.getContext(), 4.0F) && Math.abs(velocityX) > 200.0F) {
            if(deltaX > 0.0F) {
               boolean swiped = false;
               Iterator iterator = this.view.listeners.iterator();

               while(iterator.hasNext()) {
                  boolean result = ((LGestureView.GestureListener)iterator.next()).onSwipeRight(e1, e2);
                  // The listener call sits left of the OR, so every listener is notified even
                  // after one has returned true.
                  swiped = result || swiped;
               }

               Logger.info("LGestureView", "LGestureView gesture onSwipeRight");
               // Returns straight away, so a recognised swipe never also reaches onPull.
               return swiped;
            }

            if(deltaX < 0.0F) {
               boolean swiped = false;
               Iterator iterator = this.view.listeners.iterator();

               while(iterator.hasNext()) {
                  boolean result = ((LGestureView.GestureListener)iterator.next()).onSwipeLeft(e1, e2);
                  swiped = result || swiped;
               }

               Logger.info("LGestureView", "LGestureView gesture onSwipeLeft");
               return swiped;
            }
         }
      } catch (Exception e) {
         // An exception here is printed and does not abort the gesture; control falls through to
         // the pull fan-out.
         e.printStackTrace();
      }

      // Reached when the angle is accepted but the distance or velocity threshold fails, or after
      // an exception.
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         LGestureView.GestureListener listener = (LGestureView.GestureListener)iterator.next();
         boolean result = listener.onPull(e1, e2, velocityX, velocityY);
         handled = result || handled;
      }

      // Reports the fling as consumed once pull listeners have run, whatever they returned.
      return true;
   }

   @Override
   public void onLongPress(MotionEvent e) {
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         ((LGestureView.GestureListener)iterator.next()).onPress(e);
      }

   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      boolean handled = false;
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         // Each listener receives the detector's distances unchanged; the result is true if any
         // listener returned true.
         boolean result = ((LGestureView.GestureListener)iterator.next()).onScroll(e1, e2, distanceX, distanceY);
         if(result || handled) {
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public void onShowPress(MotionEvent e) {
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         ((LGestureView.GestureListener)iterator.next()).onRelease(e);
      }

   }

   @Override
   public boolean onSingleTapConfirmed(MotionEvent e) {
      boolean handled = false;
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         LGestureView.GestureListener listener = (LGestureView.GestureListener)iterator.next();
         // GestureDetector calls this only after ruling out a double tap, so it arrives later than
         // onSingleTapUp.
         boolean result = listener.onSingleTapConfirmed(e);
         if(result || handled) {
            handled = true;
         }
      }

      return handled;
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      boolean handled = false;
      Iterator iterator = this.view.listeners.iterator();

      while(iterator.hasNext()) {
         boolean result = ((LGestureView.GestureListener)iterator.next()).onLongPress(e);
         if(result || handled) {
            handled = true;
         }
      }

      return handled;
   }
}
