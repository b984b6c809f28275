package nl.galrelor.mapclustering;

/**
 * Spherical-Mercator scaling in degree units, so OSMCluster's cluster size (the width of a map
 * tile in degrees at its zoom level) divides both axes into cells of about one tile.
 */
public class OSMClusterSphericalMercator {

	/**
	 * Mercator x is linear in longitude, so degrees are returned unchanged.
	 */
	public static double scaleLongitude(double lng) {
		return lng;
	}

	/**
	 * Mercator y = ln(tan(pi/4 + lat/2)), given back in degrees: 0 at the equator, growing
	 * faster towards the poles as tiles do.
	 */
	public static double scaleLatitude(double lat) {
		double latRad = Math.toRadians(lat);
		// For example 45 degrees gives ln(tan 67.5°) = ln 2.414 = 0.881 rad, about 50.5.
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + latRad / 2)));
	}
}
