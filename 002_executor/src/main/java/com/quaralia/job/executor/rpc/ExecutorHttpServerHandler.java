/*
 * Serves executor calls over HTTP inside a Netty pipeline. channelRead0 copies the body, URI,
 * method, keep-alive flag and token header into locals on the I/O thread, then hands process and
 * writeResponse to the biz pool, so handler work runs off the event loop. process checks the
 * method and the token, trims the path and dispatches to one ExecutorBiz. Every outcome, failures
 * included, is written back as JSON. Idle channels and channels that raise an exception are
 * closed.
 */
package com.quaralia.job.executor.rpc;

import com.quaralia.job.common.rpc.scheduler.ExecutorBiz;
import com.quaralia.job.common.rpc.scheduler.TriggerParam;
import com.quaralia.job.common.util.JacksonUtil;
import com.quaralia.job.common.util.RemotingUtil;
import com.quaralia.job.common.util.StringUtils;
import com.quaralia.job.common.vo.ReturnT;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.FullHttpResponse;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.util.CharsetUtil;

/**
 * Answers the scheduler's calls (beat, idleBeat, run, kill, log) on the biz pool, each with HTTP 200
 * and a ReturnT JSON body.
 */
public class ExecutorHttpServerHandler extends SimpleChannelInboundHandler<FullHttpRequest>
{
	private static final Logger logger = LoggerFactory.getLogger(ExecutorHttpServerHandler.class);

	/**
	 * One ExecutorBizImpl per handler, called from whichever pool thread runs a request, so its
	 * calls may overlap.
	 */
	private final ExecutorBiz executorBiz = new ExecutorBizImpl();
	/**
	 * When this has no text, process skips the token check and accepts any caller.
	 */
	private final String accessToken;
	private final ThreadPoolExecutor bizThreadPool;

	public ExecutorHttpServerHandler(String accessToken, ThreadPoolExecutor bizThreadPool)
	{
		this.accessToken = accessToken;
		this.bizThreadPool = bizThreadPool;
	}

	/**
	 * The request is copied into strings before this method returns. SimpleChannelInboundHandler
	 * releases msg once channelRead0 returns, so the pool task must not touch msg itself.
	 */
	@Override
	protected void channelRead0(final ChannelHandlerContext ctx, FullHttpRequest msg) throws Exception
	{
		final String requestData = msg.content().toString(CharsetUtil.UTF_8);
		final String uri = msg.uri();
		final HttpMethod httpMethod = msg.method();
		final boolean keepAlive = HttpUtil.isKeepAlive(msg);
		final String accessTokenReq = msg.headers().get(RemotingUtil.EPOINT_JOB_ACCESS_TOKEN);

		// The reply is written from the pool thread, and Netty's writeAndFlush hands it to the
		// channel's event loop.
		bizThreadPool.execute(new Runnable() {
			@Override
			public void run()
			{
				Object responseObj = process(httpMethod, uri, requestData, accessTokenReq);
				writeResponse(ctx, keepAlive, JacksonUtil.writeValueAsString(responseObj));
			}
		});
	}

	/**
	 * The checks run in a fixed order: a non-POST method fails first, then a token mismatch, then
	 * path dispatch. Each failure returns a ReturnT instead of throwing, so the caller always has
	 * something to write.
	 */
	private Object process(HttpMethod httpMethod, String uri, String requestData, String accessTokenReq)
	{
		if (HttpMethod.POST != httpMethod) {
			return ReturnT.returnFail("请求方式不支持：" + httpMethod);
		}
		if (StringUtils.hasText(accessToken) && !accessToken.equals(accessTokenReq)) {
			return ReturnT.returnFail("访问令牌错误");
		}
		// The path under the registered address, whether that address ends in "/" or not.
		String path = uri.replaceAll("^/+", "").replaceAll("[?#].*$", "");
		try {
			// beat and run are matched before the body is read as a map, because beat needs no
			// body and run's body is a TriggerParam.
			if ("beat".equals(path)) {
				return executorBiz.beat();
			}
			if ("run".equals(path)) {
				return executorBiz.run(JacksonUtil.readValue(requestData, TriggerParam.class));
			}
			// idleBeat, kill and log share a body of string keys mapped to long values. A missing
			// key makes get return null and intValue throw, and the catch below turns that into a
			// failure reply.
			Map<String, Long> param = JacksonUtil.readValue(requestData, Map.class, String.class, Long.class);
			if ("idleBeat".equals(path)) {
				return executorBiz.idleBeat(param.get("jobId").intValue());
			}
			if ("kill".equals(path)) {
				return executorBiz.kill(param.get("jobId").intValue());
			}
			if ("log".equals(path)) {
				// logDateTim and logId are passed on as longs; only fromLineNum is narrowed to
				// int.
				return executorBiz.log(param.get("logDateTim"), param.get("logId"), param.get("fromLineNum").intValue());
			}
			return ReturnT.returnFail("请求路径不存在：" + uri);
		}
		catch (Exception e) {
			// Exceptions from parsing or from ExecutorBiz are logged and answered as a failure
			// that carries the exception's text.
			logger.error(e.getMessage(), e);
			return ReturnT.returnFail("请求处理异常：" + e);
		}
	}

	/**
	 * Always answers 200 OK; success or failure is carried only by the code in the JSON body.
	 */
	private void writeResponse(ChannelHandlerContext ctx, boolean keepAlive, String responseJson)
	{
		FullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
				Unpooled.copiedBuffer(responseJson, CharsetUtil.UTF_8));
		response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/json;charset=UTF-8");
		// The length is the UTF-8 byte count, not the string length: two Chinese characters in a
		// message count as 6 bytes.
		response.headers().set(HttpHeaderNames.CONTENT_LENGTH, response.content().readableBytes());
		// Keep-alive is echoed only when the request asked for it.
		if (keepAlive) {
			response.headers().set(HttpHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
		}
		ctx.writeAndFlush(response);
	}

	/**
	 * Any exception in the pipeline is logged and ends the connection.
	 */
	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception
	{
		logger.error(">>>>>>>>>>> epoint-job provider netty_http server caught exception", cause);
		ctx.close();
	}

	/**
	 * Idle-state events close the channel; every other event is passed on unchanged.
	 */
	@Override
	public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception
	{
		if (evt instanceof IdleStateEvent) {
			ctx.channel().close();
			logger.debug(">>>>>>>>>>> epoint-job provider netty_http server close an idle channel.");
		}
		else {
			super.userEventTriggered(ctx, evt);
		}
	}
}
