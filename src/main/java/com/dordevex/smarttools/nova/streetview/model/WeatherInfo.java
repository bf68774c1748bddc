/*
 * Plain holder for one weather reading plus the first forecast day's low and high, filled field by
 * field from a parsed JSON response.
 */
package com.dordevex.smarttools.nova.streetview.model;

public class WeatherInfo {
	public int windSpeed;
	public int visibility;
	public int currTemp;
	public int humidity;
	public double pressure;
	public int rising;
	public String sunRise;
	public String sunSet;
	public String precipitation;
	public int lowTemp;
	public int highTemp;
	public int windChill;
	public int windDir;
	public long pubDate;

}
