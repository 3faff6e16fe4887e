// Stand-in for IPickerViewData of the Android-PickerView library: an option that names itself in the picker.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
