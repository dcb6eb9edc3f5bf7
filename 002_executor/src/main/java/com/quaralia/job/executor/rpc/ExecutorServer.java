/*
 * Runs a Netty HTTP server on a background daemon thread and passes each full request to
 * ExecutorHttpServerHandler with a bounded business thread pool. The executor is registered once
 * the port is bound. The thread then blocks until the channel closes or stop interrupts it, and
 * afterwards shuts down both event loop groups. stop also stops ExecutorRegistryThread, which
 * sends the registry removal.
 */
package com.quaralia.job.executor.rpc;

import com.quaralia.job.executor.thread.ExecutorRegistryThread;
import com.quaralia.job.registry.client.enums.RegistryConfig;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutorServer
{
	private static final Logger logger = LoggerFactory.getLogger(ExecutorServer.class);

	private Thread thread;

	public void start(final String address, final int port, final String appname, final String accessToken)
	{
		thread = new Thread(new Runnable() {
			@Override
			public void run()
			{
				EventLoopGroup bossGroup = new NioEventLoopGroup();
				EventLoopGroup workerGroup = new NioEventLoopGroup();
				// With no core threads and a 2000-slot queue, the first task starts one thread.
				// More threads are added only once 2000 tasks are waiting, up to 200 in all, and
				// idle ones end after 60 seconds. Any task beyond that is rejected.
				ThreadPoolExecutor bizThreadPool = new ThreadPoolExecutor(
						0,
						200,
						60L,
						TimeUnit.SECONDS,
						new LinkedBlockingQueue<Runnable>(2000),
						new ThreadFactory() {
							@Override
							public Thread newThread(Runnable r)
							{
								return new Thread(r, "epoint-job, ExecutorServer bizThreadPool-" + r.hashCode());
							}
						},
						new RejectedExecutionHandler() {
							@Override
							public void rejectedExecution(Runnable r, ThreadPoolExecutor executor)
							{
								// Rejection throws to whoever submitted the task, so the task is
								// neither run nor dropped silently.
								throw new RuntimeException("epoint-job, ExecutorServer bizThreadPool is EXHAUSTED!");
							}
						});

				try {
					ServerBootstrap bootstrap = new ServerBootstrap();
					bootstrap.group(bossGroup, workerGroup).channel(NioServerSocketChannel.class)
							.childHandler(new ChannelInitializer<SocketChannel>() {
								@Override
								public void initChannel(SocketChannel channel) throws Exception
								{
									// Order matters: HttpServerCodec decodes bytes, the aggregator
									// joins the parts into one request of at most 5*1024*1024 =
									// 5,242,880 bytes, and only then does the handler see it. The
									// idle handler fires an all-idle event after
									// RegistryConfig.DEAD_TIMEOUT seconds with no read or write.
									channel.pipeline()
											.addLast(new IdleStateHandler(0, 0, RegistryConfig.DEAD_TIMEOUT, TimeUnit.SECONDS))
											.addLast(new HttpServerCodec())
											.addLast(new HttpObjectAggregator(5 * 1024 * 1024))
											.addLast(new ExecutorHttpServerHandler(accessToken, bizThreadPool));
								}
							}).childOption(ChannelOption.SO_KEEPALIVE, true);
					// sync blocks until the port is bound, so registration below happens only
					// after a successful bind. A bind failure throws out of run after the finally
					// block.
					ChannelFuture future = bootstrap.bind(port).sync();

					logger.info(">>>>>>>>>>> epoint-job remoting server start success, nettype = {}, port = {}",
							ExecutorServer.class,
							port);

					// 注册
					ExecutorServer.this.startRegistry(appname, address);

					// Blocks until the server channel closes; an interrupt from stop ends the wait
					// through the catch below.
					future.channel().closeFuture().sync();
				}
				catch (InterruptedException e) {
					logger.info(">>>>>>>>>>> epoint-job remoting server stop.");
				}
				finally {
					try {
						workerGroup.shutdownGracefully();
						bossGroup.shutdownGracefully();
					}
					catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				}

			}
		});
		// As a daemon, this thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public void stop() throws Exception
	{
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
		}

		// 注销注册
		stopRegistry();
		logger.info(">>>>>>>>>>> epoint-job remoting server destroy success.");
	}

	private void startRegistry(String appname, String address)
	{
		ExecutorRegistryThread.getInstance().start(appname, address);
	}

	private void stopRegistry()
	{
		ExecutorRegistryThread.getInstance().toStop();
	}

}
