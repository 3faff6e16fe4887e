/*
 * One class serves both directions. Request fields can only be set and answer fields only read, so
 * an object is filled before sending and a parsed one is read afterwards. User adds setters for
 * nickname, gender, birthday and flag2, so those profile values can be changed on an existing
 * object.
 */
package com.gl.phone.app.bean;

/**
 * Login request (userName, code, type, registeredId, equipmentType) and the login/register answer: data is
 * the token, user the signed-in user. Also cached as JSON in SharedPreferences.
 */
public class BeanLogin {
    private int status;
    private String message;
    /**
     * Despite its generic name, this is the token string.
     */
    private String data;
    private User user;
    private String userName;
    private String code;
    private String type;
    private String registeredId;
    /**
     * Primitive int, so it stays 0 unless setEquipmentType is called.
     */
    private int equipmentType;

    public int getStatus() { return status; }

    public String getMessage() { return message; }

    public String getData() { return data; }

    public User getUser() { return user; }

    public void setUserName(String userName) { this.userName = userName; }

    public void setCode(String code) { this.code = code; }

    public void setType(String type) { this.type = type; }

    public void setRegisteredId(String registeredId) { this.registeredId = registeredId; }

    public void setEquipmentType(int equipmentType) { this.equipmentType = equipmentType; }

    /**
     * gender: "0" male, "1" female, "3" secret; birthday in epoch milliseconds; flag2 the avatar URL.
     */
    public static class User {
        private String id;
        private String username;
        private String nickname;
        private String telephone;
        /**
         * A String code, not a number, so compare it with "0", "1" or "3" using equals.
         */
        private String gender;
        /**
         * Reads 0 when absent, which as a date is the epoch itself.
         */
        private long birthday;
        private String flag2;

        public String getId() { return id; }

        public String getUsername() { return username; }

        public String getNickname() { return nickname; }

        /**
         * Only nickname, gender, birthday and flag2 have setters; id, username and telephone stay
         * as parsed.
         */
        public void setNickname(String nickname) { this.nickname = nickname; }

        public String getTelephone() { return telephone; }

        public String getGender() { return gender; }

        public void setGender(String gender) { this.gender = gender; }

        public long getBirthday() { return birthday; }

        public void setBirthday(long birthday) { this.birthday = birthday; }

        public String getFlag2() { return flag2; }

        public void setFlag2(String flag2) { this.flag2 = flag2; }
    }
}
