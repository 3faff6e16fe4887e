/*
 * A serializable holder of paging and filter values. The constructor sets only the page number and
 * page size, which leaves isValid, type and title null.
 */
package com.gl.phone.app.bean;

import java.io.Serializable;

public class ModuleParamDTO implements Serializable {
    private Integer pageNum;
    private Integer pageSize;
    private Integer isValid;
    private Integer type;
    private String title;

    public ModuleParamDTO(Integer pageNum, Integer pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
