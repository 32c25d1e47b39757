/*
 * Holds weather and air-quality display values, mostly as text, with PM2.5 as an integer.
 */
package com.jalralor.xiaoqu.entity;

public class CardWeatherInfo {
	public int pm25;

	public String background;

	public String weather;
	
	public String wind;
	
	public String icon;

	public String airQuality;

	public String temperature;

	public String lastUpdateTime;

	public String primaryPollutant;
}
