/*
 * Nested public fields give the name plus geometry.location.lat and lng; geometry stays null until
 * it is assigned.
 */
package com.quareVel;

/**
 * A named place with its coordinates, as sent in a location chat message.
 */
public class Place {

	public String name;
	public Geometry geometry;

	public static class Geometry {
		public Location location;
	}

	public static class Location {
		public double lat;
		public double lng;
	}
}
