package com.tms.android.lib.models;

import java.io.Serializable;
import java.util.List;

/**
 * A row that carries orders, such as a movement.
 */
public interface Orderable extends Serializable {

	List<RowOrders> getOrders();
}
