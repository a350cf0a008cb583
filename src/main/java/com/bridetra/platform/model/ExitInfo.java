package com.bridetra.platform.model;

/**
 * @ClassName: ExitInfo
 * @Description: 关闭SDK后返回的登录信息 实体
 */
public class ExitInfo extends BaseModel {
}
