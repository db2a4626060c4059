package com.tms.android.lib.models;

import java.io.Serializable;
import java.util.List;

/**
 * A row that carries movements, such as an order.
 */
public interface Movable extends Serializable {

	List<RowMovement> getMovements();
}
