// Stand-in for the repackaged httpmime copy the app was built with; it hands on to httpmime 4.5.14.
package internal.org.apache.http.entity.mime.content;

import java.io.File;

@SuppressWarnings("deprecation")
public class FileBody extends org.apache.http.entity.mime.content.FileBody {

	public FileBody(File file, String mimeType) {
		super(file, mimeType);
	}
}
