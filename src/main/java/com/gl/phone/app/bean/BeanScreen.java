package com.gl.phone.app.bean;

import java.util.List;

/**
 * The specs of the product list's screen filter, each with its option values.
 */
public class BeanScreen {
    private List<Data> data;

    public List<Data> getData() { return data; }

    public static class Data {
        private String specName;
        private List<String> optionList;

        public String getSpecName() { return specName; }

        public List<String> getOptionList() { return optionList; }
    }
}
