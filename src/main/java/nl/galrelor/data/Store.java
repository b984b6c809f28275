/*
 * Holds one store location read from a JSON object with short keys: ids, address parts and
 * coordinates, plus a distance that stays -1 until setDistance supplies one.
 */
package nl.galrelor.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Store implements Serializable
{
	private static final long serialVersionUID = 1L;

	private int id;
	private int retailerId;
	private String address;
	private String zipcode;
	private String city;
	private String province;
	private int distance;
	private double lat;
	private double lng;

	/**
	 * Fields are read in order. On a missing or mistyped key the exception is printed and the
	 * object is still built, with that field and every later one left at its Java default, so a
	 * failure before distance leaves it at 0 rather than -1.
	 */
	public Store(JSONObject json)
	{
		try
		{
			this.id = json.getInt("i");
			this.retailerId = json.getInt("ri");
			this.address = json.getString("a");
			this.zipcode = json.getString("z");
			this.city = json.getString("c");
			this.province = json.getString("p");
			this.distance = -1;

			this.lat = json.getDouble("ga");
			this.lng = json.getDouble("gn");

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void setDistance(int dist)
	{
		this.distance = dist;
	}

	public int getId()
	{
		return id;
	}

	public int getRetailerId()
	{
		return retailerId;
	}

	public String getAddress()
	{
		return address;
	}

	public String getZipcode()
	{
		return zipcode;
	}

	public String getCity()
	{
		return city;
	}

	public String getProvince()
	{
		return province;
	}

	public int getDistance()
	{
		return distance;
	}

	public double getLat()
	{
		return lat;
	}

	public double getLng()
	{
		return lng;
	}
}
