package app.download;

//Apk封装进度监听
public interface PackagingProgressListener {
}
