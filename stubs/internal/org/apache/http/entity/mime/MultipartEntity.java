// Stand-in for the repackaged httpmime copy the app was built with; it hands on to httpmime 4.5.14.
package internal.org.apache.http.entity.mime;

@SuppressWarnings("deprecation")
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	public MultipartEntity(HttpMultipartMode mode) {
		super(mode.mode);
	}
}
