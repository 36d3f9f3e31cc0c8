/*
 * Stand-in for PickerView's item interface (a picker library that no registry serves here): an
 * option that gives the text its wheel row shows.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
