package com.tms.android.lib.models;

import java.io.Serializable;

/**
 * An address that can be geocoded and shown on a map. Coordinates are kept as text, as they
 * arrive from the service.
 */
public interface Geocodable extends Serializable {

	String getAddr1();

	String getAddr2();

	String getCity();

	String getState();

	String getZip();

	String getLatitude();

	String getLongitude();

	void setLatitude(String latitude);

	void setLongitude(String longitude);

	/**
	 * Text shown on the map pin.
	 */
	String getLabel();

	void setLabel(String label);
}
