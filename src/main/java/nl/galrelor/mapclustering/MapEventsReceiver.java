package nl.galrelor.mapclustering;

/**
 * MapEventsReceiver listens to events displatched by MapEventsOverlay.
 * @see MapEventsOverlay
 */
public interface MapEventsReceiver {

        /**
         * Called upon a the recognition for a single tap up. It MUST take very little time.
         */
        boolean singleTapUpHelper();
        
        /**
         * Called upon a the recognition for a long press. It MUST take very little time.
         */
        boolean longPressHelper();

}
