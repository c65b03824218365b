// Stand-in for the repackaged httpmime copy the app was built with; it hands on to httpmime 4.5.14.
package internal.org.apache.http.entity.mime;

public enum HttpMultipartMode {
	BROWSER_COMPATIBLE(org.apache.http.entity.mime.HttpMultipartMode.BROWSER_COMPATIBLE);

	final org.apache.http.entity.mime.HttpMultipartMode mode;

	HttpMultipartMode(org.apache.http.entity.mime.HttpMultipartMode mode) {
		this.mode = mode;
	}
}
