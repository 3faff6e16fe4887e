package com.gl.phone.app.bean;

/**
 * Request body of registering a user; the password is MD5'd.
 */
public class UserMemberDTO {
    private String telephone;
    private String password;
    private String flag3;

    public void setTelephone(String telephone) { this.telephone = telephone; }

    public void setPassword(String password) { this.password = password; }

    public void setFlag3(String flag3) { this.flag3 = flag3; }
}
