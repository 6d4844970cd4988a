/*
 * Carries one shared-device record as plain fields with matching getters and setters, and holds no
 * logic of its own. Values are only stored and returned; nothing here parses the rule strings or
 * checks that typeCode and typeName belong together.
 */
package com.melrirex.superApp.user.bean.response;

public class GetDeviceShareResponse {

    /**
     * Stored exactly as given; this class reads no format into it, and neither does its Wi-Fi
     * counterpart.
     */
    private String bluetoothRules;
    /**
     * A primitive long, so an unset value reads as 0 rather than null, and 0 can't be told apart
     * from a missing value; this class fixes no unit for it.
     */
    private long createTime;
    private String fromUserName;
    /**
     * Like status, a primitive int that defaults to 0 when never set.
     */
    private int id;
    private String imgUrl;
    private String label;
    private String netMethod;
    private String sn;
    private int status;
    private String typeCode;
    private String typeName;
    private String wifiRules;

    public String getBluetoothRules() {
        return bluetoothRules;
    }


    public long getCreateTime() {
        return createTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public int getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getNetMethod() {
        return netMethod;
    }

    public String getSn() {
        return sn;
    }

    public int getStatus() {
        return status;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getWifiRules() {
        return wifiRules;
    }

    public void setBluetoothRules(String bluetoothRules) {
        this.bluetoothRules = bluetoothRules;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNetMethod(String netMethod) {
        this.netMethod = netMethod;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setWifiRules(String wifiRules) {
        this.wifiRules = wifiRules;
    }
}
