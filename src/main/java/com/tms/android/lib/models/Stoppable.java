package com.tms.android.lib.models;

import java.io.Serializable;
import java.util.List;

/**
 * A row that carries stops, such as a movement, an order or a carrier offer.
 */
public interface Stoppable extends Serializable {

	List<RowStop> getStops();
}
