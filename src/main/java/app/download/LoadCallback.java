/*
 * Empty type that StreamLoader takes as its listener and casts to HttpLoadCallback before calling
 * it.
 */
package app.download;

public interface LoadCallback {// 加载结果回调的标记接口

}
