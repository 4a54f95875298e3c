/*
 * Sends form-encoded POST requests over HTTPS and returns the response body after URL-decoding it.
 * httpsPost builds the body from the map, opens the connection with a fresh TLS context, sets
 * timeouts and headers, writes the body, reads the whole reply, then decodes it with the caller's
 * charset name. Failures leave as their original exception type through sneakyThrow. The finally
 * block closes both streams and disconnects.
 */
package brivaza.androidAM.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;

public final class HttpsClient {

	/**
	 * Each call overwrites this field and disconnects it at the end, so calls on one instance must
	 * not overlap.
	 */
	private HttpsURLConnection connection = null;

    /**
     * 请求https服务，返回一个String值
     *
     * @return String
     */
    public final String httpsPost(String url, Map p, String encode) {
        String result = null;
        StringBuffer params = new StringBuffer();

        OutputStream out = null;
        InputStream in = null;
        try {
            // With a null or empty map the body is empty and Content-Length is 0.
            if(p==null|| p.isEmpty()){

            }else{
                Iterator iter = p.entrySet().iterator();
                while (iter.hasNext()) {
					/*遍历hash */
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();

					/*构造请求参数*/
                    params.append(key).append('=');
                    // Keys go in as they are, and values are encoded with the given charset, so
                    // with UTF-8 the pair a and "x y" becomes a=x+y&.
                    params.append(URLEncoder.encode(val, encode));
                    params.append('&');
                }

                // Drops the trailing ampersand, so a=1&b=2& becomes a=1&b=2.
                params.deleteCharAt(params.length() - 1);
            }

            URL cons = new URL(url);
            connection = (HttpsURLConnection) cons.openConnection();
            if (connection instanceof HttpsURLConnection) {
                // 使用系统默认的证书校验
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // A null trust-manager argument makes the context use the platform's default
                // certificate checks, and the empty key-manager array offers no client
                // certificate.
                sslContext.init(new KeyManager[0], null,
                        new SecureRandom());
                connection.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            // 设置连接超时和 读取超时 时间
            connection.setConnectTimeout(60 * 1000);
            connection.setReadTimeout(60 * 1000);

            // 设置以post方极提交数据
            connection.setRequestMethod("POST");

            connection.setDoInput(true);
            // 设置使用输出流
            connection.setDoOutput(true);
            // 获得输出流，向服务器写数据
            String urlParameters = params.toString();

            Log.i("httpsPost", "发送参数   " + url);
            byte[] postData = urlParameters.getBytes();

            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Content-Length",
                    String.valueOf(postData.length));
            out = connection.getOutputStream();
            out.write(postData);
            out.flush();
            // 获取输入流的到数据到buffer中
            in = connection.getInputStream();
            ByteArrayOutputStream arrayOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                arrayOut.write(buffer, 0, len);
            }

            arrayOut.close();
            // 将data放到byte中去
            byte[] data = arrayOut.toByteArray();
            // The reply bytes are read with the platform default charset here. URLDecoder then
            // turns + into spaces and %xx runs into characters of encode.
            String res = new String(data);

            // 用指定的编码方式解码
            result = URLDecoder.decode(res,encode);
        } catch (Exception e) {
            // sneakyThrow never returns. The throw keyword only satisfies the compiler, while the
            // original exception, checked or not, propagates unwrapped.
            throw HttpsClient.<RuntimeException>sneakyThrow(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // A close failure is only printed, and disconnect still runs because it sits
                // outside this try.
                e.printStackTrace();
            }

            if (connection != null)
                connection.disconnect();
        }
        Log.i("httpsPost", result);
				/*返回数据*/
        return result;
    }

    // 原样抛出受检异常，不做包装
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
