package app.download;

//下载进度监听
public interface DownloadListener2 {

}
