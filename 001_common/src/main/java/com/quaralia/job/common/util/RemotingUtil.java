/*
 * Sends HTTP GET and POST requests that carry an access-token header and returns the status code,
 * status message and body text as a ReturnT. Failures that produce no HTTP status, such as an
 * unknown host, a refused connection or a timeout, become local NSC_* codes. A URL string built by
 * loadBalanceUrls holds several targets joined by LOADBALANCE_URL_SPLIT; doHttpAuto splits it,
 * tries the targets in random order and moves on only after connect-level failures. Hosts that
 * fail to connect are recorded in a shared 60-second cache, which skips them in later calls until
 * the entry expires.
 */
package com.quaralia.job.common.util;

import com.quaralia.job.common.vo.ReturnT;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotingUtil {

    private static Logger logger = LoggerFactory.getLogger(RemotingUtil.class);

    /**
     * Header name under which doGet and doPost send the token; it is not final, so it can be
     * reassigned at runtime.
     */
    public static String EPOINT_JOB_ACCESS_TOKEN = "EPOINT-JOB-ACCESS-TOKEN";

    /**
     * Given in seconds, the unit doGet and doPost take before multiplying by 1000.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_SECOND = 3;

    public static final int DEFAULT_READ_TIMEOUT_SECOND = 7;

    /**
     * Local codes for requests that got no HTTP status; 4990 covers every failure not matched by a
     * more specific code below.
     */
    public static final int NSC_REQUEST_EXCEPTION = 4990;

    public static final int NSC_UNKNOWN_HOST = 4991;

    public static final int NSC_CONNECTION_REFUSED = 4992;

    public static final int NSC_CONNECT_TIMEOUT = 4993;

    public static final int NSC_READ_TIMEOUT = 4994;

    public static final int SC_API_EXCEPTION = 5990;

    public static final int SC_API_FAIL = 5991;

    public static final int SC_API_PARAMETER_INVALID = 5992;

    // ---------------------- https ----------------------

    /**
     * check the server's certificate and host name as the JVM does by default
     *
     * @param connection
     */
    private static void checkHosts(HttpsURLConnection connection) {
        // If the TLS context cannot be built, the error is only logged, the connection keeps its
        // existing socket factory, and the hostname verifier is still set.
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // no trust managers given: the JVM's default ones check the server's certificate
            sc.init(null, null, new SecureRandom());
            // set ssl socket
            connection.setSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        // set host verifier: the default one, the host must be one that the certificate names
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
    }

    // ---------------------- tool ----------------------

    public static <T> ReturnT<T> doGetReturnT(Class<T> clazz, String url, String token, int connectTimeout,
            int readTimeout) {
        // On a successful reply the body is parsed as a ReturnT of T; otherwise the transport code
        // and message are passed on with no content.
        ReturnT<String> httpRtn = doGet(url, token, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), ReturnT.class, clazz);
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    public static <T> ReturnT<T> doPostReturnT(Class<T> clazz, String url, String token, String requestBody,
            int connectTimeout, int readTimeout) {
        // Works like doGetReturnT, but sends requestBody as JSON by POST.
        ReturnT<String> httpRtn = doPost(url, token, requestBody, connectTimeout, readTimeout);
        if (httpRtn.success()) {
            return JacksonUtil.readValue(httpRtn.getContent(), ReturnT.class, clazz);
        }
        else {
            return new ReturnT<>(httpRtn.getCode(), httpRtn.getMsg());
        }
    }

    public static ReturnT<String> doPost(String url, String token, String requestBody, int connectTimeout,
            int readTimeout) {
        // The timeouts arrive in seconds and are converted to milliseconds for HttpURLConnection,
        // so 3 becomes 3000.
        Map<String, String> headers = new HashMap<>();
        headers.put(EPOINT_JOB_ACCESS_TOKEN, token);
        headers.put("Content-Type", "application/json;charset=UTF-8");
        headers.put("Accept-Charset", "application/json;charset=UTF-8");
        return doPostWithHeader(url, headers, requestBody, connectTimeout * 1000, readTimeout * 1000);
    }

    public static ReturnT<String> doGet(String url, String token, int connectTimeout, int readTimeout) {
        Map<String, String> headers = new HashMap<>();
        headers.put(EPOINT_JOB_ACCESS_TOKEN, token);
        headers.put("Accept-Charset", "application/json;charset=UTF-8");
        return doGetWithHeader(url, headers, connectTimeout * 1000, readTimeout * 1000);
    }

    public static ReturnT<String> doPostWithHeader(String url, Map<String, String> headers, String requestBody,
            int connectTimeout, int readTimeout) {
        return doHttpAuto(url, headers, "POST", requestBody, connectTimeout, readTimeout);
    }

    public static ReturnT<String> doGetWithHeader(String url, Map<String, String> headers, int connectTimeout,
            int readTimeout) {
        return doHttpAuto(url, headers, "GET", null, connectTimeout, readTimeout);
    }

    /**
     * 发送请求
     *
     * @param url
     * @param headers
     * @param method "POST"和"GET"
     * @param requestBody
     * @return
     */
    private static ReturnT<String> doHttp(String url, Map<String, String> headers, String method, String requestBody,
            int connectTimeout, int readTimeout) {
        HttpURLConnection connection = null;
        BufferedReader bufferedReader = null;
        try {
            // 这里由于 URL 中可能会存在特殊字符
            URL realUrl = new URL(URI.create(url).toASCIIString());
            // open connection
            connection = (HttpURLConnection) realUrl.openConnection();
            // https
            boolean useHttps = url.startsWith("https");
            // The prefix check is case-sensitive; an https URL opens an HttpsURLConnection, so the
            // cast holds.
            if (useHttps) {
                HttpsURLConnection https = (HttpsURLConnection) connection;
                checkHosts(https);
            }
            // init param
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setReadTimeout(readTimeout);
			connection.setConnectTimeout(connectTimeout);
            connection.setRequestProperty("connection", "Keep-Alive");
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // do connection
            connection.connect();
            // 写入请求体
            if ("POST".contentEquals(method)) {
                if (requestBody == null) {
                    requestBody = "";
                }
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());
                dataOutputStream.write(requestBody.getBytes("UTF-8"));
                dataOutputStream.flush();
                dataOutputStream.close();
            }
            // 读取访问服务器返回的信息
            InputStream is = null;
			// HttpURLConnection throws here for error statuses such as 404 or 500; the exception
			// is only logged at debug level so the status can still be read below, which leaves a
			// 500 reply with code 500 and empty content.
			try {
				is = connection.getInputStream();//该操作容易抛出404、500等异常信息
			}catch(Exception e) {
				logger.debug(e.getMessage(), e);
            }
            StringBuilder result = null;
            if(is != null) {
	            result = new StringBuilder();
	            // Lines are appended without separators, so a body of "a\nb" comes back as "ab".
	            bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
	            String line;
	            while ((line = bufferedReader.readLine()) != null) {
	                result.append(line);
	            }
            }
            ReturnT<String> rtn = new ReturnT<>();
            // The code is the HTTP status, so callers must interpret it themselves;
            // getResponseCode gives -1 for a reply that is not valid HTTP.
            rtn.setCode(connection.getResponseCode());
            rtn.setMsg(connection.getResponseMessage());
            rtn.setContent(result == null ? "" : result.toString());
            return rtn;
        }catch(UnknownHostException e) {
            // The host name could not be resolved.
            return new ReturnT<>(NSC_UNKNOWN_HOST, "请求失败，未知的host（" + e.getMessage() + "）, for url : " + url);
        }catch(ConnectException e) {
            // Nothing accepted the connection at the target host and port.
            return new ReturnT<>(NSC_CONNECTION_REFUSED, "请求失败，连接被拒绝（" + e.getMessage() + "）, for url : " + url);
        }
		catch (SocketTimeoutException e) {
			// Read and connect timeouts are told apart only by the JDK's message text; read is
			// matched case-sensitively and connect ignoring case, and any other timeout message is
			// logged and reported as 4990.
			String msg = e.getMessage();
			if ("Read timed out".equals(msg)) {
				return new ReturnT<>(NSC_READ_TIMEOUT, "请求失败，响应超时（" + msg + "）, for url : " + url);
			}
	        else if("connect timed out".equalsIgnoreCase(msg)){
				return new ReturnT<>(NSC_CONNECT_TIMEOUT, "请求失败，连接超时（" + msg + "）, for url : " + url);
	        }
	        logger.error(e.getMessage(), e);
			return new ReturnT<>(NSC_REQUEST_EXCEPTION, "请求失败，请求超时（" + msg + "）, for url : " + url);
        }catch (Exception e) {
            logger.error(e.getMessage(), e);
            return new ReturnT<>(NSC_REQUEST_EXCEPTION, "请求失败，异常信息：(" + e.getMessage() + "), for url : " + url);
        } finally {
            // Runs on every path, including the early returns from the catch blocks, so the reader
            // and the connection are released.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e2) {
                logger.error(e2.getMessage(), e2);
            }
        }
    }
    
    // ================负载均衡地址=========
    
    private static SecureRandom localRandom = new SecureRandom();

	/**
	 * Keys are host:port strings from parseHost, values the failure time; at most 20 hosts are
	 * held, and each entry drops 60 seconds after its last write, so a failing host is skipped for
	 * about a minute.
	 */
	private static Cache<String, Long> connectErrorCache = CacheBuilder.newBuilder().maximumSize(20)
			.expireAfterWrite(60, TimeUnit.SECONDS).build();

	/**
	 * Separator that loadBalanceUrls puts between full URLs and that doHttpAuto looks for.
	 */
	public final static String LOADBALANCE_URL_SPLIT = "__LBSP__";

	private static ReturnT<String> doHttp(String[] urls, Map<String, String> headers, String method, String requestBody,
			int connectTimeout, int readTimeout) {
		// A single URL bypasses the cache entirely, so neither cached hosts nor new failures
		// affect it.
		if (urls.length > 1) {
			List<String> urlList = new ArrayList<>(Arrays.asList(urls));// 由于remove需要，这里不直接用Arrays.asList
			ReturnT<String> rtn = null;
			List<String> removeUrlList = new ArrayList<>();
			for (Iterator<String> iterator = urlList.iterator(); iterator.hasNext();) {
				String u = iterator.next();
				if (connectErrorCache.getIfPresent(parseHost(u)) != null) {
					iterator.remove();
					removeUrlList.add(u);
				}
			}
			// If every host is cached, all URLs are tried again instead of failing without any
			// request.
			if (urlList.isEmpty()) {// 全部摘除是不合理的
				urlList = new ArrayList<>(Arrays.asList(urls));
				removeUrlList.clear();
			}
			logger.debug("负载均衡，urlList：" + urlList);
			logger.debug("负载均衡，removeUrlList：" + removeUrlList);
			
			while (!urlList.isEmpty()) {
				// Random pick without replacement. For example, with A, B, C and B cached, A and C
				// are tried in random order, then B.
				String url = urlList.remove(localRandom.nextInt(urlList.size()));
				logger.debug("负载均衡，开始尝试：" + url);
				rtn = doHttp(url, headers, method, requestBody, connectTimeout, readTimeout);
				// Only unknown host, refused or connect-timeout move on to the next URL; a read
				// timeout or any HTTP status, even 500, is returned at once.
				if (!connectError(rtn.getCode())) {//未连接异常即成功
					return rtn;
				} else {//连接异常的进行摘除处理
					try {
						connectErrorCache.put(parseHost(url), System.currentTimeMillis());
					} catch (Exception e) {
						logger.error("",e);
					}
				}
			}
			// Hosts skipped for a cached failure are tried last in their given order, and a
			// failure here does not refresh their cache entry.
			if (!removeUrlList.isEmpty()) {
				for (String url : removeUrlList) {
					rtn = doHttp(url, headers, method, requestBody, connectTimeout, readTimeout);
					if (!connectError(rtn.getCode())) {
						return rtn;
					}
				}
			}
			// Holds the last connect failure when every URL failed.
			return rtn;
		} else {
			return doHttp(urls[0], headers, method, requestBody, connectTimeout, readTimeout);
		}
	}

	private static ReturnT<String> doHttpAuto(String url, Map<String, String> headers, String method, String requestBody,
			int connectTimeout, int readTimeout) {
		// A plain URL without the separator takes the single-request path.
		if (url.indexOf(LOADBALANCE_URL_SPLIT) > -1) {
			return doHttp(url.split(LOADBALANCE_URL_SPLIT), headers, method, requestBody, connectTimeout, readTimeout);
		} else {
			return doHttp(url, headers, method, requestBody, connectTimeout, readTimeout);
		}
	}

	public static String loadBalanceUrls(String path, String... baseUrls) {
		String urls = "";
		for (int i = 0; i < baseUrls.length; i++) {
			urls += baseUrls[i];
			urls += path;
			if (i < baseUrls.length - 1) {
				urls += LOADBALANCE_URL_SPLIT;
			}
		}
		return urls;
	}
	

	/**
	 * These are the only codes that count as a connect failure, both for moving to the next URL
	 * and for caching a host.
	 */
	public static boolean connectError(int code) {
		return   code == RemotingUtil.NSC_UNKNOWN_HOST// 未知host
				|| code == RemotingUtil.NSC_CONNECTION_REFUSED// 连接被拒绝
				|| code == RemotingUtil.NSC_CONNECT_TIMEOUT;// 连接超时
	}

	private static String parseHost(String url) {
		if (url.startsWith("http://")) {
			url = url.substring(7);
		} else if (url.startsWith("https://")) {
			url = url.substring(8);
		}
		int i = url.indexOf('/');
		if (i > -1) {
			return url.substring(0, i);
		}
		return url;
	}
}
