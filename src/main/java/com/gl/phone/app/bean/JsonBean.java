package com.gl.phone.app.bean;

import java.util.List;

/**
 * A province of assets/province.json with its cities and their areas.
 */
public class JsonBean {
    private String name;
    private List<CityList> cityList;

    public String getPickerViewText() { return name; }

    public List<CityList> getCityList() { return cityList; }

    /**
     * The picker shows the province by its text.
     */
    @Override
    public String toString() { return name; }

    public static class CityList {
        private String name;
        private List<String> area;

        public String getName() { return name; }

        public List<String> getArea() { return area; }
    }
}
