/*
 * Passes single taps and long presses on the map to a MapEventsReceiver and returns its answer as
 * whether the event was handled; it draws nothing.
 */
package nl.galrelor.mapclustering;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Gets touch events on the MapView, and call its receiver for processing.
 */
public class MapEventsOverlay extends Overlay {
    
    private Context context;
    private MapEventsReceiver mReceiver;

    public MapEventsOverlay(Context ctx, int LongpressDuration, int LongpressDurationWithoutDialog, MapEventsReceiver receiver) {
        super(ctx);
        context = ctx;
        mReceiver = receiver;
    }

    @Override protected void draw(Canvas canvas, MapView mapView, boolean shadow) {}

    /**
     * The motion event and map view are not passed on, so the receiver cannot tell where the tap
     * landed.
     */
    @Override public boolean onSingleTapUp(MotionEvent e, MapView mapView) {
    	return mReceiver.singleTapUpHelper();
    }

    @Override public boolean onLongPress(MotionEvent e, MapView mapView) {
    		return mReceiver.longPressHelper();
    }
}
