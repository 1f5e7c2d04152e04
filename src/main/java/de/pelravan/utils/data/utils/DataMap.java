package de.pelravan.utils.data.utils;

import java.util.HashMap;

/**
 * Holds the values of one device, each under its DataField. Switching the data set keeps the
 * values already set.
 */
public class DataMap {
	private DataSet dataSet;
	HashMap<DataField<?>, Object> values = new HashMap<DataField<?>, Object>();
	
	public DataMap(DataSet dataSet) {
		this.dataSet = dataSet;
	}
	
	public void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}
}
