package app.download;

/**
 * Progress of a ZipExtractor; called on the extractor's thread.
 */
public interface ExtractListener {
	void onProgress(int finished, int total);

	void onComplete();

	void onError(Exception e);

	/**
	 * Neither a stream nor an existing zip file was given; no other callback follows.
	 */
	void onNoInput();// 没有可解压的输入
}
