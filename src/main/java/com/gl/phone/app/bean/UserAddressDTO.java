/*
 * Holds one address, both as an Intent extra between screens and as the request body of the
 * address calls. The contact fields can be set and read, while userId, merchantId, addressType and
 * belongObj have only setters, so callers fill them before sending but cannot read them back
 * through this class.
 */
package com.gl.phone.app.bean;

import java.io.Serializable;

/**
 * An address, also the request body of the address calls; isDefault 1 marks the default address.
 * Passed between activities in Intents.
 */
public class UserAddressDTO implements Serializable {
    /**
     * There is no setter, so an address built in code keeps a null id.
     */
    private String id;
    private String userId;
    private String merchantId;
    /**
     * Both ints are primitive and read 0 when never set.
     */
    private int addressType;
    private int belongObj;
    /**
     * Primitive, so an address that never sets it reads 0 and is therefore not the default.
     */
    private int isDefault;
    private String contactName;
    private String contactMobile;
    private String contactAddress;
    private String contactDetailAddress;

    public String getId() { return id; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setMerchantId(String merchantId) { this.merchantId = merchantId; }

    public void setAddressType(int addressType) { this.addressType = addressType; }

    public void setBelongObj(int belongObj) { this.belongObj = belongObj; }

    public int getIsDefault() { return isDefault; }

    public void setIsDefault(int isDefault) { this.isDefault = isDefault; }

    public String getContactName() { return contactName; }

    public void setContactName(String contactName) { this.contactName = contactName; }

    public String getContactMobile() { return contactMobile; }

    public void setContactMobile(String contactMobile) { this.contactMobile = contactMobile; }

    public String getContactAddress() { return contactAddress; }

    public void setContactAddress(String contactAddress) { this.contactAddress = contactAddress; }

    public String getContactDetailAddress() { return contactDetailAddress; }

    public void setContactDetailAddress(String contactDetailAddress) { this.contactDetailAddress = contactDetailAddress; }
}
