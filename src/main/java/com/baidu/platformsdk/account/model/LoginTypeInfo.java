package com.baidu.platformsdk.account.model;

/** One login channel of the chooser: the names of its label string and its icon, and its type id. */
public class LoginTypeInfo {

    private final String textName;
    private final String iconName;
    private final int typeId;

    public LoginTypeInfo(String textName, String iconName, int typeId) {
        this.textName = textName;
        this.iconName = iconName;
        this.typeId = typeId;
    }

    public String getTextName() {
        return textName;
    }

    public String getIconName() {
        return iconName;
    }

    public int getTypeId() {
        return typeId;
    }
}
