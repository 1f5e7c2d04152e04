package de.pelravan.utils.data.utils;

/**
 * Kind of data a DataMap holds. Subclasses name their fields as static DataField members.
 */
public class DataSet {
}
