/*
 * Lists the Android resource types id, string and layout as enum constants.
 */
package app.update.state;

/**
 * Android 资源类型
 */
public enum ResourceType {

    id,
    string,
    layout,
}
