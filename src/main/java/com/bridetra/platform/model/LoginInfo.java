package com.bridetra.platform.model;

/**
 * @ClassName: LoginInfo
 * @Description: SDK登录成功后返回的用户的登录信息 实体
 */

public class LoginInfo extends BaseModel {
}
