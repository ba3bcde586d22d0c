package cn.com.rallato.ii.net;

import android.content.Context;

import cn.com.rallato.ii.response.ProxyInfo;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * HTTP client of the app's servers. Type 0 posts protobuf bytes and reads the reply as bytes;
 * type 1 uploads files and reads the reply as text.
 */
public class PbClient {

	private final Context context;
	private final int type;
	private Object result;

	public PbClient(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public void execute(String url, PbRequestBody body) throws IOException {
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(body.getData()));
		send(post);
	}

	/**
	 * The reply of the last request: bytes for type 0, text for type 1.
	 */
	public Object getResult() {
		return result;
	}

	private void send(HttpUriRequest request) throws IOException {
		DefaultHttpClient client = HttpClientFactory.createHttpClient();
		ProxyInfo proxy = HttpClientFactory.getProxy(context);
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(proxy.getHost(), proxy.getPort()));
		}
		try {
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status != 200) {
				throw new IOException("HTTP " + status + " from " + request.getURI());
			}
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			result = type == 1 ? new String(data, "UTF-8") : data;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
