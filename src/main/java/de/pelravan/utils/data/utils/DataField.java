package de.pelravan.utils.data.utils;

/**
 * One value of a DataSet. The value itself is kept in the DataMap it is set on.
 */
public class DataField<T> {
	public void setValue(DataMap map, T value) {
		map.values.put(this, value);
	}
	
	/**
	 * Returns null if the value was never set on the map.
	 */
	@SuppressWarnings("unchecked")
	public T getValue(DataMap map) {
		return (T) map.values.get(this);
	}
}
